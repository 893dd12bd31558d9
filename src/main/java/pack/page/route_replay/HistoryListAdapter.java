/*
 * Adapter that turns each TrajetVehicle trip into one list row: the start date and time, the start
 * address, the end date and time and the end address. The date and time patterns are picked on
 * each getView call from the app language.
 */
package pack.page.route_replay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import velneria.com.pack.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;

import pack.helpers.SetPreferences;

public class HistoryListAdapter extends ArrayAdapter<TrajetVehicle>
{
	private LayoutInflater inflater;
	private int resource;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Format formatterDate;
		Format formatterTime;
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss");
		// English gets month-first dates and 12-hour time with an AM/PM marker. Other languages
		// get day-first dates and 24-hour time.
		if (SetPreferences.Manager.getLanguage().equals("en"))
		{
			formatterDate = new SimpleDateFormat("MMM dd, yyyy");
			// The "a" adds the AM/PM marker, so 14:05:09 shows as "02:05:09 PM" here but as
			// "14:05:09" with the "HH" pattern below.
			formatterTime = new SimpleDateFormat("hh:mm:ss a");
		} else
		{
			formatterDate = new SimpleDateFormat("dd MMM yyyy");
			formatterTime = new SimpleDateFormat("HH:mm:ss");
		}
		// Each call inflates a new row, and convertView is not consulted.
		LinearLayout row = (LinearLayout) inflater.inflate(resource, null);
		final TrajetVehicle trajet = getItem(position);
		TextView dateDep = ((TextView) row.findViewById(R.id.dateDep));
		// The date and the time go on two lines of the same view, for example the "MMM dd, yyyy"
		// date, then a line break, then "02:05:09 PM".
		dateDep.setText(formatterDate.format(trajet.getDateDeb()) + "\n" + formatterTime.format(trajet.getDateDeb()));

		TextView adrDep = (TextView) row.findViewById(R.id.adrDep);
		adrDep.setText(trajet.getAdresseDepart());
		TextView dateArr = (TextView) row.findViewById(R.id.dateArr);
		dateArr.setText(formatterDate.format(trajet.getDateFin()) + "\n" + formatterTime.format(trajet.getDateFin()));
		TextView adrArr = ((TextView) row.findViewById(R.id.adrArr));
		adrArr.setText(trajet.getAdresseArrive());

		return row;
	}

	/**
	 * Keeps the layout id because getView inflates rows itself instead of leaving that to
	 * ArrayAdapter.
	 */
	public HistoryListAdapter(Context context, int resource, List<TrajetVehicle> objects)
	{
		super(context, resource, objects);
		this.resource = resource;
		inflater = LayoutInflater.from(context);
	}
}
