/*
 * Wraps an osmdroid MapView in a LinearLayout and prepares what it shows: online and satellite
 * tile sources, local storage folders written into MapConfig, and an offline vector source when
 * the downloaded map checks out. Both constructors call Init, which must run ConfigTilesSource
 * first because the offline check and the name lookups depend on its paths and registrations. A
 * missing or inconsistent offline map triggers a one-time dialog that can start
 * MapDownloadingView. The tile style saved under tile_style is applied last.
 */
package Slm.BaseMap;

import Slm.BaseMap.Data.MapInfo;
import Slm.BaseMap.MapsForge.MapsforgeOSMTileSource;
import Slm.BaseMap.MapsForge.PoiCollectorTileProvider;
import Slm.BaseMap.TilesSource.GoogleTileSource;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MyLocationOverlay;

public class CustomMapView extends LinearLayout {

	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		Init();
	}

	public CustomMapView(Context context) {
		super(context);
		this.mContext = context;
		Init();
	}
	Context mContext;
	MapView mapView;
	private MyLocationOverlay mLocationOverlay;
	MapsforgeOSMTileSource offlineMap_;
	/**
	 * The offline source is registered before the saved style is applied, so a stored offline
	 * choice can resolve; if that source was not registered, the default tilesus stays.
	 */
	void Init() {		
		ConfigTilesSource();
		mapView = new MapView(
				this.mContext, 256,
				new DefaultResourceProxyImpl(this.mContext),
				new PoiCollectorTileProvider(this.mContext));
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		this.addView(mapView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mapView.setTileSource(TileSourceFactory.getTileSource("tilesus"));
		CheckOfflineMap();

		mapView.getController().setZoom(14);
		mapView.getController().setCenter(
				new GeoPoint(36.67988079407984, 2.90262222290039));

		mLocationOverlay = new MyLocationOverlay(mContext, mapView);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.setDrawAccuracyEnabled(false);
		mapView.getOverlays().add(mLocationOverlay);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String tileName = sharedPrefs.getString("tile_style", "tilesus");
		SetTileSource(tileName);
	}
	/**
	 * Scans all registered sources without stopping, so a name registered twice resolves to the
	 * last one. An unknown name leaves the current source unchanged.
	 */
	public void SetTileSource(String tileName)
	{
		ITileSource newTileSource=null;
		for (ITileSource tileSource : TileSourceFactory.getTileSources()) {
			if (tileSource.name().equals(tileName)) {	
				newTileSource=tileSource;
			}
		}
		
		
		if(newTileSource!=null)
		{
			mapView.setTileSource(newTileSource);
			mapView.postInvalidate();
			mapView.refreshDrawableState();
			mapView.invalidate();
		}
	}
	
	public MyLocationOverlay getMyLocationOverlay() {
		return mLocationOverlay;
	}

	public MapView getMapView() {
		return mapView;
	}

	/**
	 * Registers the offline source only when the vector and style files exist and the vector
	 * file's byte length equals VectorMapSize from the info file. A 1000-byte file against a
	 * recorded 2000 shows the download dialog instead. A missing or unreadable info file throws,
	 * and the catch shows the same dialog.
	 */
	void CheckOfflineMap() {
		
		String vectorFile = MapConfig.VectorMapBasePath
				+ MapConfig.VectorFileName;
		String styleFile = MapConfig.MapStyleBasePath + MapConfig.StyleFileName;
		try {
			MapInfo mapInfo = Utils.readMapFileInfo(
					MapConfig.VectorMapBasePath, MapConfig.OfflineMapFileInfo);
			File mapFile = new File(vectorFile);
			if (mapFile.exists()) {
				if (new File(styleFile).exists()) {
					if (mapFile.length() == mapInfo.VectorMapSize) {
						offlineMap_ = new MapsforgeOSMTileSource("offline",
								MapConfig.MapStyleBasePath,
								MapConfig.StyleFileName);
						offlineMap_.setMapFile(vectorFile);
						TileSourceFactory.addTileSource(offlineMap_);
					} else {
						ShowDownloadMapDialog();

					}
				} else
					ShowDownloadMapDialog();
			} else
				ShowDownloadMapDialog();
		} catch (Exception e) {
			e.printStackTrace();
			ShowDownloadMapDialog();
		}
	}
	
	public void CheckMapForUpdate()
	{
		 // Constructing the downloader starts its task immediately.
		 new MapDownloadingView(mContext);
	}

	/**
	 * Uses the folder under external storage when it is mounted, otherwise the app cache directory
	 * without the folder name, so both callers then share one directory. The trailing slash lets
	 * callers append file names.
	 */
	String checkFolder(String folder) {
		File cacheDir;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(android.os.Environment
					.getExternalStorageDirectory(), folder);
		else
			cacheDir = mContext.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		return cacheDir.getAbsolutePath()+"/";
	}

	/**
	 * Also fills the MapConfig base paths read by CheckOfflineMap and MapDownloadingView. notiles
	 * has an empty URL and gives a blank map; XY sources use zoom 3 to 17 with 256-pixel png
	 * tiles.
	 */
	void ConfigTilesSource() {
		//show blank map 
		MapConfig.VectorMapBasePath = checkFolder(MapConfig.VectorMapFolderName);
		MapConfig.MapStyleBasePath = checkFolder(MapConfig.MapStyleFolderName);
		TileSourceFactory.addTileSource(createXYTileSource("notiles",""));

		TileSourceFactory.addTileSource(createXYTileSource("tilesblue",
				MapConfig.MAP_URL + "/tilesblue/"));
		TileSourceFactory.addTileSource(createXYTileSource("tilesbright",
				MapConfig.MAP_URL + "/tilesbright/"));
		TileSourceFactory.addTileSource(createXYTileSource("tilesgris",
				MapConfig.MAP_URL + "/tilesgris/"));
		TileSourceFactory.addTileSource(createXYTileSource("tilesneight",
				MapConfig.MAP_URL + "/tilesneight/"));
		TileSourceFactory.addTileSource(createXYTileSource("tilesred",
				MapConfig.MAP_URL + "/tilesred/"));
		TileSourceFactory.addTileSource(createXYTileSource("tilesus",
				MapConfig.MAP_URL + "/tilesus/"));

		TileSourceFactory.addTileSource(new GoogleTileSource("google_satellite",
				null, 3, 17, 256, "",
				MapConfig.SATELLITE_URL));

	}
	
	ITileSource createXYTileSource(String name,String tileSourceUrl)
	{
		return new XYTileSource(name, null, 3, 17, 256,
				".png", tileSourceUrl);
	}
	
	/**
	 * Static, so the prompt appears at most once per process across all instances, even if
	 * declined.
	 */
	static boolean check_ofline_map=false;

	void ShowDownloadMapDialog() {
		if(!check_ofline_map)
		{
			check_ofline_map=true;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

		alertDialog.setTitle("OfflineMap");
		alertDialog
				.setMessage("You do not have any map packs installed.  Vector maps for  offline use are available as separate downloads.  \n\nWould you like to download it ?");

		alertDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new MapDownloadingView(mContext);
					}
				});

		alertDialog.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();		
		}
	}

	
	
	/**
	 * Uses the map's current projection, so the same pixel maps to different coordinates after a
	 * zoom or scroll.
	 */
	public  GeoPoint pixelToLocation(int px,int py) {
		MapView map=getMapView();
	    MapView.Projection pj = map.getProjection();
	    return (GeoPoint)pj.fromPixels(px, py);
	}

}
