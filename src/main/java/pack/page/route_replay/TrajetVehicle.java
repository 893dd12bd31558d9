/*
 * ORMLite-mapped record of one vehicle trip: start and end dates, departure and arrival addresses,
 * the linked Car, mileage, average and maximum speed, and the collection of recorded positions.
 * The second constructor fills every column but leaves the position collection unset; the rest is
 * plain getters and setters.
 */
package pack.page.route_replay;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import pack.page.live_fleet.Car;

@DatabaseTable
public class TrajetVehicle {

	
	/**
	 * Filled by ORMLite from PositionTrajet rows whose foreign field points to this trip.
	 */
	@ForeignCollectionField
	private ForeignCollection<PositionTrajet> positions;
	
	/**
	 * Primary key supplied by the caller, not generated by the database.
	 */
	@DatabaseField(id = true)
	private int id;
	/**
	 * DATE_LONG stores the date as epoch milliseconds in a numeric column.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date dateDeb = null;
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date dateFin = null;

	@DatabaseField
	private String adresseDepart = "";
	@DatabaseField
	private String adresseArrive = "";

    /**
     * foreignAutoRefresh loads the full Car row when a trip is read, not only its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Car mCar;
    
	@DatabaseField
	private int mileAge = 0;
	@DatabaseField
	private int moySpeed = 0;
	@DatabaseField
	private int maxSpeed = 0;

	
	/**
	 * ORMLite needs a no-argument constructor to build instances from query results.
	 */
	public TrajetVehicle() {
	}

	/**
	 * positions is not set here and stays null until ORMLite assigns it.
	 */
	public TrajetVehicle(int id, Date dateDeb, Date dateFin, String adresseDepart, String adresseArrive,
			Car mCar,int mileAge,int moySpeed,int maxSpeed) {

		this.id = id;
		this.dateDeb = dateDeb;
		this.dateFin = dateFin;
		this.adresseDepart = adresseDepart;
		this.adresseArrive = adresseArrive;
		this.setmCar(mCar);
		this.mileAge = mileAge;
		this.moySpeed = moySpeed;
		this.maxSpeed = maxSpeed;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getDateDeb() {
		return dateDeb;
	}

	public void setDateDeb(Date dateDeb) {
		this.dateDeb = dateDeb;
	}

	public String getAdresseDepart() {
		return adresseDepart;
	}

	public void setAdresseDepart(String adresseDepart) {
		this.adresseDepart = adresseDepart;
	}

	public String getAdresseArrive() {
		return adresseArrive;
	}

	public void setAdresseArrive(String adresseArrive) {
		this.adresseArrive = adresseArrive;
	}

	public Date getDateFin() {
		return dateFin;
	}

	public void setDateFin(Date dateFin) {
		this.dateFin = dateFin;
	}

	public ForeignCollection<PositionTrajet> getPositions() {
		return positions;
	}

	public void setPositions(ForeignCollection<PositionTrajet> positions) {
		this.positions = positions;
	}

	public Car getmCar() {
		return mCar;
	}

	public void setmCar(Car mCar) {
		this.mCar = mCar;
	}

	public void setMoySpeed(int moySpeed) {
		this.moySpeed = moySpeed;
	}

	public int getMileAge() {
		return mileAge;
	}

	public void setMileAge(int mileAge) {
		this.mileAge = mileAge;
	}

	public int getMoySpeed() {
		return moySpeed;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public void setMaxSpeed(int maxSpeed) {
		this.maxSpeed = maxSpeed;
	}


	
}
