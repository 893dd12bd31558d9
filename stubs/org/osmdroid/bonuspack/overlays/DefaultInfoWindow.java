/*
 * Stand-in for osmbonuspack's DefaultInfoWindow (org.osmdroid.bonuspack.overlays), which no
 * registry here serves. Written from this app's calls: a bubble whose layout has the TextViews
 * bubble_title and bubble_description (looked up by name, so any app's layout can serve); it
 * shows the item's title and description, and a tap on it closes it.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.osmdroid.views.MapView;

public class DefaultInfoWindow extends InfoWindow {

	public DefaultInfoWindow(int layoutResId, MapView mapView) {
		super(layoutResId, mapView);
		mView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
	}

	/**
	 * Fills only the title and description; osmbonuspack's DefaultInfoWindow also fills
	 * bubble_subdescription and bubble_image.
	 */
	@Override
	public void onOpen(ExtendedOverlayItem item) {
		((TextView) mView.findViewById(id("bubble_title"))).setText(item.getTitle());
		((TextView) mView.findViewById(id("bubble_description"))).setText(item.getSnippet());
	}

	private int id(String name) {
		Context context = mView.getContext();
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
