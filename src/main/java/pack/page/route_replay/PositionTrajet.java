/*
 * Each row stores a GeoPoint serialized as a blob, the time as a long of milliseconds, integer
 * speed and direction, and the foreign id of its TrajetVehicle. ORMLite uses the empty constructor
 * to build rows read back. The other constructor fills every column except id, which the database
 * generates on insert.
 */
package pack.page.route_replay;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.osmdroid.util.GeoPoint;

/**
 * ORMLite table of one recorded position of a trip: where, when, speed and heading.
 */
@DatabaseTable
public class PositionTrajet {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private GeoPoint position;

	@DatabaseField(dataType = DataType.DATE_LONG)
	private Date datePos;

	@DatabaseField
	private int vitesse;

	@DatabaseField
	private int direction;

	/**
	 * The trip whose ForeignCollectionField "positions" collects this row.
	 */
	@DatabaseField(foreign = true)
	private TrajetVehicle trajet;

	public PositionTrajet() {
	}

	public PositionTrajet(GeoPoint position, Date datePos, int vitesse, int direction, TrajetVehicle trajet) {
		this.position = position;
		this.datePos = datePos;
		this.vitesse = vitesse;
		this.direction = direction;
		this.trajet = trajet;
	}

	public GeoPoint getPosition() {
		return position;
	}

	public Date getDatePos() {
		return datePos;
	}

	public int getVitesse() {
		return vitesse;
	}

	public int getDirection() {
		return direction;
	}
}
