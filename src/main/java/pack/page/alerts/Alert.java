/*
 * Alert record persisted by ORMLite and tied to one Car. The full constructor resolves the car by
 * id through DatabaseManager. getCar copies this alert's position, description and lastDate onto
 * that car before returning it. Alerts sort by lastDate.
 */
package pack.page.alerts;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.osmdroid.util.GeoPoint;

import pack.database.DatabaseManager;
import pack.page.live_fleet.Car;

@DatabaseTable
public class Alert implements Comparable<Alert> {

	/**
	 * Stored as ordinals (ENUM_INTEGER below), so reordering or inserting constants changes the
	 * meaning of rows already saved.
	 */
	public static enum TypeAlert {
		All, Speed, Idle, GeofenceIn, GeofenceOut, SOS, VisitedPoi,
		Auxiliary, NightTime, LongTime, LongTravel,
		LongDistance, Start, FuelFill, FuelEmpty,
		StartEngine, StopEngine, RapidAcceleration,
		Braking, HarshCornering, GeofenceSpeed, GeofenceStop,
		TrailerHook, TrailerUnHook, ForbiddenTrailerUnhook
	};

	/**
	 * The id is assigned by the caller, not generated by the database.
	 */
	@DatabaseField(id = true)
	private int id;

	/**
	 * foreignAutoRefresh loads the car's columns whenever an alert is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Car mCar;

	/**
	 * GeoPoint is stored as a serialized blob.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private GeoPoint position;

	@DatabaseField
	private String mDescription;

	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	private TypeAlert mType;

	@DatabaseField
	private boolean isConfirm;

	/**
	 * DATE_LONG stores the three dates as epoch milliseconds.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date lastDate;
	
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date startDate;
	
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date endDate;
	
	
	@DatabaseField
	private String adresse;
	
	@DatabaseField
	private String driver;


	public Alert() {
	}

	public Alert(int id, int idCar, String driver, GeoPoint position,
			Date lastDate, Date startDate, Date endDate, 
			String description, String adresse,  TypeAlert type, boolean isConfirm) {
		super();
		this.id = id;
		// The car comes from the database by id; getCar, getTitle and getTitle2 all dereference
		// whatever is stored here.
		this.mCar = DatabaseManager.instance.getCarItemWithId(idCar);
		this.position = position;
		this.mDescription = description;
		this.mType = type;
		this.isConfirm = isConfirm;
		this.lastDate = lastDate;
		this.startDate = startDate;
		this.endDate = endDate;
		this.adresse = adresse;
		this.driver = driver;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public Car getCar() {
		// Changes the held Car itself, writing this alert's position, its description as the car's
		// address, and lastDate.
		mCar.setPosition(position);
		mCar.setAdresse(mDescription);
		mCar.setDate(lastDate);
		return mCar;
	}
	
	public void setCar(int idCar) {
		this.mCar = DatabaseManager.instance.getCarItemWithId(idCar);
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public TypeAlert getType() {
		return mType;
	}

	public void setType(TypeAlert type) {
		this.mType = type;
	}

	public boolean getConfirm() {
		return isConfirm;
	}

	public void setConfirm(boolean isConfirm) {
		this.isConfirm = isConfirm;
	}

	public String getTitle() {
		// Combines the car name and driver name, both taken from the car rather than this alert's
		// driver field.
		return mCar.getNameCar() + " - " + mCar.getNameDriver();
	}
	
	public String getTitle2() {
		return mCar.getNameCar() + " ( " + mCar.getCodeVehicule() + " )";
	}

	public Date getDate() {
		return lastDate;
	}

	public void setDate(Date date) {
		this.lastDate = date;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getAdresse() {
		return adresse;
	}

	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	public GeoPoint getPosition() {
		return position;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setPosition(GeoPoint position) {
		this.position = position;
	}

	@Override
	public int compareTo(Alert another) {
		// Ascending by lastDate; both alerts must have a lastDate set.
		return lastDate.compareTo(another.getDate());
	}
	
}
