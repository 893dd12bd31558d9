/*
 * Holds app-wide state and helper routines behind one shared instance, Manager, plus static login
 * fields and a static context. Init must run first, because it stores the context that dialogs,
 * toasts, resources, notifications and system services are read from, and it creates the reusable
 * toast. Integer alert codes become TypeAlert values, which map to icons and labels used when
 * posting notifications. Car states, compared against resource strings, pick rotated map icons.
 * Searchengine wires an EditText to filter car, alert or POI lists. It rebinds a ListView on each
 * change and writes filtered cars and alerts back into Manager's fields.
 */
package pack.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import velneria.com.pack.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pack.activities.MainActivity;
import pack.page.alerts.Alert;
import pack.page.alerts.Alert.TypeAlert;
import pack.page.alerts.AlertListAdapter;
import pack.page.alerts.PageAlertsActivity;
import pack.page.live_fleet.Car;
import pack.page.live_fleet.CarListAdapter;
import pack.page.pios.ACatPOI;
import pack.page.pios.Categorie;
import pack.page.pios.CategorieListAdapter;
import pack.page.pios.POIs;
import pack.page.reports.PageReportActivity;
import pack.page.route_replay.PageRouteReplayActivity;
import pack.page.route_replay.RouteReplayListAdapter;
import pack.page.route_replay.TrajetVehicle;

/**
 * All instance state lives on Manager, while the login fields, the context and isRunning are
 * static and shared by every caller.
 */
@SuppressLint("ShowToast")
public class GlobalData {
	/**
	 * IsLogin treats a non-null Username as logged in; Token and BaseUrl are not consulted by it.
	 */
	public static String Username = null;
	public static String Token = null;
	public static String BaseUrl = null;
	public static GlobalData Manager = new GlobalData();
	public static int DashColumn = 2;
	/**
	 * Reassigned by every MessageBox call, so it only refers to the most recent builder.
	 */
	private static AlertDialog.Builder messageBox;
	public static int minus = 0;
	/**
	 * Set by Init and read by nearly every method, most of which throw if it is still null;
	 * IsOnline is the exception and returns false instead.
	 */
	public static Context context;
	public static boolean IsLogin() {
		return Username != null;
	}

	public enum KindMessageBox {
		OK, YesNo
	}

	/**
	 * Set by Init from the current date; month is zero-based as Calendar.MONTH returns it, so
	 * January is 0.
	 */
	public int year;
	public int month;
	public int day;
	public Class<?> typeClass;
	public POIs actualPOI;
	public Categorie actualCategorie;
	public List<POIs> actualListPOIs;
	public Car actualCar;
	public boolean isCar;
	public Alert actualAlert;
	public boolean isList;
	/**
	 * Searchengine replaces actualListCar and actualListAlert with the filtered lists on each text
	 * change.
	 */
	public List<Car> actualListCar;
	public List<Alert> actualListAlert;
	public TrajetVehicle actualTrajet;
	public boolean isDragableIconPOI = false;
	public boolean isSubCat;
	public Date actualDate;
	public int actualIdPOI;
	public int notif;
	/**
	 * Created once in Init on the application context and reused by ToastMessage.
	 */
	private Toast toast;
	/**
	 * Set true by Init; the notification methods open the alerts page while it is true and
	 * MainActivity otherwise.
	 */
	public static boolean isRunning;

	/**
	 * Private, so Manager stays the only instance.
	 */
	private GlobalData() {
	}

	/**
	 * Initialise the activity context, the current date and the shared toast
	 * 
	 * @param context
	 *            Current context
	 */
	public void Init(Context context) {

		// The passed context is kept as is rather than its application context; the dialogs built
		// later need an Activity to show, and isServiceRunning casts it to Activity.
		GlobalData.context = context;
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// Built with empty text so ToastMessage only has to swap the text before showing.
		toast=Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		isRunning=true;

	}

