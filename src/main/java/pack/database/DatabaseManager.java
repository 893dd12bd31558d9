/*
 * Wraps the ORMLite DAOs exposed by DatabaseHelper behind one process-wide instance, covering
 * alerts, cars, trips (TrajetVehicle), trip positions, categories and POIs. init must run once
 * with a Context before any caller reads instance, and every method then goes through the single
 * helper built there. Most methods catch SQLException, and often Exception too, print the stack
 * trace and return a fallback instead of throwing: null for lists and lookups, 0 for counts, true
 * for the emptiness checks and nothing for writes. Callers must therefore check results for null.
 * The last-date helpers turn the newest stored row into a URL-encoded timestamp string.
 */
package pack.database;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.osmdroid.util.GeoPoint;

import pack.helpers.GlobalData;
import pack.page.alerts.Alert;
import pack.page.live_fleet.Car;
import pack.page.pios.Categorie;
import pack.page.pios.POIs;
import pack.page.route_replay.PositionTrajet;
import pack.page.route_replay.TrajetVehicle;

public class DatabaseManager {



    /**
     * Set only by init and null until then, so using it before init runs gives a
     * NullPointerException.
     */
    static public DatabaseManager instance;


    /**
     * Built once in the constructor and shared by every query below.
     */
    private DatabaseHelper helper;

    static public void init(Context ctx) {
        // Later calls do nothing, so the helper is always built from the Context of the first
        // call.
        if(null == instance) {
            instance = new DatabaseManager(ctx);
        }
    }

