/*
 * Turns server JSON into stored rows for alerts, cars, trips, positions, categories and POIs. Each
 * Load method reads an array under its tag and passes every row to DatabaseManager.instance. Most
 * of them then set JSONParser's finish flag so the parser thread reports success. Dates go through
 * GlobalData.Manager.convertStringToDate. Trips and positions are linked to
 * GlobalData.Manager.actualCar and actualTrajet, which must be set before these methods are
 * called. A JSONException is printed and swallowed. Rows already written stay in place, and the
 * finish flag is left unset.
 */
package pack.helpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import pack.database.DatabaseManager;
import pack.database.TagsDB;
import pack.page.alerts.Alert;
import pack.page.live_fleet.Car;
import pack.page.route_replay.TrajetVehicle;

/**
 * Shared instance that turns wrapped JSON arrays into rows through DatabaseManager.instance. Every
 * Load method reassigns jsonArray.
 */
public class Loader {
	private JSONArray jsonArray = null;

	public static Loader Manager=new Loader();
    
	/**
	 * Returns null for an empty array or a parse failure, and otherwise the list of created alerts
	 * whose type is non-null.
	 */
	public List<Alert> LoadAlerts(JSONObject json){
	        try {
	        	List<Alert> listAlerts=new ArrayList<Alert>();
	        	// The stored alert date is the starting point; it may be null before any alert
	        	// load has saved one.
	        	Date newDateFromServer=SetPreferences.Manager.getAlertDate();
	        	jsonArray = json.getJSONArray(TagsDB.TAG_ALERTS); 
	        	
            	if(jsonArray.length()<=0){
            		return null;
            	}else{
    	            for(int i = 0; i < jsonArray.length(); i++){
	            		JSONObject c = jsonArray.getJSONObject(i);
		                	int key         = c.getInt(TagsDB.TAG_ALERTS_Key);
		                	int keyCar     	= c.getInt(TagsDB.TAG_ALERTS_KeyCar);
		                	String driver = c.getString(TagsDB.TAG_ALERTS_Driver);
		                	Date lastDate =  GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_ALERTS_LastDate));
		                	// The latest of the stored date and the row dates is saved: with stored
		                	// 10:00 and rows at 11:00 then 09:00, 11:00 is saved.
		                	if(newDateFromServer==null){
		                		newDateFromServer=GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_ALERTS_LastDate));
		                	}
		                	// When the two dates are equal, after is false, so the date is
		                	// replaced with the same value.
		                	if(newDateFromServer.after(lastDate)==false){
		                		newDateFromServer=GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_ALERTS_LastDate));
		                	}
		                	// Coordinates are narrowed to float. Near 48 degrees a float step is
		                	// about 0.0000038, so finer digits are rounded away.
		                	GeoPoint pos   = new GeoPoint((Double.valueOf(c.getDouble(TagsDB.TAG_ALERTS_Latitude))).floatValue(),
		                			(Double.valueOf(c.getDouble(TagsDB.TAG_ALERTS_Longitude))).floatValue());
		                	Date startDate = GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_ALERTS_StartDate));
		                	Date endDate   = GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_ALERTS_EndDate));
		                	String desc   = c.getString(TagsDB.TAG_ALERTS_Desc);
		                	// Line breaks are removed from the address before it is stored.
		                	String adresse   = c.getString(TagsDB.TAG_ALERTS_Address).replace("\n", "");
		                	Alert.TypeAlert type = GlobalData.Manager.GetTypeAlertEnum(c.getInt(TagsDB.TAG_ALERTS_AlertType));
		                
		                	Alert newAlertItem = createNewAlertItem(key, keyCar, driver, pos, lastDate, startDate, endDate, desc, adresse, type,false);
		                	// The item is still made by DatabaseManager; this check only decides
		                	// whether it is added to the returned list.
		                	if(newAlertItem!=null && newAlertItem.getType()!=null)
		                		listAlerts.add(newAlertItem);
	            	}
		            	// The date is saved only once the whole array has been read. A failure
		            	// part way through leaves the date and the flag unchanged and returns
		            	// null.
		            	SetPreferences.Manager.setAlertDate(newDateFromServer);
		            	JSONParser.setFinish(true);
	            	}
					return listAlerts;
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
			return null;
	    }

		/**
		 * Forwards to DatabaseManager with every argument unchanged; callers pass isView as false.
		 */
		private Alert createNewAlertItem(int key, int keyCar, String driver,GeoPoint pos, Date lastDate, Date startDate,
	    		Date endDate, String desc, String adresse, Alert.TypeAlert type,boolean isView) {
			 return DatabaseManager.instance.newAlertItem(key, keyCar, driver, pos, lastDate, startDate, endDate, desc, adresse, type,isView);
		}
		/**
		 * Same parsing as LoadAlerts, but only alerts for watched cars are kept. The date is
		 * updated only from kept alerts, so if none pass, the stored date stays.
		 */
		public List<Alert> LoadAlertsByWatch(JSONObject json){
	        try {
	        	List<Alert> listAlerts=new ArrayList<Alert>();
	        	Date newDateFromServer=SetPreferences.Manager.getAlertDate();
	        	jsonArray = json.getJSONArray(TagsDB.TAG_ALERTS); 
			        	
		            // An empty array returns null without touching the stored date or the flag.
		            if(jsonArray.length()<=0){
		            	return null;
		            }else{
	    	            for(int i = 0; i < jsonArray.length(); i++){
	    	            	JSONObject c = jsonArray.getJSONObject(i);
	    		                
	    		                	int key         = c.getInt(TagsDB.TAG_ALERTS_Key);
	    		                	int keyCar     	= c.getInt(TagsDB.TAG_ALERTS_KeyCar);
	    		                	String driver = c.getString(TagsDB.TAG_ALERTS_Driver);
	    		                	Date lastDate =  GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_ALERTS_LastDate));
	    		                	GeoPoint pos   = new GeoPoint((Double.valueOf(c.getDouble(TagsDB.TAG_ALERTS_Latitude))).floatValue(),
	    		                			(Double.valueOf(c.getDouble(TagsDB.TAG_ALERTS_Longitude))).floatValue());
	    		                	Date startDate = GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_ALERTS_StartDate));
	    		                	Date endDate   = GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_ALERTS_EndDate));
	    		                	String desc   = c.getString(TagsDB.TAG_ALERTS_Desc);
	    		                	String adresse   = c.getString(TagsDB.TAG_ALERTS_Address).replace("\n", "");
	    		                	Alert.TypeAlert type = GlobalData.Manager.GetTypeAlertEnum(c.getInt(TagsDB.TAG_ALERTS_AlertType));
	    		               
		    		                Alert newAlertItem = createNewAlertItemByWatch(key, keyCar, driver, pos, lastDate, startDate, endDate, desc, adresse, type,false);
		    		                // A null result means the car is not watched, so that row
		    		                // leaves no trace in the list or the date.
		    		                if(newAlertItem!=null && newAlertItem.getType()!=null){
					                	if(newDateFromServer==null){
					                		newDateFromServer=GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_ALERTS_LastDate));
					                	}
					                	if(newDateFromServer.after(lastDate)==false){
					                		newDateFromServer=GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_ALERTS_LastDate));
					                	}
		    		                	listAlerts.add(newAlertItem);
		    		                }
	    		                	
	    	            	}
	    	            	// Saved even when no row passed the filter; newDateFromServer then
	    	            	// still holds the stored value.
	    	            	SetPreferences.Manager.setAlertDate(newDateFromServer);
		    	            	JSONParser.setFinish(true);
		            	}
						return listAlerts;
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
			return null;
	    }

			private Alert createNewAlertItemByWatch(int key, int keyCar, String driver,GeoPoint pos, Date lastDate, Date startDate,
		    		Date endDate, String desc, String adresse, Alert.TypeAlert type,boolean isView) {
				// Only alerts for cars whose stored row is watched reach newAlertItem. For other
				// cars no alert item is made at all.
				if(DatabaseManager.instance.getCarItemWithId(keyCar).isWatch())
					return DatabaseManager.instance.newAlertItem(key, keyCar, driver, pos, lastDate, startDate, endDate, desc, adresse, type,isView);
				else
					return null;
		}

	/**
	 * Has no empty check, so an empty array still sets the finish flag and the page gets its
	 * success code.
	 */
	public void LoadCars(JSONObject json){
        try {
        	jsonArray = json.getJSONArray(TagsDB.TAG_CARS); 

            for(int i = 0; i < jsonArray.length(); i++){
            	JSONObject c = jsonArray.getJSONObject(i);
                	int key         = c.getInt(TagsDB.TAG_CARS_Key);
                	String nomc     = c.getString(TagsDB.TAG_CARS_NameCar);
                	String code_v   = c.getString(TagsDB.TAG_CARS_Code);
                	String mat      = c.getString(TagsDB.TAG_CARS_Mat);
                	String driver 	= c.getString(TagsDB.TAG_CARS_NameDriver);
                	Date   date 	= GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_CARS_Date));
                	int    speed  = c.getInt(TagsDB.TAG_CARS_Speed);
                	GeoPoint pos   = new GeoPoint((Double.valueOf(c.getDouble(TagsDB.TAG_CARS_Latitude))).floatValue(),
                						(Double.valueOf(c.getDouble(TagsDB.TAG_CARS_Longitude))).floatValue());
                	String adresse  = c.getString(TagsDB.TAG_CARS_Adresse);
                	int    direction  = c.getInt(TagsDB.TAG_CARS_Direction);
                	int    state  = c.getInt(TagsDB.TAG_CARS_State);
                
                	// Each row becomes a new car through DatabaseManager.newCarItem.
                	createNewCarItem(key,nomc,code_v,mat,driver,date,speed,pos,adresse,direction,state);
            }
            JSONParser.setFinish(true);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
    }

		private void createNewCarItem(int key, String nomc, String code_v,String mat, String driver, Date date,int speed, GeoPoint pos, String adresse, int direction,int state) {
			DatabaseManager.instance.newCarItem(key, nomc, code_v, mat, driver, date, speed, pos, adresse, direction, state);
		}

	/**
	 * Same fields as LoadCars, but existing rows are updated instead of created.
	 */
	public void UpdateCars(JSONObject json){
        try {
        	jsonArray = json.getJSONArray(TagsDB.TAG_CARS); 

            for(int i = 0; i < jsonArray.length(); i++){
            	JSONObject c = jsonArray.getJSONObject(i);
                	int key         = c.getInt(TagsDB.TAG_CARS_Key);
                	String nomc     = c.getString(TagsDB.TAG_CARS_NameCar);
                	String code_v   = c.getString(TagsDB.TAG_CARS_Code);
                	String mat      = c.getString(TagsDB.TAG_CARS_Mat);
                	String driver 	= c.getString(TagsDB.TAG_CARS_NameDriver);
                	Date   date 	= GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_CARS_Date));
                	int    speed  = c.getInt(TagsDB.TAG_CARS_Speed);
                	GeoPoint pos   = new GeoPoint((Double.valueOf(c.getDouble(TagsDB.TAG_CARS_Latitude))).floatValue(),
                			(Double.valueOf(c.getDouble(TagsDB.TAG_CARS_Longitude))).floatValue());
                	String adresse  = c.getString(TagsDB.TAG_CARS_Adresse);
                	int    direction  = c.getInt(TagsDB.TAG_CARS_Direction);
                	int    state  	= c.getInt(TagsDB.TAG_CARS_State);
                
                	updateCarItem(key,nomc,code_v,mat,driver,date,speed,pos,adresse,direction,state);
            }
            JSONParser.setFinish(true);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
    }

		/**
		 * Builds a fresh Car from server data and writes it over the stored row by key.
		 */
		private void updateCarItem(int key, String nomc, String code_v,String mat, String driver, Date date, int speed,
				GeoPoint pos, String adresse, 	int direction, int state) {
			Car newCarItem = new Car(key, nomc, code_v, mat, driver, date, speed, pos, adresse, direction,state);

		    // The server data carries no watch state, so it is copied from the stored row. Without
		    // this step a refresh would lose the watched mark. The flag is only ever set to true
		    // here.
		    if(DatabaseManager.instance.getCarItemWithId(key).isWatch())
		    	newCarItem.setWatch(true);
			DatabaseManager.instance.updateCarItem(newCarItem);
	}

	/**
	 * An empty array sends -1 and clears the flag. Otherwise every trip is stored against one car,
	 * and the flag is set after the last trip.
	 */
	public void LoadTrajets(JSONObject json){
        try {
        	jsonArray = json.getJSONArray(TagsDB.TAG_TRAVELS);
	        int length = jsonArray.length();
	        if(length == 0){
	        	ProgressHandler.Manager.sendResponse(-1);
	        	JSONParser.setFinish(false);
	        }else{
	            for(int i = 0; i < length; i++){
	                    // jsonArray.getJSONObject(i) is called once per field, and each call
	                    // returns the same row.
	                    TrajetItem(jsonArray.getJSONObject(i).getInt(TagsDB.TAG_TRAVELS_Key), 
	                    		GlobalData.Manager.convertStringToDate(jsonArray.getJSONObject(i).getString(TagsDB.TAG_TRAVELS_StartDate)), 
	                    		GlobalData.Manager.convertStringToDate(jsonArray.getJSONObject(i).getString(TagsDB.TAG_TRAVELS_EndDate)), 
	                    		jsonArray.getJSONObject(i).getString(TagsDB.TAG_TRAVELS_StartPlace), 
	                    		jsonArray.getJSONObject(i).getString(TagsDB.TAG_TRAVELS_EndPlace),
	                    		DatabaseManager.instance.getCarItemWithId(GlobalData.Manager.actualCar.getId()),
	                    		jsonArray.getJSONObject(i).getInt(TagsDB.TAG_TRAVELS_Mileage),
		                    	jsonArray.getJSONObject(i).getInt(TagsDB.TAG_TRAVELS_Speed),
		                    	jsonArray.getJSONObject(i).getInt(TagsDB.TAG_TRAVELS_SpeedMax)
	                    		);
	            }
	            JSONParser.setFinish(true);
	        }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
    }

	/**
	 * Uses a local array rather than the shared field. Every position is attached to
	 * GlobalData.Manager.actualTrajet.
	 */
	public void LoadPosition(JSONObject json){
        try {
        	JSONArray positions = json.getJSONArray(TagsDB.TAG_TRAVEL_DETAILS);
	
            for(int i = 0; i < positions.length(); i++){
                	JSONObject c = positions.getJSONObject(i);
	                PositionItem(
	                		new GeoPoint((Double.valueOf(c.getDouble(TagsDB.TAG_TRAVEL_DETAILS_Latitude))).floatValue(), (Double.valueOf(c.getDouble(TagsDB.TAG_TRAVEL_DETAILS_Longitude))).floatValue()),
	                		GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_TRAVEL_DETAILS_Date)),
	                		c.getInt(TagsDB.TAG_TRAVEL_DETAILS_Speed),
	                		c.getInt(TagsDB.TAG_TRAVEL_DETAILS_Heading),
	                		GlobalData.Manager.actualTrajet);
	                
	        }
            JSONParser.setFinish(true);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
	}

		/**
		 * Forwards one position to DatabaseManager.newPosTrajetItem with every argument unchanged.
		 */
		private void PositionItem(GeoPoint MyPosition,Date DatePos, int Speed, int Direction,TrajetVehicle actualTrajet) {
	    	 DatabaseManager.instance.newPosTrajetItem(MyPosition, DatePos, Speed, Direction, actualTrajet);
	    }
			/**
			 * Forwards one trip to DatabaseManager.newTrajetItem; the mileage, average speed and
			 * maximum speed arrive as ints.
			 */
			private void TrajetItem(int Key,Date StartDate,Date EndDate,
					String StartPlace,String EndPlace,Car ActualCar,int Distance,int Speed_moy,int Speed_max){
				DatabaseManager.instance.newTrajetItem(Key, StartDate, EndDate, StartPlace, EndPlace, ActualCar, Distance, Speed_moy, Speed_max);
	     }



