package Slm.BaseMap;

import Slm.BaseMap.Data.MapInfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MapDownloadingView {
	MapInfo currentMapInfo;
	String msgE;
	MapInfo remoteMapInfo;
	private boolean succes = false;
	private boolean containUpdate = false;
	Context mContext;
	private ProgressDialog mProgressDialog;
	Gson mGson;

	public MapDownloadingView(Context context) {
		this.mContext = context;
		// The date format must match the info JSON, which stores dates like 2001-01-01T00:00:00.
		mGson = new GsonBuilder().setDateFormat(Utils.DateIsoFormat).create();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("Please Wait...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		DownloadFileAsync downloadFileAsync = new DownloadFileAsync();

		downloadFileAsync.execute("");

	}

	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl) {
			publishProgress("" + 0);
			try {
				// Runs first so readMapFileInfo below always has a local file to parse.
				checkMapInfoFile();
				String jsonStr = getHttpResponseAsString(MapConfig.map_info_url);
				remoteMapInfo = mGson.fromJson(jsonStr, MapInfo.class);
				currentMapInfo = readMapFileInfo(MapConfig.VectorMapBasePath,
						MapConfig.OfflineMapFileInfo);

				checkMap();
				checkStyle();
				succes = true;
			} catch (Exception e) {
				e.printStackTrace();

				succes = false;
			}
			return null;
		}

		void checkMap() throws Exception {
			String vectorFile = MapConfig.VectorMapBasePath
					+ MapConfig.VectorFileName;

			// Local and remote timestamps are compared in milliseconds. A newer remote map, a
			// different size or a missing file triggers the download. The info file is updated
			// only after the download returns, so a failure keeps the old record and the next run
			// retries.
			if ((currentMapInfo.Map.getTime() < remoteMapInfo.Map.getTime())
					|| (currentMapInfo.VectorMapSize != remoteMapInfo.VectorMapSize)
					|| !(new File(vectorFile)).exists()) {
				containUpdate = true;

				downloadFile(MapConfig.map_vector_url, MapConfig.VectorMapBasePath+ MapConfig.VectorFileName);
				// update downloadedMapInfo
				currentMapInfo.Map = remoteMapInfo.Map;
				currentMapInfo.VectorMapSize = remoteMapInfo.VectorMapSize;
				writeMapInfoFile(currentMapInfo);
			}
		}

		void checkStyle() throws Exception {
			String styleFile = MapConfig.MapStyleBasePath + MapConfig.StyleFileName;
			// The style bundle is the assets zip unpacked into the style folder, followed by
			// style.xml fetched from map_style_url with the local style path as the folder
			// parameter. Only its date is recorded.
			if ((currentMapInfo.Style.getTime() < remoteMapInfo.Style.getTime())
					|| (!(new File(styleFile)).exists())) {
				containUpdate = true;

				downloadFile(MapConfig.map_assets_url, MapConfig.MapStyleBasePath+ MapConfig.AssetsFileName);
				Decompress d = new Decompress(MapConfig.MapStyleBasePath
						+ MapConfig.AssetsFileName, MapConfig.MapStyleBasePath);
				d.unzip();
				String styleUrl = String.format(MapConfig.map_style_url,
						MapConfig.MapStyleBasePath);
				downloadFile(styleUrl, MapConfig.MapStyleBasePath+ MapConfig.StyleFileName);
				// update downloadedMapInfo
				currentMapInfo.Style = remoteMapInfo.Style;
				writeMapInfoFile(currentMapInfo);
			}
		}

		/**
		 * Seeds a record with an early map date and size 0, so on a first run checkMap sees a
		 * mismatch and downloads the map whenever the server reports a nonzero size.
		 */
		void checkMapInfoFile() throws Exception {
			String path = MapConfig.VectorMapBasePath+ MapConfig.OfflineMapFileInfo;
			File f = new File(path);
			if (!f.exists())
				writeData(MapConfig.VectorMapBasePath, MapConfig.OfflineMapFileInfo, "{\"Map\":\"2001-01-01T00:00:00\",\"Style\":\"2013-05-01T00:00:00\", \"VectorMapSize\":\"0\"}");

		}

		/**
		 * Overwrites the file; the writer is closed even when writing fails.
		 */
		public void writeData(String folder, String fileName, String data)
				throws Exception {

			FileOutputStream fOut = new FileOutputStream(new File(folder,
					fileName));
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			try {
				osw.write(data);
				osw.flush();
			} finally {
				osw.close();
			}

		}

		/**
		 * Requests gzip and no caching. When the response declares gzip, the content is wrapped in
		 * a GZIPInputStream with unknown length (-1) before being read as a string.
		 */
		String getHttpResponseAsString(String url)
				throws ClientProtocolException, IOException {
			HttpParams httpParameters = new BasicHttpParams();
			DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParameters);
			HttpGet mHttpGet = new HttpGet(url);
			mHttpGet.setHeader("Accept-Encoding", "gzip");
			mHttpGet.setHeader("Cache-Control", "no-cache");
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			HttpEntity entity = mHttpResponse.getEntity();
			// a server that honours the gzip asked for answers compressed
			if (entity.getContentEncoding() != null
					&& "gzip".equalsIgnoreCase(entity.getContentEncoding().getValue())) {
				InputStreamEntity unzipped = new InputStreamEntity(new GZIPInputStream(entity.getContent()), -1);
				unzipped.setContentType(entity.getContentType());
				entity = unzipped;
			}
			return EntityUtils.toString(entity);
		}
		
		void writeMapInfoFile(MapInfo mapInfo) throws Exception {
			String path = MapConfig.VectorMapBasePath+ MapConfig.OfflineMapFileInfo;
			File f = new File(path);
			writeData(MapConfig.VectorMapBasePath, MapConfig.OfflineMapFileInfo,
					mGson.toJson(mapInfo));
		}

		/**
		 * Joins lines without separators, which is harmless for a single JSON object; a missing
		 * file throws.
		 */
		MapInfo readMapFileInfo(String folder, String fileName)
				throws Exception {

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
			return mGson.fromJson(json, MapInfo.class);
		}

		/**
		 * Streams into filePath plus .tmp and renames it over the target after the loop. Progress
		 * is bytes read times 100 over the reported length, so 512 of 2048 bytes publishes 25. On
		 * failure, both streams are closed and the exception is rethrown so doInBackground stops.
		 */
		void downloadFile(String fileUrl, String filePath) throws Exception {
			InputStream input = null;
			OutputStream output = null;
			try {
				publishProgress("" + 0);
				String tempPath = filePath + ".tmp";
				URL url = new URL(fileUrl);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();

				// input stream to read file - with 8k buffer
				input = new BufferedInputStream(url.openStream());

				// Output stream to write file
				output = new FileOutputStream(tempPath);

				byte data[] = new byte[1024];

				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					// writing data to file
					output.write(data, 0, count);
				}

				File from = new File(tempPath);
				File to = new File(filePath);
				from.renameTo(to);

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

				succes = true;
			} catch (Exception e) {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
				throw e;
			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			// A successful run that downloaded something shows no toast; only a failure or the
			// absence of updates is reported.
			mProgressDialog.dismiss();

			if (!succes)
				Toast.makeText(mContext, "server connection error ",
						Toast.LENGTH_LONG).show();
			else if (!containUpdate)
				Toast.makeText(mContext, "no update available ",
						Toast.LENGTH_LONG).show();

		}
	}
}
