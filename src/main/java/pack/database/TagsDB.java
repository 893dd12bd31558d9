/*
 * Collects the string tags for six record kinds: cars, travels, travel details, alerts, categories
 * and POIs. Each group has one tag naming the record kind, such as Transports or Travels, plus one
 * tag per field. Several values are shared across groups, so the same string, e.g. Key, Date,
 * Speed, Latitude or Description, stands for a field of different records. The fields are static
 * but not final, so any code can reassign them.
 */
package pack.database;

public class TagsDB {

    /*########################  Cars  ########################*/
    static public String TAG_CARS = "Transports";
    /**
     * Key tag for a car record. Travels, alerts, categories and POIs use this same string.
     */
    static public String TAG_CARS_Key = "Key";
    static public String TAG_CARS_NameCar = "Model";
    static public String TAG_CARS_Code = "Code";
    static public String TAG_CARS_Mat = "Registration";
    static public String TAG_CARS_NameDriver = "Driver";
    static public String TAG_CARS_Date = "Date";
    static public String TAG_CARS_Speed = "Speed";
    static public String TAG_CARS_Latitude = "Latitude";
    static public String TAG_CARS_Longitude = "Longitude";
    /**
     * The constant names and the tag values differ here: the address is tagged Place and the
     * direction is tagged Heading.
     */
    static public String TAG_CARS_Adresse = "Place";
    static public String TAG_CARS_Direction = "Heading";
    static public String TAG_CARS_State = "Status";


    /*########################  Travels  ########################*/
    static public String TAG_TRAVELS = "Travels";
    static public String TAG_TRAVELS_Key = "Key";
    static public String TAG_TRAVELS_StartDate = "StartDate";
    static public String TAG_TRAVELS_EndDate = "EndDate";
    static public String TAG_TRAVELS_StartPlace = "StartPlace";
    static public String TAG_TRAVELS_EndPlace = "EndPlace";
    static public String TAG_TRAVELS_Mileage = "Mileage";
    static public String TAG_TRAVELS_Speed = "Speed";
    static public String TAG_TRAVELS_SpeedMax = "SpeedMax";
    /*#########################  Travels Details  ########################*/
    static public String TAG_TRAVEL_DETAILS = "TravelDetails";
    /**
     * Travel details have no key tag of their own. Their direction uses Heading, the same value as
     * the car direction tag.
     */
    static public String TAG_TRAVEL_DETAILS_Date = "Date";
    static public String TAG_TRAVEL_DETAILS_Latitude = "Latitude";
    static public String TAG_TRAVEL_DETAILS_Longitude = "Longitude";
    static public String TAG_TRAVEL_DETAILS_Heading = "Heading";
    static public String TAG_TRAVEL_DETAILS_Speed = "Speed";


    /*########################  Alerts  ########################*/
    static public String TAG_ALERTS = "Alerts";
    static public String TAG_ALERTS_Key = "Key";
    /**
     * The alert's car reference is tagged TransportKey, while the car group itself is tagged
     * Transports.
     */
    static public String TAG_ALERTS_KeyCar = "TransportKey";
    static public String TAG_ALERTS_Driver = "Driver";
    static public String TAG_ALERTS_StartDate = "StartDate";
    static public String TAG_ALERTS_EndDate = "EndDate";
    static public String TAG_ALERTS_Latitude = "Latitude";
    static public String TAG_ALERTS_Longitude = "Longitude";
    static public String TAG_ALERTS_Desc = "Description";
    static public String TAG_ALERTS_Address = "Address";
    static public String TAG_ALERTS_LastDate = "LastDate";
    static public String TAG_ALERTS_AlertType  = "AlertType";


    /*########################  Categories  ######################## */
    static public String TAG_CATEGORIE = "Categorie";
    static public String TAG_CATEGORIE_Key = "Key";
    static public String TAG_CATEGORIE_Description = "Description";
    static public String TAG_CATEGORIE_Name = "Name";
    /**
     * The link to a parent category is tagged ParentKey.
     */
    static public String TAG_CATEGORIE_ParentKey = "ParentKey";
    static public String TAG_CATEGORIE_Deleted = "Deleted";
    static public String TAG_CATEGORIE_Icon = "Icon";
    static public String TAG_CATEGORIE_Date = "Date";



        /*########################  POIs  ######################## */
    static public String TAG_POIs = "POIs";
    static public String TAG_POIs_Key = "Key";
    static public String TAG_POIs_Description = "Description";
    static public String TAG_POIs_Name = "Name";
    /**
     * A POI's parent is tagged Category, not Parent as the constant's name reads.
     */
    static public String TAG_POIs_Parent = "Category";
    static public String TAG_POIs_Deleted = "Deleted";
    static public String TAG_POIs_Latitude = "Latitude";
    static public String TAG_POIs_Longitude = "Longitude";
    static public String TAG_POIs_ClientCode = "ClientCode";
    static public String TAG_POIs_CodeHermes = "CodeHermes";
    static public String TAG_POIs_Contact = "Contact";
    static public String TAG_POIs_ContactEmail = "ContactEmail";
    static public String TAG_POIs_EndTime = "EndTime";
    static public String TAG_POIs_StartTime = "StartTime";
    static public String TAG_POIs_StayingTime = "StayingTime";
    static public String TAG_POIs_WorkNight = "WorkNight";
    static public String TAG_POIs_IsPublic =  "IsPublic";
    static public String TAG_POIs_IsMaintenanceProvider = "IsMaintenanceProvider";
    static public String TAG_POIs_CurbApproach = "CurbApproach";
    static public String TAG_POIs_PointOfInteresType = "PointOfInteresType";
    static public String TAG_POIs_Address = "Address";
    static public String TAG_POIs_Date = "Date";

}
