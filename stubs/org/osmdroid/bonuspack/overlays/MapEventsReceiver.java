/*
 * Stand-in for osmbonuspack's MapEventsReceiver (org.osmdroid.bonuspack.overlays), which no
 * registry here serves. Written from this app's calls: what a MapEventsOverlay hands taps and
 * long presses to, as points on the map; true means the event was used.
 */
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.api.IGeoPoint;

public interface MapEventsReceiver {

	boolean singleTapUpHelper(IGeoPoint p);

	boolean longPressHelper(IGeoPoint p);
}
