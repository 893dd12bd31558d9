/*
 * Holds one vehicle's latest report as an ORMLite row. The full constructor turns a numeric status
 * code into a state label and clears the heading for parked or inactive codes. Most text getters
 * report null as an empty string. The no-argument constructor fills blank defaults for rows that
 * ORMLite builds. distanceFromMe is set later through its setter, and compareTo reads it, so
 * sorting a list of cars puts the nearer ones first.
 */
package pack.page.live_fleet;

import android.annotation.SuppressLint;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.osmdroid.util.GeoPoint;

/**
 * Vehicle snapshot persisted with ORMLite. Its natural order is by distance from the user, or by
 * date when both distances are 0.
 */
@DatabaseTable
public class Car implements Comparable<Car> {
	
	/**
	 * The vehicle id is the primary key, so each stored car needs a distinct id.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String nameCar;

	@DatabaseField
	private String codeVehicule;
	@DatabaseField
	private String matricule;
	@DatabaseField
	private String nameDriver;
	/**
	 * Stored as a long of epoch milliseconds rather than as text.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date date;
	@DatabaseField
	private int vitesse;
	/**
	 * The GeoPoint is written as a Java-serialized blob rather than as separate columns.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private GeoPoint position;
	@DatabaseField
	private String adresse;
	/**
	 * A value of -1 marks a car that has no heading.
	 */
	@DatabaseField
	private int direction;
	/**
	 * Nothing in this class computes this value; callers set it, and compareTo reads it.
	 */
	@DatabaseField
	private double distanceFromMe;
	@DatabaseField
	private String state;
	@DatabaseField
	private boolean isWatch;
	
	
	public Car(int idVehicule, String immatriculation,
			String codeVehicule, String matricule, String nomChauffeur,
			Date date, int vitesse, GeoPoint position, String adressePoteau,
			int direction, int state) {
		this.id = idVehicule;
		this.nameCar = immatriculation;
		this.codeVehicule = codeVehicule;
		this.matricule = matricule;
		this.nameDriver = nomChauffeur;
		this.date = date;
		this.vitesse = vitesse;
		this.position = position;
		this.adresse = adressePoteau;
		this.direction = direction;
		// Parked and inactive states carry no heading
		switch (state) {
		// For example, code 4 gives state "DisconnectedParking" and forces direction to -1
		// whatever heading was passed, while code 2 keeps the given heading. A code outside 0 to 8
		// leaves state null, and getState then returns an empty string.
		case 0:
			this.state = "Connected";
			break;
		case 1:
			this.state = "Parking";
			this.direction = -1;
			break;
		case 2:
			this.state = "Orange";
			break;
		case 3:
			this.state = "Disconnected";
			break;
		case 4:
			this.state = "DisconnectedParking";
			this.direction = -1;
			break;
		case 5:
			this.state = "OrangeParking";
			this.direction = -1;
			break;
		case 6:
			this.state = "Black";
			this.direction = -1;
			break;
		case 7:
			this.state = "Maintenance";
			this.direction = -1;
			break;
		case 8:
			this.state = "PostMaintenance";
			this.direction = -1;
			break;

		default:
			break;
		}
		isWatch = false;

	}

	/**
	 * ORMLite needs a no-argument constructor to build rows when it reads them. The date and
	 * position stay null until they are set.
	 */
	public Car() {

		nameCar = "";
		codeVehicule = "";
		matricule = "";
		nameDriver = "";
		vitesse = 0;
		adresse = "";
		direction = 0;
		distanceFromMe = 0;
		state = "";
		isWatch = false;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public String getNameCar() {
		if (nameCar != null)
			return nameCar;
		else
			return "";
	}

	public void setNameCar(String nameCar) {
		this.nameCar = nameCar;
	}

	public String getCodeVehicule() {
		// The literal text "null" counts as missing here, as well as a null value. getNameCar and
		// getNameDriver check only for null.
		if ((codeVehicule != null) && (!codeVehicule.equals("null")))
			return codeVehicule;
		else
			return "";
	}

	public void setCodeVehicule(String codeVehicule) {
		this.codeVehicule = codeVehicule;
	}

	public String getMatricule() {
		if ((matricule != null) && (!matricule.equals("null")))
			return matricule;
		else
			return "";
	}

	public void setMatricule(String matricule) {
		this.matricule = matricule;
	}

	public String getNameDriver() {
		if (nameDriver != null)
			return nameDriver;
		else
			return "";
	}

	public void setNameDriver(String nameDriver) {
		this.nameDriver = nameDriver;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getVitesse() {
		return vitesse;
	}

	public void setVitesse(int vitesse) {
		this.vitesse = vitesse;
	}

	public GeoPoint getPosition() {
		return position;
	}

	public void setPosition(GeoPoint position) {
		this.position = position;
	}

	public String getAdresse() {
		// Unlike most other text getters here, this one returns the stored value as is, so it can
		// return null.
		return adresse;
	}

	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	public String getState() {
		if (state != null)
			return state;
		else
			return "";
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public double getDistanceFromMe() {
		return distanceFromMe;
	}

	public void setDistanceFromMe(double distance) {
		this.distanceFromMe = distance;
	}

	public boolean isWatch() {
		return isWatch;
	}

	public void setWatch(boolean isWatch) {
		this.isWatch = isWatch;
	}

	@SuppressLint("UseValueOf")
	@Override
	public int compareTo(Car arg) {
		// When both distances are exactly 0, the dates decide and an earlier date sorts first.
		// Both cars need a non-null date on that path.
		int result = 0;
		Double d1 = new Double(this.getDistanceFromMe());
		Double d2 = new Double(arg.getDistanceFromMe());
		// Sort by distance when known, otherwise by date
		if (d1 != 0 || d2 != 0) {
			try {
				// Example: comparing 1.5 with 0.0 gives a positive result, so the car at 0.0 sorts
				// first. If only one distance is zero, the cars are still compared by distance.
				result = d1.compareTo(d2);
			} catch (Exception e) {
				result = -1;
				e.printStackTrace();
			}
		} else
			result = this.date.compareTo(arg.getDate());
		return result;

	}

}