    /**
     * Private, so the only way to get an instance is through init.
     */
    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }


    /**
     * isEmpty starts true, so a failing count also reports an empty table; a read error and a real
     * empty table look the same to the caller.
     */
    public boolean isPoisTableEmpty(){
        boolean isEmpty = true;
        try {
            if(getHelper().getPOIsDao().countOf() == 0){
                isEmpty = true;
            }else {
                isEmpty = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isEmpty;
    }

    /**
     * Same logic as isPoisTableEmpty, applied to categories.
     */
    public boolean isCategoriesTableEmpty(){
        boolean isEmpty = true;
        try {
            if(getHelper().getCategorieDao().countOf() == 0){
                isEmpty = true;
            }else {
                isEmpty = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isEmpty;
    }

    /**
     * No filter or ordering is set on the builder, so this returns every alert; null if the query
     * throws.
     */
    public List<Alert> getAllAlertItems() {
        List<Alert> alertList = null;

        try {
            alertList = getHelper().getAlertDao().queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return alertList;
    }

    /**
     * Builds a since-date from the newest POI. The Date of the row with the greatest Date is
     * formatted by GlobalData.Manager.convertDateToString and then URL-encoded. With an empty
     * table the fixed default is encoded instead, so 2000-01-01T00:00:00 becomes
     * 2000-01-01T00%3A00%3A00. If formatting or encoding throws, the value reached so far is
     * returned, which may still be unencoded.
     */
    public String getPoisLastDate(){
        String lastDate = "2000-01-01T00:00:00";
        try {
            QueryBuilder<POIs, Integer> poisQB = getHelper().getPOIsDao().queryBuilder();
            // selectColumns loads only Date, so the other fields of the returned POIs are left
            // unset; limit(1) with descending order picks the latest row.
            POIs poi = poisQB.selectColumns("Date").orderBy("Date", false).limit(1L).queryForFirst();
            if(poi != null ){
                lastDate = GlobalData.Manager.convertDateToString(poi.getDate());
            }
            lastDate = URLEncoder.encode( lastDate, "utf-8" );
        } catch(Exception e){
            e.printStackTrace();
        }

        return lastDate;
    }

    /**
     * Same steps as getPoisLastDate, run on the category table.
     */
    public String getCategoriesLastDate(){
        String lastDate = "2000-01-01T00:00:00";
        try {
            QueryBuilder<Categorie, Integer> categoriesQB = getHelper().getCategorieDao().queryBuilder();
            Categorie category = categoriesQB.selectColumns("Date").orderBy("Date", false).limit(1L).queryForFirst();
            if(category != null ){
                lastDate = GlobalData.Manager.convertDateToString(category.getDate());
            }
            lastDate = URLEncoder.encode( lastDate, "utf-8" );
        } catch(Exception e){
            e.printStackTrace();
        }

        return lastDate;
    }


    /**
     * Pages alerts newest first by lastDate. limit is the page size and offset the number of rows
     * skipped, so limit 20 with offset 40 gives rows 41 to 60. Returns null if building or running
     * the query throws.
     */
    public List<Alert> getSkipAlertWith(int limit, int offset) {
        List<Alert> alerts = null;
        QueryBuilder<Alert, Integer> queryBuilder = getHelper().getAlertDao().queryBuilder();
        try {

            queryBuilder.orderBy("lastDate", false).limit(limit).offset(offset);
            PreparedQuery<Alert> preparedQuery = queryBuilder.prepare();

            alerts = getHelper().getAlertDao().query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return alerts;
    }

    /**
     * Same paging as getSkipAlertWith, but cars are ordered by their date column, newest first.
     */
    public List<Car> getSkipCarWith(int limit, int offset) {
        List<Car> cars = null;
        QueryBuilder<Car, Integer> queryBuilder = getHelper().getCarDao().queryBuilder();
        try {

            queryBuilder.orderBy("date", false).limit(limit).offset(offset);
            PreparedQuery<Car> preparedQuery = queryBuilder.prepare();

            cars = getHelper().getCarDao().query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return cars;
    }


    /**
     * Counts every alert, confirmed or not. A failure returns 0, the same as an empty table.
     */
    public long getAlertCount() {
        long count = 0;
        try {
            count = getHelper().getAlertDao().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public List<Car> getAllCarItems() {
        List<Car> carList = null;

        try {
            carList = getHelper().getCarDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return carList;
    }

    /**
     * Returns only POIs whose Deleted flag is false, or null on a query failure.
     */
    public List<POIs> getAllPOIsItems() {
        List<POIs> poisList = null;

        try {
            getHelper().getPOIsDao().queryBuilder().where().eq("Deleted", true).query();
            poisList = getHelper().getPOIsDao().queryBuilder().where().eq("Deleted", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return poisList;
    }

    /**
     * All trips with no filter; null on failure.
     */
    public List<TrajetVehicle> getAllTrajets() {
        List<TrajetVehicle> trajetList = null;
        try {
            trajetList = getHelper().getTrajetDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return trajetList;
    }

    public List<PositionTrajet> getAllPosTrajet() {
        List<PositionTrajet> posTrajetList = null;
        try {
            posTrajetList = getHelper().getPosTrajetDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return posTrajetList;
    }

    /**
     * Plain insert with no id check, unlike newAlertItem; any failure is only printed.
     */
    public void addAlertItem(Alert alert) {
        try {
            getHelper().getAlertDao().create(alert);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }




    /**
     * queryForId gives null when no alert has this id, and newAlertItem uses that null to detect a
     * duplicate.
     */
    public Alert getAlertWithId(int alertId) {
        Alert alert = null;

        try {
            alert = getHelper().getAlertDao().queryForId(alertId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return alert;
    }


    public void deleteAlertItem(Alert alert) {
        try {
            getHelper().getAlertDao().delete(alert);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as getCarWithId; newCarItem uses it to test whether an id is taken.
     */
    public Car getCarItemWithId(int carId) {
        Car carItem = null;

        try {
            carItem = getHelper().getCarDao().queryForId(carId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return carItem;
    }

    public void updateAlertItem(Alert alertItem) {
        try {
            getHelper().getAlertDao().update(alertItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the given alert's fields from its stored row, matched by id.
     */
    public void refreshAlertList(Alert alertItem) {
        try {
            getHelper().getAlertDao().refresh(alertItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an alert only when its id is free. It returns null when the id already exists and the
     * new object otherwise, including when create threw and nothing was stored.
     */
    public Alert newAlertItem(int id, int idCar, String driver, GeoPoint position, Date lastDate, Date startDate, Date endDate,
                            String description, String adresse, Alert.TypeAlert type, boolean confirm) {
        Alert alertItem = null;

        if(getAlertWithId(id) != null){
            // duplicate key: nothing is added and null is returned
        }else {
            alertItem = new Alert(id, idCar, driver, position, lastDate, startDate, endDate, description, adresse, type, confirm);
            try {
                getHelper().getAlertDao().create(alertItem);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return alertItem;
    }

    /**
     * Inserts without the id check that newCarItem does.
     */
    public void addCarItem(Car car) {
        try {
            getHelper().getCarDao().create(car);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteCarItem(Car carItem) {
        try {
            getHelper().getCarDao().delete(carItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Car getCarWithId(int carId) {
        Car car = null;

        try {
            car = getHelper().getCarDao().queryForId(carId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return car;
    }

    public void updateCarItem(Car carItem) {
        try {
            getHelper().getCarDao().update(carItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void refreshCarList(Car carItem) {
        try {
            getHelper().getCarDao().refresh(carItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same id check as newAlertItem but returns nothing, so the caller can't tell whether the car
     * was added or skipped because the id exists. An existing car is left unchanged, not updated.
     */
    public void newCarItem(int id, String nameCar, String codeVehicule, String matricule, String nameDriver, Date date, int vitesse,
                         GeoPoint position, String adresse, int direction, int state) {
        Car carItem = null;

        if (getCarItemWithId(id) == null) {
            carItem = new Car(id, nameCar, codeVehicule, matricule, nameDriver, date, vitesse, position, adresse, direction, state);
            try {
                getHelper().getCarDao().create(carItem);

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deletePOIsItem(POIs pois) {
        try {
            getHelper().getPOIsDao().delete(pois);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updatePOIsItem(POIs pois) {
        try {
            getHelper().getPOIsDao().update(pois);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void refreshPOIsList(POIs pois) {
        try {
            getHelper().getPOIsDao().refresh(pois);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addTrajetItem(TrajetVehicle trajet) {
        try {
            getHelper().getTrajetDao().create(trajet);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteTrajetItem(TrajetVehicle trajet) {
        try {
            getHelper().getTrajetDao().delete(trajet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateTrajetItem(TrajetVehicle trajet) {
        try {
            getHelper().getTrajetDao().update(trajet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void refreshTrajetList(TrajetVehicle trajet) {
        try {
            getHelper().getTrajetDao().refresh(trajet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a trip only when getTrajetItemWithId finds no row with this id; an existing trip keeps
     * its stored values.
     */
    public void newTrajetItem(int id, Date dateDeb, Date dateFin, String adresseDepart, String adresseArrive, Car mCar,
                             int mileAge, int moySpeed, int maxSpeed) {
        if (getTrajetItemWithId(id) == null) {
            TrajetVehicle trajet = new TrajetVehicle(id, dateDeb, dateFin, adresseDepart, adresseArrive, mCar, mileAge, moySpeed, maxSpeed);
            try {
                getHelper().getTrajetDao().create(trajet);

            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TrajetVehicle getTrajetItemWithId(int id) {
        TrajetVehicle trajetItem = null;

        try {
            trajetItem = getHelper().getTrajetDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return trajetItem;
    }

    public void addPosTrajetItem(PositionTrajet pos) {
        try {
            getHelper().getPosTrajetDao().create(pos);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deletePosTrajetItem(PositionTrajet pos) {
        try {
            getHelper().getPosTrajetDao().delete(pos);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updatePosTrajetItem(PositionTrajet pos) {
        try {
            getHelper().getPosTrajetDao().update(pos);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void refreshPosTrajetList(PositionTrajet pos) {
        try {
            getHelper().getPosTrajetDao().refresh(pos);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * No id check: every call inserts a new position linked to the given trip.
     */
    public void newPosTrajetItem(GeoPoint position, Date datePos, int vitesse, int direction, TrajetVehicle trajet) {
        PositionTrajet pos = new PositionTrajet(position, datePos, vitesse, direction, trajet);
        try {
            getHelper().getPosTrajetDao().create(pos);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters on the mCar_id foreign-key column, meaning trips whose mCar has id idVec; null on
     * failure.
     */
    public List<TrajetVehicle> getTrajetsByIdCar(int idVec) {
        List<TrajetVehicle> trajet = null;
        QueryBuilder<TrajetVehicle, Integer> queryBuilder = getHelper().getTrajetDao().queryBuilder();
        try {

            queryBuilder.where().eq("mCar_id", idVec);
            PreparedQuery<TrajetVehicle> preparedQuery = queryBuilder.prepare();

            trajet = getHelper().getTrajetDao().query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trajet;
    }

    /**
     * Finds a car's trips whose dateDeb lies between startDate and 23:59:59 of
     * GlobalData.Manager.actualDate, with both ends included by BETWEEN. For example, a startDate
     * of 08:00 on the same day as actualDate matches trips starting from 08:00 up to 23:59:59 of
     * that day.
     */
    public List<TrajetVehicle> CheckTrajetByDate(int idCar, Date startDate) {
        // end of the current day
        Date endDate = (Date) GlobalData.Manager.actualDate.clone();
        // Works on a clone so the shared actualDate is not moved. These deprecated setters use the
        // device's local time zone.
        endDate.setHours(23);
        endDate.setMinutes(59);
        endDate.setSeconds(59);
        List<TrajetVehicle> trajet = null;
        QueryBuilder<TrajetVehicle, Integer> queryBuilder = getHelper().getTrajetDao().queryBuilder();
        try {

            queryBuilder.where().eq("mCar_id", idCar).and().between("dateDeb", startDate, endDate);
            PreparedQuery<TrajetVehicle> preparedQuery = queryBuilder.prepare();

            trajet = getHelper().getTrajetDao().query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trajet;
    }

    /**
     * True when the trip already holds at least one position, false for an empty collection.
     */
    public boolean CheckTrajetPositionByDate(TrajetVehicle trajet) {
        if (trajet.getPositions().size() == 0) {
            return false;
        }
        return true;
    }


    /**
     * Unconfirmed alerts only (isConfirm false), in no set order.
     */
    public List<Alert> getOnlyNotConfirmedAlert() {
        List<Alert> alerts = null;
        QueryBuilder<Alert, Integer> queryBuilder = getHelper().getAlertDao().queryBuilder();

        try {

            queryBuilder.where().eq("isConfirm", false);
            PreparedQuery<Alert> preparedQuery = queryBuilder.prepare();
            alerts = getHelper().getAlertDao().query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alerts;
    }


    /**
     * TableUtils.clearTable deletes every row of the table mapped to type but keeps the table.
     * type must be a class known to the helper's connection source.
     */
    public void deleteAll(Class<?> type) {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), type);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate inserts when no row has this id and updates the existing row otherwise, so
     * syncing the same id again overwrites instead of duplicating.
     */
    public void CreateOrReplaceCategory(int id, String description, String name, String parent, boolean deleted, String icon, Date date) {
        Categorie cat = new Categorie(id, description, name, parent, deleted, icon, date);
        try {
            getHelper().getCategorieDao().createOrUpdate(cat);

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Categorie getCatWithId(int id) {
        Categorie cat = null;
        try {
            cat = getHelper().getCategorieDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cat;
    }

    //Categorie
    public List<Categorie> getAllCatItems() {
        List<Categorie> list = null;
        try {
            list = getHelper().getCategorieDao().queryBuilder().where().eq("deleted", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Categorie> getCategories() {
        List<Categorie> cats = null;
        QueryBuilder<Categorie, Integer> queryBuilder = getHelper().getCategorieDao().queryBuilder();
        try {

            // Top-level categories: rows with no parent_id that are not marked Deleted.
            queryBuilder.where().isNull("parent_id").and().eq("Deleted", false);
            PreparedQuery<Categorie> preparedQuery = queryBuilder.prepare();

            cats = getHelper().getCategorieDao().query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cats;
    }

    /**
     * Upsert by id, as in CreateOrReplaceCategory. It returns the built object even when storing
     * it threw.
     */
    public POIs createOrReplacePOI(int id, String description, String name, String parent, boolean deleted, GeoPoint position,
                                   String clientCode, String codeHerms, String contact, String contactEmail, Date endTime, Date startTime, Date stayingTime,
                                   boolean workNight, boolean isPublic, boolean isMaintenanceProvider, String curbApproach, int pointOfInteresType, String address, Date date) {
        POIs poi = new POIs(id, description, name, parent, deleted, position, clientCode, codeHerms, contact, contactEmail, endTime, startTime,
                stayingTime, workNight, isPublic, isMaintenanceProvider, curbApproach, pointOfInteresType, address, date);
        try {
            getHelper().getPOIsDao().createOrUpdate(poi);

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return poi;

    }

    public POIs getPOIWithId(int id) {
        POIs poi = null;
        try {
            poi = getHelper().getPOIsDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return poi;
    }

    public long getCarsCount() {
        long count = 0;
        try {
            count = getHelper().getCarDao().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the row with the greatest id, or null when the table is empty or the query fails.
     */
    public POIs getlastElementPOI() {
        POIs poi = null;
        QueryBuilder<POIs, Integer> queryBuilder = getHelper().getPOIsDao().queryBuilder();
        try {
            queryBuilder.orderBy("id", false);
            PreparedQuery<POIs> preparedQuery = queryBuilder.prepare();

            poi = getHelper().getPOIsDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return poi;
    }


    /**
     * Same as getlastElementPOI, for categories.
     */
    public Categorie getlastElementCat() {

        Categorie cat = null;
        QueryBuilder<Categorie, Integer> queryBuilder = getHelper().getCategorieDao().queryBuilder();
        try {
            queryBuilder.orderBy("id", false);
            PreparedQuery<Categorie> preparedQuery = queryBuilder.prepare();

            cat = getHelper().getCategorieDao().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cat;

    }

    /**
     * Counts unconfirmed alerts in SQL instead of loading them; 0 on failure.
     */
    public long getCountAlertNotChecked() {
        long count = 0;
        QueryBuilder<Alert, Integer> queryBuilder = getHelper().getAlertDao().queryBuilder();

        try {
            // setCountOf makes the prepared statement a COUNT query, which countOf(preparedQuery)
            // needs in order to read a number.
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("isConfirm", false);
            PreparedQuery<Alert> preparedQuery = queryBuilder.prepare();
            count = getHelper().getAlertDao().countOf(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Hands all clearing to the helper's CleanTables.
     */
    public void CleanDataBase(){
        getHelper().CleanTables();
    }

}
