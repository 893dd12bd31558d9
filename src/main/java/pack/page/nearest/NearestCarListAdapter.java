/*
 * Builds one list row per Car: the distance, name with code and driver, address and date. The
 * distance is stored in metres and shown in kilometres when it is at least 1 km, otherwise in
 * metres with an "m" unit label.
 */
package pack.page.nearest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import velneria.com.pack.R;

import java.text.DecimalFormat;
import java.util.List;

import pack.page.live_fleet.Car;

public class NearestCarListAdapter extends ArrayAdapter<Car> 
{
		/**
		 * Row layout id, inflated for every row.
		 */
		private int resource;
	    private LayoutInflater inflater;

	    public NearestCarListAdapter(Context ctx, int resourceId,
	            List<Car> objects) {
	        super(ctx, resourceId, objects);
	        resource = resourceId;
	        inflater = LayoutInflater.from(ctx);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        LinearLayout carView;
	        // Every call inflates a new row; convertView is not used.
	        carView = (LinearLayout)inflater.inflate(resource, null);
	        Car car = getItem(position);
	        
	        
	       // Metres to kilometres, e.g. 12500 m gives 12.5.
	       double distance = car.getDistanceFromMe() / 1000.0;
	       
	       // The pattern groups thousands and always prints two decimals, so 12.5 shows as
	       // "12.50"; because the integer digit is optional, a value below 1 prints as ".50".
	       DecimalFormat formatter = new DecimalFormat ("#,###.00");
	 
	        TextView txtDistance = (TextView)carView.findViewById(R.id.distanceVec);
	        // At 1 km or more the kilometre value is shown; below that it is turned back into
	        // metres, e.g. 0.25 becomes 250 and shows "250.00" with "m".
	        if (distance >= 1)
	        	txtDistance.setText(formatter.format(distance));
	        
	        else {
	        	distance = distance * 1000;
	        	
	        	txtDistance.setText(formatter.format(distance));
	        	TextView vecmetre = (TextView)carView.findViewById(R.id.mettre);
	        	// Only the metre branch sets the unit label; kilometre rows keep the label from
	        	// the layout.
	        	vecmetre.setText("m");
	        }
	       
	        
	        
	        TextView txtCar = (TextView)carView.findViewById(R.id.nomVec);
	        txtCar.setText(car.getNameCar() + " " + car.getCodeVehicule() +" - " + car.getNameDriver());
	        
	        TextView adrVec = (TextView)carView.findViewById(R.id.adressVec);
	      
	        // Concatenating with "" means a null address shows as the text "null".
	        adrVec.setText(car.getAdresse() +"");
	        
	        TextView dateVec = (TextView)carView.findViewById(R.id.dateVec);
	        
	        // The date is formatted with the device's default locale.
	        dateVec.setText(car.getDate().toLocaleString());
	        
	        return carView;
	    }
}
