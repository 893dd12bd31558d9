/*
 * Base for the ORMLite-mapped Categorie and POIs entities: it holds the persisted columns they
 * share (deleted flag, description, name, date) and declares the accessors each subclass
 * implements.
 */
package pack.page.pios;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * cette classe contient les données communes à une catégorie et un POI
 *
 * 
 */
public abstract class ACatPOI {
	@DatabaseField protected boolean Deleted ;
	@DatabaseField protected String description ;
	@DatabaseField protected String name ;
	/**
	 * The date is stored as a long number of milliseconds through DATE_LONG.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)  protected Date Date ;
	
	
	
	public Date getDate() {
		return Date;
	}

	public abstract boolean isDeleted() ;
	public abstract void setDeleted(boolean deleted) ;

	
	public abstract String getDescription() ;
	public abstract String getName();
	public abstract void setName(String name);
	public abstract void setDescription(String description);
	


}
