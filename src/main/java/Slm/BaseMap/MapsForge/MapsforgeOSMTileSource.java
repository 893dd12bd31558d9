/*
 * Tile source for the "offline" map, covering zooms 3 to 17 with 256-pixel tiles. setMapFile must
 * name an existing file first; until then renderTile gives null, so the provider's offline module
 * yields nothing. Each rendered tile is a new ARGB_8888 bitmap of the tile size, filled with one
 * colour.
 */
package Slm.BaseMap.MapsForge;

/*
 * Stand-in: the "offline" tile source stands for tiles rendered from the downloaded vector map
 * with its style by the mapsforge (pre-0.4) Android renderer, which cannot be had here and is not
 * rebuilt. Each tile it gives is a flat plain-coloured bitmap; the map file is still checked.
 */

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;

public class MapsforgeOSMTileSource extends BitmapTileSourceBase {

	private static final int TILE_COLOR = 0xFFF2EFE9;

	private File mMapFile;

	public MapsforgeOSMTileSource(String name, String styleFolder, String styleFile) {
		// No base URL is passed because tiles come from the map file; getTileSizePixels later
		// returns the 256 given here.
		super(name, null, 3, 17, 256, ".png");
	}

	/**
	 * Sets the vector map the tiles are drawn from; it must exist.
	 */
	public void setMapFile(String path) {
		File f = new File(path);
		if (!f.exists())
			throw new IllegalArgumentException("map file not found: " + path);
		mMapFile = f;
	}

	/**
	 * The tile's drawable, or null while no map file is set.
	 */
	public Drawable renderTile(MapTile tile) {
		// The file is checked on every call, so a map deleted after setMapFile makes tiles null
		// rather than failing.
		if (mMapFile == null || !mMapFile.exists())
			return null;
		Bitmap bitmap = Bitmap.createBitmap(getTileSizePixels(), getTileSizePixels(),
				Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(TILE_COLOR);
		return new BitmapDrawable(bitmap);
	}
}
