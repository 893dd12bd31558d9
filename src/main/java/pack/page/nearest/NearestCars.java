/*
 * Finds the cars within a given distance of the user and shows them on a map and in a list. The
 * constructor loads every car from DatabaseManager, binds the action bar, list and label, and
 * enables the user's location on a new MyMapView. It then starts a worker thread that polls until
 * the location overlay has a fix. The worker posts COMPLETE to locationHandler, which zooms and
 * centres the map, filters and sorts the cars, draws a circle and markers, fills the list,
 * publishes the result to GlobalData and stops the thread.
 */
package pack.page.nearest;

import Slm.BaseMap.CustomMapView;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import velneria.com.pack.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.osmdroid.util.GeoPoint;

import pack.controls.CircleOverlay;
import pack.controls.MyMapView;
import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.page.live_fleet.Car;

public class NearestCars 
{
	
	/**
	 * Message codes the worker thread sends to locationHandler.
	 */
	private static final int COMPLETE = 0;
	private static final int FAILED = 1;
	
	private List<Car> 		mListCars;
	private List<Car>		mListNearest;
	
	private ListView 		listview;
	private MyMapView	 	mMap;
	private Activity 		ctx;
	private ActionBar		actionbar;
	private TextView		textDistance;
	
	private GeoPoint 		mMyLocation;
	/**
	 * Search distance in metres: compared directly with distanceTo, passed to CircleOverlay, and
	 * shown divided by 1000 as kilometres.
	 */
	private int 			diametre;
	
	private Thread thread;
	
	
	public NearestCars(Activity activity, int diam)
	{
		// All cars are read once here, and every search filters this same list.
		InitListCars();
		ctx = activity;
		diametre = diam;
						
		actionbar = (ActionBar) activity.findViewById(R.id.actionbar);
		listview = (ListView) activity.findViewById(R.id.nearest_cars_list);
		textDistance = (TextView) activity.findViewById(R.id.distanceSize);
		textDistance.setText(activity.getText(R.string.SearchInPr));
		
		
		mMap = new MyMapView(activity,(CustomMapView) activity.findViewById(R.id.lvscMapView));
		// Both branches end with location enabled; when GPS is off, turnGPSOnOff is called first.
		if (GlobalData.Manager.isEnableGPS()) {
			mMap.EnableMyLocation();
			
		} else {
			GlobalData.Manager.turnGPSOnOff();
			mMap.EnableMyLocation();
		

		}
		
		
		setNearestMyLocation();

	}

	private void InitListCars()
	{
		mListCars = DatabaseManager.instance.getAllCarItems();		
	}
	
	
	private void setNearestMyLocation()
	{
		
		actionbar.setProgressBarVisibility(View.VISIBLE);
		
		// The worker blocks in getMyLocation; any exception, including an interrupt during sleep,
		// posts FAILED instead of COMPLETE.
		thread = new Thread(){
			@Override
			public void run() {
				try {
					getMyLocation();
					locationHandler.sendEmptyMessage(COMPLETE);
				} catch (Exception e) {
					locationHandler.sendEmptyMessage(FAILED);
				}
			}
		};
		
		if (!GlobalData.Manager.isEnableGPS()) {
			
			// Dialog 0 is shown if GPS is still off, but the thread starts anyway and keeps
			// polling.
			ctx.showDialog(0);
		}
		
		thread.start();
		 
	}
	
	
	 /**
	  * Handler(Callback) binds to the Looper of the thread that constructs this object, so
	  * handleMessage runs there rather than on the worker.
	  */
	 private final Handler locationHandler = new Handler(new Handler.Callback() {
	        public boolean handleMessage(Message msg) {
	            switch (msg.what) {
	            case COMPLETE:{
	            	
	            	mMyLocation = mMap.getLocationOverlay().getMyLocation();
					// Zoom is calculateZoom() + 1, e.g. 10 for a 5000 m search.
					mMap.SetZoom(calculateZoom() + 1);
					
					mMap.SetCenterMap(mMyLocation);
					searchNearestCars(mMyLocation,diametre);
					
					CircleOverlay circle = new CircleOverlay(ctx, diametre);
					circle.setCenter(mMyLocation);
					mMap.getMap().getMapView().getOverlays().add(circle);
					
					
					
					// Collections.sort uses Car's own Comparable ordering.
					Collections.sort(mListNearest); 
					
					mMap.SetCarsMark(mListNearest);
					listview.setAdapter(new NearestCarListAdapter(ctx, R.layout.nearest_car_itemlist,mListNearest));
					
					actionbar.setProgressBarVisibility(View.GONE);
					
					// Location tracking stops after this one fix.
					mMap.getLocationOverlay().disableMyLocation();
					
					// E.g. three cars within 5000 gives "3 <vecwith> 5.0 kilometres".
					textDistance.setText(mListNearest.size() + " "+ ctx.getText(R.string.vecwith).toString()+ " " +diametre / 1000.0 + " kilometres");
					
					// Publishing the list with isList set makes the live-fleet map show these
					// cars.
					GlobalData.Manager.isList = true;
					GlobalData.Manager.actualListCar = mListNearest;
					
					stopThread();
				
					
					
	    			break;
	            }
	            
	            case FAILED:
	                // FAILED does nothing, so the progress bar stays visible.
	                break;
	            }
	            
	            return true;
	        }
	    });
	
	
	/**
	 * The InterruptedException from the sleep reaches run's catch, which sends FAILED.
	 */
	private void getMyLocation() throws InterruptedException
	{
		// waits until the location overlay has a fix; the pause lets each look see it
		while (mMap.getLocationOverlay().getMyLocation() == null) {Thread.sleep(100);}		
	}
	
	
	private int calculateZoom()
	{
		// Integer division gives 9 - diametre/50000: 5000 m gives 0 and zoom 9, and 100000 m gives
		// 2 and zoom 7.
		int zoomOut = diametre / 50000;
		
		
	
		return (zoomOut - 9) * -1;
	}
	
	
		
	private void searchNearestCars(GeoPoint myLocation, int diametre)
	{
		mListNearest = new ArrayList<Car>();
		
		// Distances are in metres and the bound is inclusive; the distance is stored on the same
		// Car objects held in mListCars.
		for (Car car : mListCars) {
			double distanceFromMe = myLocation.distanceTo(car.getPosition());
			if (myLocation.distanceTo(car.getPosition()) <= diametre) {
				car.setDistanceFromMe(distanceFromMe);
				mListNearest.add(car);
			}
		}
	}

	public ListView getListNearestCars() {
		return listview;
	}

	/**
	 * Once a location is known, this replaces mMap with a new MyMapView centred there, with the
	 * circle and markers; before that it returns the existing map. Either way the map is
	 * refreshed.
	 */
	public MyMapView getMyMap() {
		if (mMyLocation != null)
		{
			

			mMap = new MyMapView(ctx,null);
			mMap.SetCenterMap(mMyLocation);
			CircleOverlay circle = new CircleOverlay(ctx, diametre);
			circle.setCenter(mMyLocation);
			mMap.getMap().getMapView().getOverlays().add(circle);
			
		
			mMap.SetCarsMark(mListNearest);
		}
		
		
		
		mMap.Refresh();
		return mMap;
	}
	

	   /**
	    * The field is cleared before stop is called, so a second call finds null and does nothing;
	    * exceptions from stop are caught and dropped.
	    */
	   public synchronized void stopThread() {
	       if (thread != null) {
	           Thread moribund = thread;
	           thread = null;
	       	try {
	    	      
				moribund.stop();
	        } catch(Exception e) {

	        e.getMessage();
	      }

	       }
	   }

	
}
