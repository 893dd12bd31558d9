/*
 * Shows the details of one trip: the chosen date, the car and driver names, start and end times
 * and addresses, distance, and average and top speed. Every value is read once in onCreate from
 * the shared GlobalData.Manager fields actualDate, actualCar and actualTrajet, so the calling
 * screen must set all three before launching this one.
 */
package pack.page.route_replay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import velneria.com.pack.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

import pack.helpers.GlobalData;
import pack.helpers.SetPreferences;

public class PageDetails extends Activity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SetPreferences.Manager.loadLanguage();
		GlobalData.Manager.Init(PageDetails.this);
		setContentView(R.layout.page_details);
		
		Format formatterDate;
		TextView dateText = (TextView) findViewById(R.id.dateNumb);
		// Only the heading date follows the app language: "en" gives month first, any other
		// language gives day first.
		if (SetPreferences.Manager.getLanguage().equals("en"))
			formatterDate = new SimpleDateFormat("MMM dd, yyyy");
		else
			formatterDate = new SimpleDateFormat("dd MMM yyyy");
		dateText.setText("Date : " + formatterDate.format(GlobalData.Manager.actualDate));
		
		TextView carText = (TextView) findViewById(R.id.nameCar);
		carText.setText(GlobalData.Manager.actualCar.getNameCar()+" - "+GlobalData.Manager.actualCar.getNameDriver());
		
		
		TextView dateDepText = (TextView) findViewById(R.id.dateDep);
		// Start and end times use Date.toLocaleString, so they follow the device locale rather
		// than the app language.
		dateDepText.setText(GlobalData.Manager.actualTrajet.getDateDeb().toLocaleString());
		
		
		
		TextView dateArrText = (TextView) findViewById(R.id.dateArr);
		dateArrText.setText(GlobalData.Manager.actualTrajet.getDateFin().toLocaleString());
		
		
		TextView adrDepText = (TextView) findViewById(R.id.adrDep);
		adrDepText.setText(GlobalData.Manager.actualTrajet.getAdresseDepart());
		
		TextView adrArrText = (TextView) findViewById(R.id.adrArr);
		adrArrText.setText(GlobalData.Manager.actualTrajet.getAdresseArrive());
		
		TextView mileageText = (TextView) findViewById(R.id.milage);
		mileageText.setText(getDisplayMileAge(GlobalData.Manager.actualTrajet.getMileAge()));
		
		TextView moySpeedText = (TextView) findViewById(R.id.moySpeed);
		// Both speeds are printed as stored, with "Km/h" appended and no rounding.
		moySpeedText.setText(GlobalData.Manager.actualTrajet.getMoySpeed()+"Km/h");
		
		TextView maxSpeedText = (TextView) findViewById(R.id.maxSpeed);
		maxSpeedText.setText(GlobalData.Manager.actualTrajet.getMaxSpeed()+"Km/h");
	}
	  // Converts a mileage in meters to a kilometer label
	  String getDisplayMileAge(int val)
	  {
		  // Dividing by 1000.0 keeps the fraction of an int input: 12340 gives "12.34Km", 5000
		  // gives "5Km" because "#" drops the trailing zeros and the separator, and 0 gives "0Km".
		  DecimalFormat decimalFormat = new DecimalFormat("#.##");
		 decimalFormat.setDecimalSeparatorAlwaysShown(false);
		 return decimalFormat.format(val / 1000.0) + "Km";
	}

}
