/*
 * Renders a list of alerts into reusable row views. Each row is inflated once, its six child views
 * are cached in a ViewHolder stored as the view's tag, and recycled rows reuse that holder. Per
 * alert, the row shows the car line, the date, the description or the type label, the address and
 * two state icons.
 */
package pack.page.alerts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import velneria.com.pack.R;

import java.util.List;

import pack.helpers.GlobalData;

public class AlertListAdapter extends ArrayAdapter<Alert> {

	private LayoutInflater inflater;
	private int resource;

	public AlertListAdapter(Context context, int resourceId,
			List<Alert> objects) {
		super(context, resourceId, objects);
		resource = resourceId;
		inflater = LayoutInflater.from(context);
	}

	
	@Override
	public View getView(int position, View view, ViewGroup parent) {		
		ViewHolder holder;
		if (view == null) {
			// Inflated without a parent, so the root layout params of the row resource are not
			// applied.
			view = inflater.inflate(resource, null);
			holder = new ViewHolder((TextView) view.findViewById(R.id.nomVec),
					(TextView) view.findViewById(R.id.dateVec),
					(TextView) view.findViewById(R.id.descVec),
					(TextView) view.findViewById(R.id.adressVec),
					(ImageView) view.findViewById(R.id.ic_StateAlert),
					(ImageView) view.findViewById(R.id.ic_StateConfirm));
			// The tag carries the holder so recycled rows skip the findViewById calls.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		Alert alert = getItem(position);

		// Compares with the text "null", not a null reference. With that text the line reads "name
		// (code) (plate)"; otherwise " - driver" is appended.
		if(alert.getDriver().equals("null")) {
			// Each getCar call rewrites the car's position, address and date from this alert.
			holder.txtCar.setText(alert.getCar().getNameCar() 
				+ " (" + alert.getCar().getCodeVehicule() + ") "
				+ "(" + alert.getCar().getMatricule() + ")");
		} else {
			holder.txtCar.setText(alert.getCar().getNameCar() 
				+ " (" + alert.getCar().getCodeVehicule() + ") "
				+ "(" + alert.getCar().getMatricule() + ") - " 
				+ alert.getDriver());
		}

		// Formatted in the device locale.
		holder.dateVec.setText(alert.getDate().toLocaleString());
		
		// An empty description falls back to the label GlobalData gives for the alert type.
		if(alert.getDescription().equals("")) {
			holder.descVec.setText(GlobalData.Manager.getStringTypeAlert(alert.getType()));
		} else {
			holder.descVec.setText(alert.getDescription());
		}
		
		// The text "null" marks a missing address, and the view is hidden instead of showing it.
		if(alert.getAdresse().equals("null")) {
			holder.adrVec.setVisibility(View.GONE);
		} else {
			// recycled rows may have the address hidden
			holder.adrVec.setVisibility(View.VISIBLE);
			holder.adrVec.setText(alert.getAdresse());
		}

		holder.stateAlertImg
				.setImageResource(GlobalData.Manager.SetBigImageStateAlert(alert.getType()));
		holder.stateConfirm.setImageResource(SetStateConfirm(alert.getConfirm()));

		return view;
	}

	private int SetStateConfirm(boolean isConfirm) {
		// Maps the confirmed flag to one of two drawables.
		return isConfirm ? R.drawable.ico_alert_confirmed : R.drawable.ico_alert_unconfirmed;
	}

	private class ViewHolder {
		final TextView txtCar;
		final TextView dateVec;
		final TextView descVec;
		final TextView adrVec;
		final ImageView stateAlertImg;
		final ImageView stateConfirm;

		public ViewHolder(TextView txtCar, TextView dateVec,
				TextView descVec, TextView adrVec,
				ImageView stateAlertImg, ImageView stateConfirm) {
			this.txtCar = txtCar;
			this.dateVec = dateVec;
			this.descVec = descVec;
			this.adrVec = adrVec;
			this.stateAlertImg = stateAlertImg;
			this.stateConfirm = stateConfirm;
		}
	}

}
