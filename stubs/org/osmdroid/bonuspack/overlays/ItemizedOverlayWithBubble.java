/*
 * Stand-in for osmbonuspack's ItemizedOverlayWithBubble (org.osmdroid.bonuspack.overlays), which
 * no registry here serves. Written from this app's calls: an osmdroid 3.0.10 ItemizedIconOverlay
 * whose items open the given bubble, just over their marker, when tapped.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;

public class ItemizedOverlayWithBubble<Item extends ExtendedOverlayItem> extends ItemizedIconOverlay<Item> {

	protected InfoWindow mBubble;

	public ItemizedOverlayWithBubble(Context context, List<Item> list, MapView mapView, InfoWindow bubble) {
		// ItemizedIconOverlay offers taps only when it has a listener; taps are handled below and
		// long presses are left to other overlays.
		super(context, list, new OnItemGestureListener<Item>() {
			public boolean onItemSingleTapUp(int index, Item item) {
				return false;
			}

			public boolean onItemLongPress(int index, Item item) {
				return false;
			}
		});
		mBubble = bubble;
	}

	@Override
	protected boolean onSingleTapUpHelper(int index, Item item, MapView mapView) {
		// The marker's bounds, set around the point by its hotspot, give how far its top is above it.
		Drawable marker = boundToHotspot(item.getDrawable(), item.getMarkerHotspot());
		// The map is not moved; osmbonuspack's overlay also pans the map to the tapped item.
		mBubble.open(item, 0, marker.getBounds().top);
		return true;
	}
}
