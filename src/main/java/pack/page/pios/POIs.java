/*
 * Persisted point of interest with contact details, a time window, flags, a type code, an address
 * and a map position, stored by ORMLite as a table. Like Categorie it links to a parent Categorie
 * through a foreign field, which is what the pois foreign collection of Categorie gathers. The
 * full constructor copies every argument and looks up the parent through DatabaseManager.instance;
 * the no-argument constructor is for ORMLite. Everything else is plain getters and setters.
 */
package pack.page.pios;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.osmdroid.util.GeoPoint;

import pack.database.DatabaseManager;

/**
 * cette classe contient les données concernant un POI
 *
 * 
 */
@DatabaseTable
public class POIs extends ACatPOI {
	@DatabaseField(id = true) protected int id ;
	@DatabaseField private String clientCode;
	@DatabaseField private String codeHerms ;
	@DatabaseField private String contact ;
	@DatabaseField private String contactEmail ;
	@DatabaseField private String curbApproach ;
	/**
	 * The time fields are stored as long millisecond values through DATE_LONG.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG) private Date endTime;
	@DatabaseField(dataType = DataType.DATE_LONG) private Date startTime ;
	@DatabaseField(dataType = DataType.DATE_LONG)
	private	Date stayingTime;
	@DatabaseField private boolean workNight;
	@DatabaseField private boolean isPublic;
	@DatabaseField private boolean isMaintenanceProvider;
	@DatabaseField private int pointOfInteresType ;
	/**
	 * foreignAutoRefresh fills in the parent category's fields when this row is read.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true) protected Categorie parent;
	@DatabaseField private String address;
	/**
	 * The position is stored as one serialized byte blob, not as separate latitude and longitude
	 * columns.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE) private GeoPoint position ;
	
	/**
	 * The argument order differs from the field order: position follows deleted, curbApproach
	 * follows isMaintenanceProvider and date comes last, and many neighbours share a type, so a
	 * swap still compiles.
	 */
	public POIs( int id,	String description,
			String name, String parent, boolean deleted,
			GeoPoint position,
			String clientCode, String codeHerms, String contact,
			String contactEmail, Date endTime, Date startTime,
			Date stayingTime, boolean workNight, boolean isPublic,
			boolean isMaintenanceProvider, String curbApproach,
			int pointOfInteresType  , String address,Date date){
		
		this.id = id;
		this.description = description;
		this.name = name;
		this.Deleted = deleted;
		this.position = position;
		this.clientCode = clientCode;
		this.codeHerms = codeHerms;
		this.contact = contact;
		this.contactEmail = contactEmail;
		this.endTime = endTime;
		this.startTime = startTime;
		this.stayingTime = stayingTime;
		this.workNight = workNight;
		this.isPublic = isPublic;
		this.isMaintenanceProvider = isMaintenanceProvider;
		this.curbApproach = curbApproach;
		this.pointOfInteresType = pointOfInteresType;
		this.address = address;
		this.Date = date ;
		
		// Same rule as in Categorie: the text "null" means no parent, otherwise it is parsed as an
		// integer id and looked up.
		if(!parent.equals("null"))
			this.parent = DatabaseManager.instance.getCatWithId(Integer.valueOf(parent));
		else 
			this.parent = null ;
	}
	
	/**
	 * ORMLite needs this no-argument constructor to build objects when reading rows.
	 */
	public POIs(){
		
	}
	
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public boolean isDeleted() {
		return Deleted;
	}


	public void setDeleted(boolean deleted) {
		this.Deleted = deleted;
	}


	/**
	 * Returns the GeoPoint held in the field itself, not a copy.
	 */
	public GeoPoint getPosition() {
		return position;
	}


	public void setPosition(GeoPoint position) {
		this.position = position;
	}


	public String getClientCode() {
		return clientCode;
	}


	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}


	public String getCodeHerms() {
		return codeHerms;
	}


	public void setCodeHerms(String codeHerms) {
		this.codeHerms = codeHerms;
	}


	public String getContact() {
		return contact;
	}


	public void setContact(String contact) {
		this.contact = contact;
	}


	public String getContactEmail() {
		return contactEmail;
	}


	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}


	public Date getEndTime() {
		return endTime;
	}


	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}


	public Date getStartTime() {
		return startTime;
	}


	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}


	public Date getStayingTime() {
		return stayingTime;
	}


	public void setStayingTime(Date stayingTime) {
		this.stayingTime = stayingTime;
	}


	public boolean isWorkNight() {
		return workNight;
	}


	public void setWorkNight(boolean workNight) {
		this.workNight = workNight;
	}


	public boolean isPublic() {
		return isPublic;
	}


	/**
	 * The setter for the isPublic field is named setPublic, matching the isPublic getter.
	 */
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}


	public boolean isMaintenanceProvider() {
		return isMaintenanceProvider;
	}


	public void setMaintenanceProvider(boolean isMaintenanceProvider) {
		this.isMaintenanceProvider = isMaintenanceProvider;
	}


	public String getCurbApproach() {
		return curbApproach;
	}


	public void setCurbApproach(String curbApproach) {
		this.curbApproach = curbApproach;
	}


	public int getPointOfInteresType() {
		return pointOfInteresType;
	}


	public void setPointOfInteresType(int pointOfInteresType) {
		this.pointOfInteresType = pointOfInteresType;
	}

	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Returns the parent loaded through the foreign field, or null for a POI without a category.
	 */
	public Categorie getParent() {
		return parent;
	}


	public void setParent(Categorie parent) {
		this.parent = parent;
	}
	
	


}
