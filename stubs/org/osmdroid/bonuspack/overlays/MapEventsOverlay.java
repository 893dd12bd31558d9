/*
 * Stand-in for osmbonuspack's MapEventsOverlay (org.osmdroid.bonuspack.overlays), which no
 * registry here serves. Written from this app's calls: an osmdroid 3.0.10 overlay that draws
 * nothing and hands single taps and long presses on the map to its receiver as map points.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class MapEventsOverlay extends Overlay {

	private final MapEventsReceiver mReceiver;

	public MapEventsOverlay(Context context, MapEventsReceiver receiver) {
		super(context);
		mReceiver = receiver;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e, MapView mapView) {
		return mReceiver.singleTapUpHelper(mapView.getProjection().fromPixels(e.getX(), e.getY()));
	}

	@Override
	public boolean onLongPress(MotionEvent e, MapView mapView) {
		return mReceiver.longPressHelper(mapView.getProjection().fromPixels(e.getX(), e.getY()));
	}
}
