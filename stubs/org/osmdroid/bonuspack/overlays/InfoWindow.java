/*
 * Stand-in for osmbonuspack's InfoWindow (org.osmdroid.bonuspack.overlays), which no registry
 * here serves. Written from this app's calls: a bubble view inflated from a layout and shown on
 * an osmdroid 3.0.10 MapView at an item's point; subclasses fill it in onOpen.
 */
package org.osmdroid.bonuspack.overlays;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.views.MapView;

public abstract class InfoWindow {

	protected View mView;
	protected MapView mMapView;

	public InfoWindow(int layoutResId, MapView mapView) {
		mMapView = mapView;
		mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
	}

	/**
	 * Shows the bubble with its bottom centre on the item's point, moved by the offsets in
	 * pixels, after onOpen has filled it. An open bubble is closed first.
	 */
	public void open(ExtendedOverlayItem item, int offsetX, int offsetY) {
		close();
		onOpen(item);
		mMapView.addView(mView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(),
				MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY));
	}

	public void close() {
		mMapView.removeView(mView);
	}

	public abstract void onOpen(ExtendedOverlayItem item);
}
