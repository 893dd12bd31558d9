/*
 * Reads the offline map info record from a local JSON file using the shared ISO date pattern.
 */
package Slm.BaseMap;

import Slm.BaseMap.Data.MapInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;

public class Utils {
	
	/**
	 * Shared with MapDownloadingView so dates written by one are parsed by the other.
	 */
	public static final String DateIsoFormat = "yyyy-MM-dd'T'HH:mm:ss";
	public static SimpleDateFormat IsoDateFormater = new SimpleDateFormat(
			DateIsoFormat);
	public static double GEOGRAPHY_INT_To_FLOAT_FACT=0.000001;
	//retrieve map info from local file
	public static MapInfo readMapFileInfo( String folder, String fileName)
			throws Exception {

		// A missing file throws before any parsing; CustomMapView treats that as no offline map.
		String json = "";
		File file = new File(folder, fileName);
		BufferedReader br = new BufferedReader(new FileReader(file));
		try {
			String readString = br.readLine();

			while (readString != null) {
				json += readString;
				readString = br.readLine();
			}
		} finally {
			br.close();
		}

		// A fresh Gson with the same date format is built on every call.
		GsonBuilder b = new GsonBuilder();
		b.setDateFormat(Utils.DateIsoFormat);
		Gson mGson = b.create();

		return mGson.fromJson(json, MapInfo.class);

	}

}
