/*
 * Fetches fleet data over HTTP and hands it to Loader.Manager for storage, then tells the waiting
 * page how it went by sending an integer code to ProgressHandler.Manager. getDataFromUrl does this
 * on a background thread and picks the request and loader from the class it is given. ReLoadPois
 * does it on the caller's thread, first for categories and then for POIs. Bare JSON arrays are
 * wrapped in a one-key object so Loader can read them by tag. The static isFinish flag is shared
 * with Loader: a Loader method sets it after a full pass, and the thread here reads it and clears
 * it before sending a success code.
 */
package pack.helpers;

import android.util.Log;

import velneria.com.pack.ServicesLinks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import pack.activities.MainActivity;
import pack.controls.HttpPostGet;
import pack.database.DatabaseManager;
import pack.database.TagsDB;
import pack.page.alerts.Alert;
import pack.page.live_fleet.Car;
import pack.page.route_replay.PageHistoryActivity;
import pack.page.route_replay.PageRouteReplayActivity;

public class JSONParser{
	/**
	 * Holds the most recent text built or received; the background thread writes it as well as
	 * ReLoadPois.
	 */
	private String json="";
	/**
	 * Static, so every parser instance and Loader see one flag; it is not tied to any one request.
	 */
	private static boolean isFinish=false;
	/**
	 * Only the most recently started thread is kept, so stopThread reaches that one alone.
	 */
	private static Thread thread;
	/**
	 * Set just before the thread starts and read inside it to choose the branch; a second call on
	 * the same instance replaces it.
	 */
	private Class<?> whichClass;
	
	public JSONParser() {
		// Creating a parser clears any flag left over from an earlier load.
		JSONParser.setFinish(false);
	}
	
	public boolean isFinish() {return isFinish;}
	public static void setFinish(boolean isFinish) {JSONParser.isFinish = isFinish;}
	
	public void ReLoadPois() throws Exception{
		String lastDate="";
		// With stored categories, the last stored date is sent as the id query parameter; with an
		// empty table no parameter is added.
		if(DatabaseManager.instance.isCategoriesTableEmpty()==false)
			lastDate="?id="+ DatabaseManager.instance.getCategoriesLastDate();
		String response = HttpPostGet.Get(ServicesLinks.FleetCenterCategories+lastDate);
		// An empty body or "[]" skips the load, so Loader is never handed an empty array here.
		if(response!="" && !response.equals("[]")){
			json = "{\"" + TagsDB.TAG_CATEGORIE
			        + "\":"+response +"}";
		// A JSONException from this constructor is not caught here and leaves the method, so the
		// POI request below is not made.
		Loader.Manager.LoadCategories(new JSONObject(json));
		}
		
		lastDate="";
		if(DatabaseManager.instance.isPoisTableEmpty()==false)
			lastDate="?id="+ DatabaseManager.instance.getPoisLastDate();
		response = HttpPostGet.Get(ServicesLinks.FleetCenterPois+lastDate);
		if(response!="" && !response.equals("[]")){
		    json = "{\"" + TagsDB.TAG_POIs
		    + "\":"+response +"}";
		Loader.Manager.LoadPois(new JSONObject(json));
		}
	}
	
	/**
	 * Returns at once; the result only arrives as a ProgressHandler code sent from the thread.
	 */
	public void getDataFromUrl(String url,Class<?> whichclass) {
		this.whichClass=whichclass;
		thread=new Thread(){
			public void run() {
				try {
					if(whichClass==MainActivity.class){
						// This branch sends a POST with no body and parses the reply as an object
						// with no wrapping, so the server text must already be an object keyed by
						// the travels tag.
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url);
		 
						HttpResponse httpResponse = httpClient.execute(httpPost);
						HttpEntity httpEntity = httpResponse.getEntity();
						InputStream is = httpEntity.getContent();
					
						try{
							BufferedReader reader = new BufferedReader(new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								// readLine removes the line breaks, so the lines are joined with
								// nothing between them before parsing.
								sb.append(line);
							}
							json = sb.toString();
						}catch(Exception e){
							Log.e("Buffer Error", "Error converting result "+e.toString());
							throw e;
						}finally{
							is.close();
						}
						// parsing string file
						
						Loader.Manager.LoadTrajets(new JSONObject(json));
					}else{
						// Codes sent by the branches below: cars 0, route replay 1 (or -1 on
						// "[]"), history 2, alerts 3; an empty body gives -3 for alerts and -2
						// otherwise.
						String response = HttpPostGet.Get(url);
						if(response != ""){
							if(whichClass==Car.class){
								if (!response.equals("[]")){
									json = "{\"" + TagsDB.TAG_CARS
								            + "\":"+response +"}";
									Loader.Manager.LoadCars(new JSONObject(json));
								}else{
									// An empty list counts as finished, so the page still gets its
									// success code with nothing loaded.
									isFinish = true;
								}
								if(isFinish){
									isFinish=false;
									ProgressHandler.Manager.sendResponse(0);
								}
							}
							if(whichClass==PageRouteReplayActivity.class){
								if (!response.equals("[]")){
									json = "{\"" + TagsDB.TAG_TRAVELS
								            + "\":"+response +"}";
									Loader.Manager.LoadTrajets(new JSONObject(json));
								}else{
									ProgressHandler.Manager.sendResponse(-1);
								}
								if(isFinish){
									isFinish=false;
									ProgressHandler.Manager.sendResponse(1);
								}
							}
							if(whichClass==PageHistoryActivity.class){
								if (!response.equals("[]")){
									json = "{\"" + TagsDB.TAG_TRAVEL_DETAILS
								            + "\":"+response +"}";
									Loader.Manager.LoadPosition(new JSONObject(json));
								}else{
									isFinish = true;
								}
								if(isFinish){
									isFinish=false;
									ProgressHandler.Manager.sendResponse(2);
								}
							}
							if(whichClass==Alert.class){
								if (!response.equals("[]")){
									json = "{\"" + TagsDB.TAG_ALERTS
								            + "\":"+response +"}";
									Loader.Manager.LoadAlerts(new JSONObject(json));
								}else{
									isFinish = true;
								}
								if(isFinish){
									isFinish=false;
									ProgressHandler.Manager.sendResponse(3);
								}
							}
						}else{
							if(whichClass==Alert.class)
								ProgressHandler.Manager.sendResponse(-3);
							else
								ProgressHandler.Manager.sendResponse(-2);
						}
					}
					
					this.interrupt();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// Each failure answers as an empty body does, so the page waiting for a code is told.
					ProgressHandler.Manager.sendResponse(whichClass==Alert.class ? -3 : -2);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					ProgressHandler.Manager.sendResponse(whichClass==Alert.class ? -3 : -2);
				} catch (IOException e) {
					e.printStackTrace();
					ProgressHandler.Manager.sendResponse(whichClass==Alert.class ? -3 : -2);
				} catch (JSONException e) {
					Log.e("JSON Parser", "Error parsing data " + e.toString());
					ProgressHandler.Manager.sendResponse(whichClass==Alert.class ? -3 : -2);
				}
			}
		};
		thread.start();
	}
	
	public static void stopThread() {
		if(thread!=null){
			thread.interrupt();
		}
	}

}