/***********************************************************   Categories and Pois ****************************************************************/
			
			
		public void LoadCategories(JSONObject json){
	        try {
	        	jsonArray = json.getJSONArray(TagsDB.TAG_CATEGORIE); 
	
	            for(int i = 0; i < jsonArray.length(); i++){
	            	JSONObject c = jsonArray.getJSONObject(i);
		                
	                	int key         = c.getInt(TagsDB.TAG_CATEGORIE_Key);
	                	String description     = c.getString(TagsDB.TAG_CATEGORIE_Description);
	                	String name   = c.getString(TagsDB.TAG_CATEGORIE_Name);
	                	// The parent key is read as a string, so a numeric value in the JSON is
	                	// stored as its text.
	                	String parent      = c.getString(TagsDB.TAG_CATEGORIE_ParentKey);
	                	boolean deleted = c.getBoolean(TagsDB.TAG_CATEGORIE_Deleted);
	                	String icon 	= c.getString(TagsDB.TAG_CATEGORIE_Icon);
	                	Date   date 	= GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_CATEGORIE_Date));
		                
	                	// The icon gets an "r" prefix before it is stored; an icon "12" is stored
	                	// as "r12".
	                	CreateOrReplaceCategory(key,description,name,parent,deleted,"r"+icon,date);
	            }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	    }

		/**
		 * Forwards each row to CreateOrReplaceCategory, which takes rows sent again by the server
		 * as well as new ones.
		 */
		private void CreateOrReplaceCategory(int key, String description,String name, String parent_key, boolean deleted,String icon, Date date) {
			DatabaseManager.instance.CreateOrReplaceCategory(key, description, name, parent_key, deleted, icon, date);
		}

	/**
	 * Each POI is created or replaced by key, and the flag is set after the last row. Any failure,
	 * JSON or other, is printed and swallowed.
	 */
	public void LoadPois(JSONObject json){
        try {
        	jsonArray = json.getJSONArray(TagsDB.TAG_POIs); 

            for(int i = 0; i < jsonArray.length(); i++){
            	JSONObject c = jsonArray.getJSONObject(i);
	                
                	int key         = c.getInt(TagsDB.TAG_POIs_Key);
                	String description     = c.getString(TagsDB.TAG_POIs_Description);
                	String name     = c.getString(TagsDB.TAG_POIs_Name);
                	String parent   = c.getString(TagsDB.TAG_POIs_Parent);
                	boolean deleted = c.getBoolean(TagsDB.TAG_POIs_Deleted);
                	GeoPoint geopoint=new GeoPoint(Double.valueOf(c.getDouble(TagsDB.TAG_POIs_Latitude)).floatValue(),
                								   Double.valueOf(c.getDouble(TagsDB.TAG_POIs_Longitude)).floatValue());
                	String clientCode = c.getString(TagsDB.TAG_POIs_ClientCode);
                	String codeHerms = c.getString(TagsDB.TAG_POIs_CodeHermes);
                	String contact = c.getString(TagsDB.TAG_POIs_Contact);
                	String contactEmail = c.getString(TagsDB.TAG_POIs_ContactEmail);
                	// Start, end and staying times all go through the same date converter, so each
                	// must be in the format it accepts.
                	Date endTime 	= GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_POIs_EndTime));
                	Date startTime 	= GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_POIs_StartTime));
                	Date stayingTime 	= GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_POIs_StayingTime));
                	boolean workNight = c.getBoolean(TagsDB.TAG_POIs_WorkNight);
                	boolean isPublic = c.getBoolean(TagsDB.TAG_POIs_IsPublic);
                	boolean isMaintenanceProvider = c.getBoolean(TagsDB.TAG_POIs_IsMaintenanceProvider);
                	String curbApproach = c.getString(TagsDB.TAG_POIs_CurbApproach);
                	int pointOfInterestType = c.getInt(TagsDB.TAG_POIs_PointOfInteresType);
                	String address = c.getString(TagsDB.TAG_POIs_Address);
                	Date   date 	= GlobalData.Manager.convertStringToDate(c.getString(TagsDB.TAG_POIs_Date));
	                
                	createOrReplacePOI(key,description,name,parent,deleted,geopoint,clientCode,codeHerms,contact,
                			contactEmail,endTime,startTime,stayingTime,workNight,isPublic,isMaintenanceProvider,
                			curbApproach,pointOfInterestType,address,date);
            }
            JSONParser.setFinish(true);
        } catch (JSONException e) {
        	e.printStackTrace();
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

		/**
		 * Forwards every field unchanged to DatabaseManager.createOrReplacePOI.
		 */
		private void createOrReplacePOI(int key, String description, String name,
				String parent, boolean deleted, GeoPoint geopoint,
				String clientCode, String codeHerms, String contact,
				String contactEmail, Date endTime, Date startTime,
				Date stayingTime, boolean workNight, boolean isPublic,
				boolean isMaintenanceProvider, String curbApproach,
				int pointOfInterestType, String address, Date date) {
			DatabaseManager.instance.createOrReplacePOI(key,description,name,parent,deleted,geopoint,clientCode,codeHerms,contact,
                			contactEmail,endTime,startTime,stayingTime,workNight,isPublic,isMaintenanceProvider,
                			curbApproach,pointOfInterestType,address,date);
		}




	
}
