/*
 * Stand-in for osmbonuspack's ExtendedOverlayItem (org.osmdroid.bonuspack.overlays), which no
 * registry here serves. Written from this app's calls: an osmdroid 3.0.10 OverlayItem (title,
 * description, point, marker, hotspot) that also carries the object it stands for.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class ExtendedOverlayItem extends OverlayItem {

	private Object mRelatedObject;

	public ExtendedOverlayItem(String title, String description, GeoPoint point, Context context) {
		super(title, description, point);
	}

	public void setRelatedObject(Object relatedObject) {
		mRelatedObject = relatedObject;
	}

	public Object getRelatedObject() {
		return mRelatedObject;
	}
}
