/*
 * Builds list rows for Car items, showing the car name with its vehicle code in parentheses and
 * making a watch icon visible for watched cars.
 */
package pack.page.route_replay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import velneria.com.pack.R;

import java.util.List;

import pack.page.live_fleet.Car;

public class RouteReplayListAdapter extends ArrayAdapter<Car> {
	private int resource;
	private LayoutInflater inflater;

	public RouteReplayListAdapter(Context context, int resourceId,
			List<Car> objects) {
		super(context, resourceId, objects);
		resource = resourceId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		/* create a new view of my layout and inflate it in the row */
		convertView = (LinearLayout) inflater.inflate(resource, null);

		Car car = getItem(position);

		/* Extract car object and bind it to view */
		TextView txtCar = (TextView) convertView.findViewById(R.id.page_history_vehicle_item_label);
		txtCar.setText(car.getNameCar() + " (" + car.getCodeVehicule() + ")");

		// Only shows the icon; otherwise the layout's default is left unchanged.
		if (car.isWatch()) {
			((ImageView) convertView.findViewById(R.id.is_Watch))
					.setVisibility(View.VISIBLE);
		}

		return convertView;
	}


}
