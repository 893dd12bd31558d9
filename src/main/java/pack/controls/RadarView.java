/*
 * Keeps the latest device location, target and compass azimuth. It recomputes the target's
 * distance and bearing whenever the location, target or units change, and onDraw reads these
 * values to place the target dot. The host must register the view as a sensor and location
 * listener and call setTarget. startSweep begins a self-repeating redraw, which stopSweep ends at
 * the next frame.
 */
package pack.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Compass radar: rings, a turning sweep and the target drawn in its bearing from the device's
 * location, relative to where the device points. The distance to the target goes to the given view.
 */
public class RadarView extends View implements SensorListener, LocationListener {

	/**
	 * One full turn of the sweep line takes this many milliseconds.
	 */
	private static final long SWEEP_MILLIS = 2000;

	private final Paint mGridPaint = new Paint();
	private final Paint mSweepPaint = new Paint();
	private final Paint mTargetPaint = new Paint();

	private TextView mDistanceView;
	private boolean mUseMetric;
	private boolean mSweeping;
	private long mSweepStart;

	private double mTargetLat, mTargetLon;
	private Location mMyLocation;
	/**
	 * Azimuth in degrees from the orientation sensor, subtracted from the bearing when drawing.
	 */
	private float mOrientation;
	private float mDistance;
	/**
	 * Initial bearing in degrees from the device to the target, as Location.distanceBetween gives
	 * it.
	 */
	private float mBearing;

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGridPaint.setARGB(255, 0, 160, 0);
		mGridPaint.setStyle(Paint.Style.STROKE);
		mGridPaint.setAntiAlias(true);
		mSweepPaint.setARGB(255, 0, 255, 0);
		mSweepPaint.setStrokeWidth(3);
		mSweepPaint.setAntiAlias(true);
		mTargetPaint.setARGB(255, 255, 0, 0);
		mTargetPaint.setAntiAlias(true);
	}

	public void setDistanceView(TextView view) {
		mDistanceView = view;
	}

	public void setUseMetric(boolean useMetric) {
		mUseMetric = useMetric;
		updateDistance();
	}

	/**
	 * Target in microdegrees.
	 */
	public void setTarget(int latE6, int lonE6) {
		// For example, 36700000 becomes 36.7 degrees.
		mTargetLat = latE6 / 1E6;
		mTargetLon = lonE6 / 1E6;
		updateDistance();
	}

	public void startSweep() {
		// The sweep angle counts from this time, so the line starts pointing straight up.
		mSweepStart = SystemClock.uptimeMillis();
		mSweeping = true;
		invalidate();
	}

	public void stopSweep() {
		// The next onDraw then skips its postInvalidateDelayed, which ends the animation.
		mSweeping = false;
	}

	/**
	 * Shows the last known location at once, before the providers send a new one.
	 */
	public void viewCachedLocation() {
		LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (l == null)
			l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (l != null)
			onLocationChanged(l);
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		// values[0] is the azimuth in degrees
		mOrientation = values[0];
		postInvalidate();
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	@Override
	public void onLocationChanged(Location location) {
		mMyLocation = location;
		updateDistance();
		postInvalidate();
	}

	private void updateDistance() {
		// Without a location, the distance and bearing keep their old values and the text is not
		// touched.
		if (mMyLocation == null)
			return;
		float[] results = new float[2];
		// results[0] receives the distance in metres and results[1] the initial bearing.
		Location.distanceBetween(mMyLocation.getLatitude(), mMyLocation.getLongitude(),
				mTargetLat, mTargetLon, results);
		mDistance = results[0];
		mBearing = results[1];
		if (mDistanceView == null)
			return;
		String text;
		// Metric examples: 850 m shows "850 m" and 2600 m shows "2.6 km". Imperial examples: 120 m
		// is 0.075 mi, so it shows "393 ft"; 500 m is 0.31 mi, so it shows "0.3 mi".
		if (mUseMetric)
			text = mDistance < 1000 ? String.format("%d m", (int) mDistance)
					: String.format("%.1f km", mDistance / 1000);
		else {
			float miles = mDistance / 1609.344f;
			text = miles < 0.1 ? String.format("%d ft", (int) (mDistance * 3.2808f))
					: String.format("%.1f mi", miles);
		}
		mDistanceView.setText(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The outer ring fits the smaller half-dimension with a 2-pixel margin, and four rings are
		// drawn at quarter steps of that radius.
		float r = Math.min(cx, cy) - 2;
		for (int i = 1; i <= 4; i++)
			canvas.drawCircle(cx, cy, r * i / 4, mGridPaint);
		if (mSweeping) {
			// Elapsed time modulo 2000 ms maps to 0 to 360 degrees; for example, 500 ms in gives
			// 90 degrees, with the line pointing right. Screen y grows downward, hence cy minus
			// the cosine.
			double a = Math.toRadians(360.0 * ((SystemClock.uptimeMillis() - mSweepStart) % SWEEP_MILLIS) / SWEEP_MILLIS);
			canvas.drawLine(cx, cy, cx + (float) (r * Math.sin(a)), cy - (float) (r * Math.cos(a)), mSweepPaint);
		}
		if (mMyLocation != null) {
			// bearing of the target relative to where the device points
			double a = Math.toRadians(mBearing - mOrientation);
			// The dot always sits at three quarters of the radius whatever the distance, so only
			// direction is shown. For example, a bearing of 90 with an azimuth of 30 puts it 60
			// degrees right of up.
			float d = r * 3 / 4;
			canvas.drawCircle(cx + (float) (d * Math.sin(a)), cy - (float) (d * Math.cos(a)), 8, mTargetPaint);
		}
		// While sweeping, each frame asks for another one 30 ms later.
		if (mSweeping)
			postInvalidateDelayed(30);
	}
}
