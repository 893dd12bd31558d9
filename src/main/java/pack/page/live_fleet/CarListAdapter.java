/*
 * Binds each Car to a list row. It reuses recycled row views through a ViewHolder stored in the
 * view's tag. It then fills the title, date, speed, address, state icon and watch marker from the
 * Car's getters.
 */
package pack.page.live_fleet;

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

public class CarListAdapter extends ArrayAdapter<Car> {
	private LayoutInflater inflater;
	private int resource;

	public CarListAdapter(Context context, int resource, List<Car> objects) {
		super(context, resource, objects);
		this.resource = resource;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered. Its child views are looked
		// up once and cached in the holder.
		if (convertView == null) {

			// The row is inflated with a null parent, so the layout parameters on the row's root
			// in the XML are not applied.
			view = inflater.inflate(resource, null);
			holder = new ViewHolder((TextView) view.findViewById(R.id.nomVec),
					(TextView) view.findViewById(R.id.dateVec),
					(TextView) view.findViewById(R.id.vitessVec),
					(TextView) view.findViewById(R.id.adressVec),
					(ImageView) view.findViewById(R.id.ic_State),
					(ImageView) view.findViewById(R.id.is_Watch));
			view.setTag(holder);

		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		Car car = getItem(position);

		// A driver name of exactly "[]" is left out of the title. For example, name X, code 7 and
		// plate P give "X (7) (P)", while a driver D adds " - D".
		if (car.getNameDriver().equals("[]"))
			holder.txtCar.setText(car.getNameCar() + " ("
					+ car.getCodeVehicule() + ")" + " (" + car.getMatricule()
					+ ")");
		else
			holder.txtCar.setText(car.getNameCar() + " ("
					+ car.getCodeVehicule() + ")" + " (" + car.getMatricule()
					+ ")" + " - " + car.getNameDriver());

		// The date is formatted for the device locale, so the car's date must not be null.
		holder.dateVec.setText(car.getDate().toLocaleString());
		holder.vitessVec.setText(car.getVitesse() + "Km/h");
		holder.adrVec.setText("" + car.getAdresse());
		holder.stateImage.setImageBitmap(GlobalData.Manager
				.GetBigCarIconMarker(car));

		// Visibility is set in both branches because a recycled row still carries the previous
		// car's setting.
		if (car.isWatch())
			holder.watchImg.setVisibility(View.VISIBLE);
		else
			holder.watchImg.setVisibility(View.GONE);

		return view;

	}

	/**
	 * Caches a row's child views so that findViewById runs only once per inflated row.
	 */
	private static class ViewHolder {
		final TextView txtCar;
		final TextView dateVec;
		final TextView vitessVec;
		final TextView adrVec;
		final ImageView stateImage;
		public int position;
		final ImageView watchImg;

		private ViewHolder(TextView txtCar, TextView dateVec,
				TextView vitessVec, TextView adrVec, ImageView stateImage,
				ImageView watchImg) {
			this.txtCar = txtCar;
			this.dateVec = dateVec;
			this.vitessVec = vitessVec;
			this.stateImage = stateImage;
			this.adrVec = adrVec;
			this.watchImg = watchImg;

		}
	}

}
