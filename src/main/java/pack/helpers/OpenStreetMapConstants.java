/*
 * Keys and settings for saving the map view state in preferences. NOT_SET uses Integer.MIN_VALUE
 * to mark an int preference that has no saved value.
 */
package pack.helpers;

public interface OpenStreetMapConstants {

	/* PREFS */
	public static final String PREFS_NAME = "org.andnav.osm.prefs";

	public static final String PREFS_ZOOM_LEVEL = "zoomLevel";
	public static final String PREFS_SCROLL_X = "scrollX";
	public static final String PREFS_SCROLL_Y = "scrollY";
	public static final String PREFS_SHOW_LOCATION = "showLocation";
	public static final String PREFS_SHOW_COMPASS = "showCompass";
	public static final String PREFS_TILE_SOURCE = "tile_style";

	public static final int NOT_SET = Integer.MIN_VALUE;

	public static final boolean DEBUGMODE = false;
	public static final String DEBUGTAG = "OPENSTREETMAP";

}