	/**
	 * Show message box
	 * 
	 * @param title
	 *            Title of message box
	 * @param text
	 * @param kind
	 *            Kind of message box ( YES_NO , OK)
	 */
	public void MessageBox(String title, String text, KindMessageBox kind) {
		// A fresh builder each call, stored in the shared field.
		messageBox = new AlertDialog.Builder(context);
		messageBox.setMessage(text);
		messageBox.setIcon(R.drawable.ic_launcher);
		messageBox.setTitle(title);

		switch (kind) {
		case OK:
			messageBox.setPositiveButton("OK", null);
			break;
		case YesNo:

			// In YesNo mode the "Oui" label is on the negative button and "Non" on the positive
			// one; each click only shows a toast naming the label, short for Oui and long for Non,
			// and then the dialog closes.
			messageBox.setNegativeButton("Oui",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Toast toast = Toast.makeText(context
									.getApplicationContext(), "Oui",
									Toast.LENGTH_SHORT);
							toast.show();
						}
					});

			messageBox.setPositiveButton("Non",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Toast toast = Toast.makeText(context
									.getApplicationContext(), "Non",
									Toast.LENGTH_LONG);
							toast.show();

						}
					});

			break;
		default:
			break;
		}

		// The cancel listener is empty, so cancelling just dismisses the dialog with no further
		// action.
		messageBox.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		messageBox.create().show();

	}
	
	/**
	 * Show message box with an OK button
	 * 
	 * @param title
	 *            Title of message box
	 * @param text
	 */
	public void MessageBox(String title, String text) {
		// Builds the same dialog as the OK kind of the three-argument overload.
		messageBox = new AlertDialog.Builder(context);
		messageBox.setMessage(text);
		messageBox.setIcon(R.drawable.ic_launcher);
		messageBox.setTitle(title);


			messageBox.setPositiveButton("OK", null);
		
		messageBox.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		messageBox.create().show();

	}

	/**
	 * Show message
	 * */

	public void MessageFlotant(String text) {
		// Uses the shared context rather than the application context, and centres the toast with
		// no offset.
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Check whether the application is online
	 */
	public boolean IsOnline() {
		// Stays false when Init has not set a context; otherwise it is true only if there is an
		// active network that is connected or connecting.
		boolean isOnline = false;

		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			isOnline = (cm.getActiveNetworkInfo() != null && cm
					.getActiveNetworkInfo().isConnectedOrConnecting());
		}

		return isOnline;
	}

	/**
	 * The parameter context shadows the static field, so the passed activity starts the new one;
	 * no extras are added to the intent.
	 */
	public void LaunchActivity(Activity context, Class<?> type) {
		Intent intent = new Intent();
		intent.setClass(context, type);
		context.startActivity(intent);
	}

	/**
	 * Launch activity for result
	 * 
	 * @param context
	 * @param type
	 */
	public void LaunchActivityForResult(Activity context, Class<?> type) {
		Intent intent = new Intent();
		intent.setClass(context, type);
		// Request code 0, so the caller's onActivityResult sees requestCode 0 for every screen
		// started this way.
		context.startActivityForResult(intent, 0);
	}

	/**
	 * Convert from DP to pixel
	 * 
	 * @param DP
	 * @return The value in pixel
	 */
	public int ConvertDPtoPixel(float DP) {

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Adding 0.5 before the int cast rounds to nearest for positive inputs: density 1.5 and 15
		// DP give 22.5 + 0.5 = 23.0, so 23 pixels; density 2 and 10 DP give 20.5, truncated to 20.
		return (int) (metrics.density * DP + 0.5f);

	}

	/**
	 * Make rotated icon for car
	 * 
	 * @param car
	 *            The car
	 * @return Car icon rotated according to its direction
	 */
	public Bitmap GetCarIconMarker(Car car) {
		// Each state label comes from string resources, so car.getState() must hold exactly the
		// same text as one of these for a match.
		String connected = context.getString(R.string.stateVecConnected)
				.toString();
		String disconnected = context.getString(R.string.stateVecDisconnected)
				.toString();
		String parking = context.getString(R.string.stateVecParking).toString();
		String orange = context.getString(R.string.stateVecOrange).toString();

		String DisParking = context.getString(R.string.stateDisParking)
				.toString();
		String orangeParking = context.getString(R.string.stateOrangeParking)
				.toString();
		String black = context.getString(R.string.stateBlack).toString();
	    String maintenance = context.getString(R.string.stateMaintenance).toString();
	    String postMintenance = context.getString(R.string.statePostMaintenance).toString();

		// A direction of -1 means no rotation; any other value is taken as degrees, e.g. 90 turns
		// the icon a quarter turn clockwise.
		Matrix matrix = new Matrix();
		
		if (car.getDirection() == -1)
			matrix.postRotate(0);
		else
			matrix.postRotate(car.getDirection());
		
		Bitmap icon = null;
		Bitmap bitmap;
		try {
			// The checks are not chained with else, so if several strings match, the last one
			// wins. If none matches, icon stays null, createBitmap throws on it and the catch
			// returns null; a null state also ends in the catch.
			if (car.getState().equals(connected))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ico_map_follow_startup_n);
			if (car.getState().equals(disconnected))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ico_map_follow_shutdown_n);
			if (car.getState().equals(parking))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.circle_blue);
			if (car.getState().equals(orange))
				icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ico_map_follow_orange_n);

			if (car.getState().equals(DisParking))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.parking_disconnect);

			if (car.getState().equals(orangeParking))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.parking_orange);
			if (car.getState().equals(black))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.black);
			if (car.getState().equals(maintenance))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.state_maintenance);
			if (car.getState().equals(postMintenance))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.state_post_maintenance);
			// Copies the whole decoded icon through the rotation matrix, with filtering on for
			// smoother edges.
			bitmap = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(),
					icon.getHeight(), matrix, true);
	
		} catch (Exception e) {
			e.printStackTrace();
			// Logs the car id with an empty tag; callers get null and must handle it.
			Log.e("", "some data are not valid for this car : " + car.getId()
					+ " ");
			bitmap = null;
		}

		return bitmap;
	}
	/**
	 * Same matching and rotation as GetCarIconMarker, but picks the notification-sized drawables;
	 * the black state uses the same drawable in both. Returns null when no state matches or
	 * decoding fails.
	 */
	public Bitmap GetBigCarIconMarker(Car car) {
		String connected = context.getString(R.string.stateVecConnected)
				.toString();
		String disconnected = context.getString(R.string.stateVecDisconnected)
				.toString();
		String parking = context.getString(R.string.stateVecParking).toString();
		String orange = context.getString(R.string.stateVecOrange).toString();

		String DisParking = context.getString(R.string.stateDisParking)
				.toString();
		String orangeParking = context.getString(R.string.stateOrangeParking)
				.toString();
		String black = context.getString(R.string.stateBlack).toString();
	    String maintenance = context.getString(R.string.stateMaintenance).toString();
	    String postMintenance = context.getString(R.string.statePostMaintenance).toString();

		Matrix matrix = new Matrix();
		if (car.getDirection() == -1)
			matrix.postRotate(0);
		else
			matrix.postRotate(car.getDirection());
		Bitmap icon = null;
		Bitmap bitmap;
		try {
			if (car.getState().equals(connected))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ico_map_follow_startup_n_notification);
			if (car.getState().equals(disconnected))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ico_map_follow_shutdown_n_notification);
			if (car.getState().equals(parking))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.circle_blue_notification);
			if (car.getState().equals(orange))
				icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ico_map_follow_orange_n_notification);

			if (car.getState().equals(DisParking))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.parking_disconnect_notification);

			if (car.getState().equals(orangeParking))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.parking_orange_notification);
			if (car.getState().equals(black))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.black);
			if (car.getState().equals(maintenance))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.state_maintenance_notification);
			if (car.getState().equals(postMintenance))
				icon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.state_post_maintenance_notification);
			bitmap = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(),
					icon.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "some data are not valid for this car : " + car.getId()
					+ " ");

			bitmap = null;
		}

		return bitmap;
	}

	public void turnGPSOnOff() {

		// Acts only when GPS is off. It shows a non-cancelable dialog whose positive button opens
		// the system location settings and whose negative button just cancels. The method cannot
		// switch GPS itself.
		if (!isEnableGPS()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getText(R.string.MsgGPS))
					.setCancelable(false).setPositiveButton(
							context.getText(R.string.MsgGPSANswer),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									Intent gpsOptionsIntent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									context.startActivity(gpsOptionsIntent);

								}
							});
			builder.setNegativeButton(context.getText(R.string.MsgGPSANswer2),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public boolean isEnableGPS() {
		// Reports the GPS provider only; network location is not considered.
		LocationManager service = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return service
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Maps an alert type to its list icon. Some types share one: LongTravel, NightTime and
	 * LongTime all use longtime_t, RapidAcceleration and HarshCornering share one, and StopEngine
	 * reuses the Auxiliary icon. All and any unlisted type give -1, which is not a valid resource
	 * id.
	 */
	public int SetImageStateAlert(TypeAlert alert) {
		int res;

		switch (alert) {

		case Auxiliary:
			res = R.drawable.auxiliary_e_s;
			break;
		case Braking:
			res = R.drawable.braking;
			break;
		case FuelEmpty:
			res = R.drawable.fuelempty;
			break;
		case FuelFill:
			res = R.drawable.fuelfill;
			break;
		case GeofenceIn:
			res = R.drawable.geofencein;
			break;
		case GeofenceOut:
			res = R.drawable.geofenceout;
			break;
		case Idle:
			res = R.drawable.idle;
			break;
		case LongDistance:
			res = R.drawable.longdistance;
			break;

		case LongTravel:
			res = R.drawable.longtime_t;
			break;
		case NightTime:
			res = R.drawable.longtime_t;
			break;
		case LongTime:
			res = R.drawable.longtime_t;
			break;
		case SOS:
			res = R.drawable.sos;
			break;
		case Speed:
			res = R.drawable.speed;
			break;
		case Start:
			res = R.drawable.start;
			break;
		case StartEngine:
			res = R.drawable.stop;
			break;
		case StopEngine:
			res = R.drawable.auxiliary_e_s;
			break;
		case VisitedPoi:
			res = R.drawable.visitedpoi;
			break;
		case RapidAcceleration:
			res = R.drawable.rapid_acceleration;
			break;
		case HarshCornering:
			res = R.drawable.rapid_acceleration;
			break;
			
		case GeofenceStop:
			res = R.drawable.geofence_stop_48x48;
			break;
		case GeofenceSpeed:
			res = R.drawable.geofence_speed_48x48;
			break;	
			
		case TrailerHook:
			res = R.drawable.trailer_hook;
			break;
			
		case TrailerUnHook:
			res = R.drawable.trailer_unhook;
			break;
			
		case ForbiddenTrailerUnhook:
			res = R.drawable.forbidden_trailer_unhook;
			break;	
	
		default:
			res = -1;
			break;
		}

		return res;
	}

	/**
	 * Same mapping as SetImageStateAlert, using the notification-sized drawable of each type; -1
	 * again for All or unlisted types.
	 */
	public int SetBigImageStateAlert(TypeAlert alert) {
		int res;

		switch (alert) {

		case Auxiliary:
			res = R.drawable.auxiliary_e_s_notification;
			break;
		case Braking:
			res = R.drawable.braking_notification;
			break;
		case FuelEmpty:
			res = R.drawable.fuelempty_notification;
			break;
		case FuelFill:
			res = R.drawable.fuelfill_notification;
			break;
		case GeofenceIn:
			res = R.drawable.geofencein_notification;
			break;
		case GeofenceOut:
			res = R.drawable.geofenceout_notification;
			break;
		case Idle:
			res = R.drawable.idle_notification;
			break;
		case LongDistance:
			res = R.drawable.longdistance_notification;
			break;

		case LongTravel:
			res = R.drawable.longtime_t_notification;
			break;
		case NightTime:
			res = R.drawable.longtime_t_notification;
			break;
		case LongTime:
			res = R.drawable.longtime_t_notification;
			break;
		case SOS:
			res = R.drawable.sos_notification;
			break;
		case Speed:
			res = R.drawable.speed_notification;
			break;
		case Start:
			res = R.drawable.start_notification;
			break;
		case StartEngine:
			res = R.drawable.stop_notification;
			break;
		case StopEngine:
			res = R.drawable.auxiliary_e_s_notification;
			break;
		case VisitedPoi:
			res = R.drawable.visitedpoi_notification;
			break;
		case RapidAcceleration:
			res = R.drawable.rapid_acceleration_notification;
			break;
		case HarshCornering:
			res = R.drawable.rapid_acceleration_notification;
			break;
			
		case GeofenceStop:
			res = R.drawable.geofence_stop_48x48_notification;
			break;
			
		case GeofenceSpeed:
			res = R.drawable.geofence_speed_48x48_notification;
			break;
	
		case TrailerHook:
			res = R.drawable.trailer_hook_notification;
			break;
			
		case TrailerUnHook:
			res = R.drawable.trailer_unhook_notification;
			break;	
	
		case ForbiddenTrailerUnhook:
			res = R.drawable.forbidden_trailer_unhook_notification;
			break;	
	
			
		default:
			res = -1;
			break;
		}

		return res;
	}

	public String getStringTypeAlert(TypeAlert type) {
		// Each type reads its string resource; All keeps the empty string, and so would any type
		// without a case, since there is no default.
		String res = "";
		switch (type) {

		case All:
			break;

		case Auxiliary:
			res = context.getString(R.string.Auxiliary);
			break;
		case Braking:
			res = context.getString(R.string.Braking);
			break;
		case FuelEmpty:
			res = context.getString(R.string.FuelEmpty);
			break;
		case FuelFill:
			res = context.getString(R.string.FuelFill);
			break;
		case GeofenceIn:
			res = context.getString(R.string.GeofenceIn);
			break;
		case GeofenceOut:
			res = context.getString(R.string.GeofenceOut);
			break;
		case Idle:
			res = context.getString(R.string.Idle);
			break;
		case LongDistance:
			res = context.getString(R.string.LongDistance);
			break;
		case LongTravel:
			res = context.getString(R.string.LongTravel);
			break;
		case NightTime:
			res = context.getString(R.string.NightTime);
			break;
		case LongTime:
			res = context.getString(R.string.LongTime);
			break;
		case SOS:
			res = context.getString(R.string.SOS);
			break;
		case Speed:
			res = context.getString(R.string.Speed);
			break;
		case Start:
			res = context.getString(R.string.Start);
			break;
		case StartEngine:
			res = context.getString(R.string.StartEngine);
			break;
		case StopEngine:
			res = context.getString(R.string.StopEngine);
			break;
		case VisitedPoi:
			res = context.getString(R.string.VisitedPoi);
			break;
		case RapidAcceleration:
			res = context.getString(R.string.RapidAcceleration);
			break;
		case HarshCornering:
			res = context.getString(R.string.HarshCornering);
			break;
		case GeofenceSpeed:
			res = context.getString(R.string.GeofenceSpeed);
			break;
		case GeofenceStop:
			res = context.getString(R.string.GeofenceStop);
			break;
		case TrailerHook:
			res = context.getString(R.string.TrailerHook);
			break;
		case TrailerUnHook:
			res = context.getString(R.string.TrailerUnHook);
			break;
		case ForbiddenTrailerUnhook:
			res = context.getString(R.string.ForbiddenTrailerUnhook);
			break;
		}

		return res;
	}

	/**
	 * Codes are single powers of two, one bit per type, with 0 meaning All; e.g. 64 gives
	 * Auxiliary and 16384 gives StartEngine. A combined mask such as 3 (Speed plus Idle), or any
	 * other unlisted value, returns null, because only single bits are recognised.
	 */
	public TypeAlert GetTypeAlertEnum(int val) {

		TypeAlert type = null;

		switch (val) {
		case 0:
			type = TypeAlert.All;

			break;
		case 1:
			type = TypeAlert.Speed;
			break;
		case 2:
			type = TypeAlert.Idle;
			break;
		case 4:
			type = TypeAlert.GeofenceIn;
			break;
		case 8:
			type = TypeAlert.GeofenceOut;
			break;

		case 16:
			type = TypeAlert.SOS;
			break;

		case 32:
			type = TypeAlert.VisitedPoi;
			break;
			
		case 64:
			type = TypeAlert.Auxiliary;
			break;

		case 128:
			type = TypeAlert.NightTime;
			break;
			
		case 256:
			type = TypeAlert.LongTime;
			break;

		case 512:
			type = TypeAlert.LongTravel;
			break;

		case 1024:
			type = TypeAlert.LongDistance;
			break;

		case 2048:
			type = TypeAlert.Start;
			break;

		case 4096:
			type = TypeAlert.FuelFill;
			break;

		case 8192:
			type = TypeAlert.FuelEmpty;
			break;

		case 16384:
			type = TypeAlert.StartEngine;
			break;

		case 32768:
			type = TypeAlert.StopEngine;
			break;

		case 65536:
			type = TypeAlert.RapidAcceleration;
			break;

		case 131072:
			type = TypeAlert.Braking;
			break;

		case 262144:
			type = TypeAlert.HarshCornering;
			break;
		
		case 524288:
			type = TypeAlert.GeofenceSpeed;
			break;
		
		case 1048576:
			type = TypeAlert.GeofenceStop;
			break;
			
		case 2097152:
	     type = TypeAlert.TrailerHook;
			break;
		case 4194304:
		     type = TypeAlert.TrailerUnHook;
				break;
		case 8388608:
		     type = TypeAlert.ForbiddenTrailerUnhook;
				break;
			
			

		}
		return type;
	}

	/**
	 * Incremented after each post, so each notification gets its own id starting from 10001, and
	 * none replaces an earlier one.
	 */
	private int idNotification = 10001;

	public void Notification(String notificationTitle, String notificationMessage, int imageID) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The ticker is the Alerts string followed by "!", and the timestamp is the current time.
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(imageID)
				.setTicker(context.getText(R.string.Alerts) + "!").setWhen(System.currentTimeMillis());
		// All default effects except vibration, which the next line replaces with a pattern: wait
		// 200 ms, then vibrate 300 ms.
		builder.setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_VIBRATE);
		builder.setVibrate(new long[] { 200, 300 });
		// Sound and vibration play only on the first post of this id, and a tap removes the
		// notification.
		builder.setOnlyAlertOnce(true);
		builder.setAutoCancel(true);
		Intent notificationIntent;
		// Both first branches open PageAlertsActivity, so only isRunning decides: the alerts page
		// after Init has run, MainActivity otherwise.
		if (SetPreferences.Manager.isAutoLogin()&&isRunning)
			notificationIntent = new Intent(context, PageAlertsActivity.class);
		else if(isRunning)
			notificationIntent = new Intent(context, PageAlertsActivity.class);
		else
			notificationIntent = new Intent(context, MainActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one pending
		// intent, updated to the latest target on each post.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = builder.setContentTitle(notificationTitle).setContentText(notificationMessage).setContentIntent(pendingIntent).build();

		notificationManager.notify(idNotification, notification);
		idNotification++;
	}
	
	public void Notification2(String title, String message, int imageID) {

		// Same behaviour as Notification through the support builder, adding a big-text style so
		// that the expanded view shows title and message on two lines.
		NotificationCompat.Builder _builder = new NotificationCompat.Builder(
				context);

		_builder.setSmallIcon(imageID).setContentTitle(title)
				.setContentText(message);
		
		_builder.setStyle(new NotificationCompat.BigTextStyle()
	     .bigText(title+"\n" +message));
		
		Intent _notificationIntent;
		if (SetPreferences.Manager.isAutoLogin() && isRunning)
			_notificationIntent = new Intent(context, PageAlertsActivity.class);
		else if (isRunning)
			_notificationIntent = new Intent(context, PageAlertsActivity.class);
		else
			_notificationIntent = new Intent(context, MainActivity.class);
		
		_builder.setContentIntent(PendingIntent.getActivity(context, 0,
				_notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		Notification notification = _builder.build();
		
		// Defaults, vibration and flags are set on the built object instead of on the builder.
		// This gives the same effects as Notification: no default vibration, a 200 ms pause then
		// 300 ms vibration, alert once, auto-cancel.
		notification.defaults = Notification.DEFAULT_ALL & ~Notification.DEFAULT_VIBRATE;
		notification.vibrate = new long[] { 200, 300 };
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManagerCompat notificationManager = NotificationManagerCompat
				.from(context);

		// Shares idNotification with Notification, so ids from both methods never collide.
		notificationManager.notify(idNotification, notification);

		idNotification++;
	}

	public void Searchengine(EditText editText, List<?> list, ListView listview,
			int list_item, Class<?> type) {

		List<Car> listCar = null;
		List<POIs> listPois = null;
		List<Alert> listAlert = null;

		// type decides which list is cast. Car, PageRouteReplayActivity and PageReportActivity
		// take it as cars, POIs.class as POIs and Alert.class as alerts. Any other type leaves all
		// three null, so typing filters nothing. The casts are unchecked, so list must really hold
		// that element type.
		if (type == Car.class || type == PageRouteReplayActivity.class || type == PageReportActivity.class )
			listCar = (List<Car>) list;

		if (type == POIs.class)
			listPois = (List<POIs>) list;
		if (type == Alert.class)
			listAlert = (List<Alert>) list;
		// Final copies so that the anonymous listeners can capture them.
		final List<Car> lisc = listCar;
		final List<POIs> lisp = listPois;
		final List<Alert> lisa = listAlert;
		final int idItem = list_item;
		final ListView listV = listview;
		final Class<?> cla = type;
		final EditText edit = editText;
		// Returns true for Enter on key down so that key is not handled further; every other key
		// passes through.
		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) { 

				// consume the Enter key press
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						return true;
					}
				}

				return false;
			}

		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters the original list on every change, so deleting characters brings items
				// back. An empty filter matches everything, because every string contains the
				// empty string.
				String newFilter = edit.getText().toString().toLowerCase();

				if (lisc != null) {

					List<Car> listSortCars = new ArrayList<Car>();

					for (Car car : lisc) {
						// A car matches when the lowercased filter occurs in getNameCar,
						// getCodeVehicule, getMatricule, getNameDriver or getState, all
						// lowercased; e.g. "ab" matches a name "Cab 1". Each of these must be
						// non-null, or the loop throws.
						if (car.getNameCar().toLowerCase().contains(newFilter)
								|| car.getCodeVehicule().toLowerCase()
										.contains(newFilter)
								|| car.getMatricule().toLowerCase()
										.contains(newFilter)
								|| car.getNameDriver().toLowerCase()
										.contains(newFilter)
								|| car.getState().toLowerCase()
										.contains(newFilter)) {

							listSortCars.add(car);

						}

					}

					// Writes the filtered cars back into Manager. The adapter depends on type:
					// CarListAdapter for Car, and RouteReplayListAdapter for the two page classes.
					Manager.actualListCar = listSortCars;
					if (cla == Car.class)
						listV.setAdapter(new CarListAdapter(
								GlobalData.context, idItem, listSortCars));
					if (cla == PageRouteReplayActivity.class || cla == PageReportActivity.class)
						listV.setAdapter(new RouteReplayListAdapter(
								GlobalData.context, idItem, listSortCars));

				}

				if (lisa != null) {

					List<Alert> listSortAlert = new ArrayList<Alert>();

					for (Alert alert : lisa) {
						// Alerts are matched on the same five fields of their car, so the alert's
						// own fields are not searched.
						if (alert.getCar().getNameCar().toLowerCase()
								.contains(newFilter)
								|| alert.getCar().getCodeVehicule()
										.toLowerCase().contains(newFilter)
								|| alert.getCar().getMatricule().toLowerCase()
										.contains(newFilter)
								|| alert.getCar().getNameDriver().toLowerCase()
										.contains(newFilter)
								|| alert.getCar().getState().toLowerCase()
										.contains(newFilter)) {

							listSortAlert.add(alert);

						}

					}
					// The filtered alerts replace Manager.actualListAlert before the list is
					// rebound.
					Manager.actualListAlert = listSortAlert;
					listV.setAdapter(new AlertListAdapter(GlobalData.context,
							idItem, listSortAlert));

				}

				if (lisp != null) {

					// POIs are collected into an ACatPOI list for CategorieListAdapter; unlike the
					// other branches, nothing is stored back in Manager.
					List<ACatPOI> listSortPOIs = new ArrayList<ACatPOI>();

					for (POIs pois : lisp) {
						// Matches on name, parent category name, address or description; getParent
						// must be non-null here.
						if (pois.getName().toLowerCase().contains(newFilter)
								|| pois.getParent().getName().toLowerCase()
										.contains(newFilter)
								|| pois.getAddress().toLowerCase()
										.contains(newFilter)
								|| pois.getDescription().toLowerCase()
										.contains(newFilter)) {

							listSortPOIs.add(pois);

						}

					}

					listV.setAdapter(new CategorieListAdapter(
							GlobalData.context, idItem, listSortPOIs));

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Returns clazz when some non-null element's runtime class is exactly clazz, so subclasses do
	 * not count. It returns null otherwise, including for an empty collection.
	 */
	public static <T> Class<T> find(Collection<?> arrayList, Class<T> clazz) {
		Class<T> find = null;

		for (Object obj : arrayList) {
			if (obj != null && obj.getClass() == clazz) {
				find = clazz;
				break;
			}
		}

		return find;
	}

	public <T> void removeAllList(List<T> list) {
		// Removes from the last index down, so each index stays valid as the list shrinks and no
		// later elements shift; an empty list is left untouched.
		for (int i = list.size() - 1; i >= 0; i--)
			list.remove(i);
	}
	
	
	public void ToastMessage( String text) {
		// Reuses the toast built by Init, so Init must run first; repeated calls change the text
		// of that one toast instead of creating new ones.
		toast.setText(text);
		toast.show();
	}
	
	public Date convertStringToDate(String text){
		Date date=null;
		// The literal text "null" yields null without parsing, and text itself must not be null. A
		// parse failure prints the trace and also returns null. Parsing uses the device's default
		// time zone and reads only a prefix, so trailing text after the seconds is ignored.
		if(!text.equals("null")){
		 SimpleDateFormat formater = new SimpleDateFormat(
			    "yyyy-MM-dd'T'HH:mm:ss" );
			 try {
				date =  formater.parse( text );  
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
		}
		
		return date;
		
	}
	public String convertDateToString(Date date){
			String dateTime = null;
			 // Uses the same pattern as convertStringToDate, so the two round-trip to the second;
			 // any exception while formatting leaves the result null.
			 SimpleDateFormat formater = new SimpleDateFormat(
				    "yyyy-MM-dd'T'HH:mm:ss" );
			 
			 try {
				 dateTime =  formater.format( date );  
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return dateTime;
			
	}
	
	public int getTypeAlertsNumber(){
		
		int select = 0;
		
		// The preference holds comma-separated codes. If its first entry equals the first value of
		// alertIntervalValues the result is 0; otherwise the codes are summed. With distinct
		// single-bit codes the sum equals their bitwise OR: "1,4" gives 5, Speed plus GeofenceIn.
		String [] vals = SetPreferences.Manager.getMultipleChoicAlert().split(",");
		String [] alertValueArray = context.getResources().getStringArray(R.array.alertIntervalValues);
		if(vals!=null){
			if(vals[0].equals(alertValueArray[0]))
				return select;
		for (int i = 0; i < vals.length; i++) {
            String entry = vals[i];
            try {
            	// Entries that are not integers are skipped without changing the sum.
            	select = select + Integer.valueOf(entry);
            } catch (Exception e) {
            	e.getMessage();
            }
        }

		}
		return select;
	}
	
	public String getDateAlerts(){
		
		// The cut-off is now minus the configured number of hours; the method returns the later of
		// that and the stored alert date, in the convertDateToString pattern. E.g. 3 hours at
		// 12:00 gives 09:00; a stored 10:00 wins, while a stored 08:00 does not.
		int time=SetPreferences.Manager.getUpdateAlertValue();
		Calendar calendar =Calendar.getInstance();
		calendar.add(Calendar.HOUR, -time);
		
		Date date =calendar.getTime();
		SimpleDateFormat formater = new SimpleDateFormat(
			    "yyyy-MM-dd'T'HH:mm:ss" );
		if(SetPreferences.Manager.getAlertDate()==null)
			return formater.format(date);
		else
			if(SetPreferences.Manager.getAlertDate().after(date))
				return formater.format(SetPreferences.Manager.getAlertDate());
			else 
				return formater.format(date);
			
		
	}
	
public int getIDCAtPOI(POIs pois){

		String iconName;
	// The icon name comes from the parent category, lowercased, or "rdefault" without a parent;
	// getIdentifier returns 0 when no drawable has that name.
	if(pois.getParent()!=null)	
		 iconName = pois.getParent().getIcone().toLowerCase();
	else
		iconName= "rdefault";
	return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
		
	}

public boolean isServiceRunning(String name) {
	boolean serviceRunning = false;
	// context must be an Activity here, or the cast throws; the Integer.MAX_VALUE limit makes the
	// call list every running service.
	ActivityManager am = (ActivityManager) ((Activity) context).getSystemService(Context.ACTIVITY_SERVICE);
	List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
	Iterator<ActivityManager.RunningServiceInfo> iterator = services.iterator();
	while (iterator.hasNext()) {
		ActivityManager.RunningServiceInfo runningServiceInfo = iterator
				.next();

		// A match needs the full class name and the started flag, so a service that is only bound
		// counts as not running. The loop continues after a match, which does not change the
		// result.
		if(name.equals(runningServiceInfo.service.getClassName() )&& runningServiceInfo.started)
	           {
	                serviceRunning = true;
	               
	           }
		
	}
	return serviceRunning;
}

}
