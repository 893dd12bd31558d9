/*
 * Holds the download URLs and local file names shared by the map view and the downloader.
 */
package Slm.BaseMap;

public class MapConfig {

	public static String MAP_URL = "http://203.0.113.10:85";
	public static String SATELLITE_URL = "http://mt0.google.com/vt/lyrs=s";
	static String base_url = "http://203.0.113.11:100/poisCollector";
	public static String map_info_url = base_url + "/VectorMapInfo.php";
	public static String map_vector_url = base_url + "/vector.map";
	public static String map_style_url = base_url
			+ "/Themes/default/style.php?folder=%s";
	public static String map_assets_url = base_url + "/Themes/default/assets.zip";

	/**
	 * The derived URLs are built once from base_url when the class loads, so this reassigns all of
	 * them; setting base_url alone would leave them stale.
	 */
	public static void setBaseUrl(String url) {
		base_url = url;
		map_info_url = base_url + "/VectorMapInfo.php";
		map_vector_url = base_url + "/vector.map";
		map_style_url = base_url + "/Themes/default/style.php?folder=%s";
		map_assets_url = base_url + "/Themes/default/assets.zip";
	}

	public static String VectorMapFolderName = "VectorMap/";
	public static String MapStyleFolderName = "VectorMap/Themes/default/";
	/**
	 * Empty until CustomMapView.ConfigTilesSource resolves the folders; file paths are these plus
	 * a file name.
	 */
	public static String VectorMapBasePath = "";
	public static String MapStyleBasePath = "";
	public static String VectorFileName = "vector.map";
	public static String StyleFileName = "style.xml";
	public static String AssetsFileName = "assets.zip";
	public static String OfflineMapFileInfo = "info.txt";
}
