/*
 * Holds the service URLs as static strings built from one base URL. init must run before any
 * getter or URL field is read, since every one of them except login_url stays null until then.
 */
package velneria.com.pack;

public class ServicesLinks {
    public static String baseLink;
    public static String Vehicles;
    public static String Travels;
    public static String TravelDetails;
    public static String Alerts;
    public static String FleetCenterCategories;
    public static String FleetCenterPois;

    public static String login_url = "https://sm.example/FleetCenterLogin/Api/UserLogin";

    public static String getLinkTravels(int keyCar, String date) {
        // Travels has a %d and a %s slot, so key 12 and date d give baseUrl +
        // /travels?Key=12&startdate=d.
        return String.format(Travels, keyCar, date);
    }

    public static String getLinkAlerts(int type, String date) {

        return String.format(Alerts, type, date);
    }

    public static void init(String baseUrl) {
        ServicesLinks.baseLink = baseUrl;
        Vehicles = baseUrl + "/transports";
        Travels = baseUrl + "/travels?Key=%d&startdate=%s";
        TravelDetails = baseUrl + "/traveldetails/";
        Alerts = baseUrl + "/alerts?type=%d&date=%s";
        FleetCenterCategories =baseUrl + "/FleetCenterCategories";
        FleetCenterPois =baseUrl + "/FleetCenterPois";
    }
}
