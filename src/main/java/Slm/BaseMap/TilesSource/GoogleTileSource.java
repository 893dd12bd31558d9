/*
 * Builds each tile's URL by appending &x, &y and &z to the base URL, so the base URL must already
 * contain a query string. For example, tile x=5, y=9 at zoom 4 ends its URL in &x=5&y=9&z=4.
 */
package Slm.BaseMap.TilesSource;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/**
 * Online satellite tiles: the base URL followed by the tile's x, y and zoom as query parameters.
 */
public class GoogleTileSource extends OnlineTileSourceBase {

	public GoogleTileSource(String aName, ResourceProxy.string aResourceId,
			int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels,
			String aImageFilenameEnding, String... aBaseUrl) {
		super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels,
				aImageFilenameEnding, aBaseUrl);
	}

	@Override
	public String getTileURLString(MapTile aTile) {
		return getBaseUrl() + "&x=" + aTile.getX() + "&y=" + aTile.getY() + "&z="
				+ aTile.getZoomLevel();
	}
}
