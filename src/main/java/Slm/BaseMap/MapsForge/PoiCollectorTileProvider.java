/*
 * Builds osmdroid's provider chain for the map. Each tile request tries the modules in list order:
 * offline rendering, then the file cache, then the network download, whose TileWriter saves
 * results into that cache. All three start with the default tile source. The offline module keeps
 * a source only when it is a MapsforgeOSMTileSource, so for online sources it loads nothing and
 * the request passes on to the next module.
 */
package Slm.BaseMap.MapsForge;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

/**
 * The map's tiles: from the "offline" vector map when that source is chosen, else from the file
 * cache, else downloaded (and cached) for the online sources.
 */
public class PoiCollectorTileProvider extends MapTileProviderArray {

	public PoiCollectorTileProvider(Context context) {
		super(TileSourceFactory.DEFAULT_TILE_SOURCE, new SimpleRegisterReceiver(context));
		ITileSource source = getTileSource();
		// The offline module goes first so that an offline source renders its tiles instead of
		// reaching the cache or the network.
		mTileProviderList.add(new OfflineTileModule(source));
		mTileProviderList.add(new MapTileFilesystemProvider(new SimpleRegisterReceiver(context), source));
		mTileProviderList.add(new MapTileDownloader(source, new TileWriter(),
				new NetworkAvailabliltyCheck(context)));
	}

	/**
	 * Asks the current source for the tile when it is a MapsforgeOSMTileSource; any other source
	 * goes on to the next module.
	 */
	static class OfflineTileModule extends MapTileModuleProviderBase {
		/**
		 * Null whenever the current source is not a MapsforgeOSMTileSource; every method below
		 * checks for that.
		 */
		private MapsforgeOSMTileSource mSource;

		OfflineTileModule(ITileSource source) {
			super(NUMBER_OF_TILE_FILESYSTEM_THREADS, TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE);
			setTileSource(source);
		}

		@Override
		protected String getName() {
			return "Offline Tile Provider";
		}

		@Override
		protected String getThreadGroupName() {
			return "offline";
		}

		@Override
		protected Runnable getTileLoader() {
			return new TileLoader() {
				@Override
				protected Drawable loadTile(MapTileRequestState state) {
					MapsforgeOSMTileSource source = mSource;
					// A null drawable passes the request on to the file cache module.
					return source == null ? null : source.renderTile(state.getMapTile());
				}
			};
		}

		@Override
		public boolean getUsesDataConnection() {
			// Rendering needs no network, so the array does not skip this module when the device
			// is offline.
			return false;
		}

		@Override
		public int getMinimumZoomLevel() {
			// Gives zooms 0 to 0 while no offline source is set, otherwise the source's 3 to 17.
			return mSource != null ? mSource.getMinimumZoomLevel() : 0;
		}

		@Override
		public int getMaximumZoomLevel() {
			return mSource != null ? mSource.getMaximumZoomLevel() : 0;
		}

		@Override
		public void setTileSource(ITileSource source) {
			mSource = source instanceof MapsforgeOSMTileSource ? (MapsforgeOSMTileSource) source : null;
		}
	}
}
