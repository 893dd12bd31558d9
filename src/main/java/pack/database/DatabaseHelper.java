/*
 * Manages the local SQLite database through ORMLite. Six entity tables are created on first open,
 * dropped and recreated whenever the schema version changes, and can be emptied together. Each
 * entity's DAO is looked up on first request and cached in a field until close clears the cache.
 * While the helper is open, every caller of a getter shares that one DAO per table.
 */
package pack.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import pack.page.alerts.Alert;
import pack.page.live_fleet.Car;
import pack.page.pios.Categorie;
import pack.page.pios.POIs;
import pack.page.route_replay.PositionTrajet;
import pack.page.route_replay.TrajetVehicle;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{

	private static final String DATABASE_NAME = "FleetCenter.sqlite";
	/**
	 * Raising this number makes the next open run onUpgrade, which discards all stored rows.
	 */
	private static final int DATABASE_VERSION = 6;
	private Dao<Alert, Integer> alertListDao= null;
	private Dao<Car, Integer> carListDao = null;
	private Dao<TrajetVehicle, Integer> trajetListDao = null;
	private Dao<PositionTrajet, Integer> posTrajetListDao = null;
	private Dao<Categorie, Integer> categorieListDao = null;
	private Dao<POIs, Integer> poisListDao = null;


	public DatabaseHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Creation stops at the first failing table, and the failure is rethrown, so the database
		// is not left at this version with the later tables missing.
		try {
			TableUtils.createTable(connectionSource, Alert.class);
			TableUtils.createTable(connectionSource, Car.class);
			TableUtils.createTable(connectionSource, TrajetVehicle.class);
			TableUtils.createTable(connectionSource, PositionTrajet.class);
			TableUtils.createTable(connectionSource, POIs.class);
			TableUtils.createTable(connectionSource, Categorie.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}catch(Exception ex){
			ex.getMessage();
			throw new RuntimeException(ex);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {

			// The true flag ignores errors, so a table that is absent from the old schema does not
			// stop the upgrade. PositionTrajet is dropped before TrajetVehicle, and all tables are
			// rebuilt afterwards.
			TableUtils.dropTable(connectionSource, PositionTrajet.class, true);
			TableUtils.dropTable(connectionSource, TrajetVehicle.class, true);
			TableUtils.dropTable(connectionSource, Alert.class, true);
			TableUtils.dropTable(connectionSource, Car.class, true);
			TableUtils.dropTable(connectionSource, POIs.class, true);
			TableUtils.dropTable(connectionSource, Categorie.class, true);
			// Recreates the same tables from the current entity classes, so no data survives the
			// upgrade whatever oldVersion and newVersion are.
			onCreate(db);

		} catch (Exception e) {
			Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * Deletes every row but keeps the tables. A failure is only printed, so tables after the
	 * failing one keep their rows and the caller gets no signal.
	 */
	public void CleanTables(){
		try {
			TableUtils.clearTable(getConnectionSource(),POIs.class);
			TableUtils.clearTable(getConnectionSource(),Categorie.class);
			TableUtils.clearTable(getConnectionSource(),PositionTrajet.class);
			TableUtils.clearTable(getConnectionSource(),TrajetVehicle.class);
			TableUtils.clearTable(getConnectionSource(),Car.class);
			TableUtils.clearTable(getConnectionSource(),Alert.class);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cached DAO and looks it up on the first call. If the lookup throws, the error is
	 * printed, null is returned, and the next call tries again. The other five getters work the
	 * same way.
	 */
	public Dao<Alert, Integer> getAlertDao() {
		if (alertListDao == null) {
			try {
				alertListDao = getDao(Alert.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return alertListDao;
	}
	
	public Dao<Car, Integer> getCarDao() {
		if (carListDao == null) {
			try {
				carListDao = getDao(Car.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return carListDao;
	}
	
	
	public Dao<POIs, Integer> getPOIsDao() {
		if (poisListDao == null) {
			try {
				poisListDao = getDao(POIs.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return poisListDao;
	}
	
	public Dao<TrajetVehicle, Integer> getTrajetDao() {
		if (trajetListDao == null) {
			try {
				trajetListDao = getDao(TrajetVehicle.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return trajetListDao;
	}
	
	public Dao<PositionTrajet, Integer> getPosTrajetDao() {
		if (posTrajetListDao == null) {
			try {
				posTrajetListDao = getDao(PositionTrajet.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return posTrajetListDao;
	}
	
	public Dao<Categorie, Integer> getCategorieDao() {
		if (categorieListDao == null) {
			try {
				categorieListDao = getDao(Categorie.class);
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
		}
		return categorieListDao;
	}

	@Override
	public void close() {
		// Clearing the cached DAOs after closing makes each getter look its DAO up again on the
		// next request, instead of returning one fetched before close.
		super.close();
		
		alertListDao = null;
		carListDao = null;
		poisListDao = null;
		trajetListDao = null;
		posTrajetListDao = null;
		categorieListDao = null;

	}

}
