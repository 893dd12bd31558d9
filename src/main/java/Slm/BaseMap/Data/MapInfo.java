/*
 * Plain holder for the map and style dates and the vector map's size.
 */
package Slm.BaseMap.Data;

import java.util.Date;

/**
 * Dates and size of the offline map pack, as in the server's map info and the local info file.
 */
public class MapInfo {
	public Date Map;
	public Date Style;
	public long VectorMapSize;
}
