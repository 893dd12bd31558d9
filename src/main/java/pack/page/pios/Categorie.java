/*
 * A persisted POI category that can nest: parent points to another Categorie, and ORMLite fills
 * the sousCategorie and pois foreign collections with the rows that point back to this category.
 * getSousCategorie and getPOIs walk those collections and return only entries not flagged deleted,
 * typed as ACatPOI so both can feed CategorieListAdapter. The full constructor looks up the parent
 * through DatabaseManager.instance, so the database must be ready before it is called.
 */
package pack.page.pios;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pack.database.DatabaseManager;

/**
 * cette classe contient les données concernant une catégorie des POIs
 * 
 * 
 */

@DatabaseTable
public class Categorie extends ACatPOI{

	/**
	 * With id = true the id is supplied by the caller and is not generated by the database.
	 */
	@DatabaseField(id = true) protected int id ;
	@DatabaseField protected String icone ;
	
	/**
	 * foreignAutoRefresh fills in the parent's fields whenever this row is read.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true) protected Categorie parent;
	@ForeignCollectionField private ForeignCollection<Categorie> sousCategorie;
	@ForeignCollectionField private ForeignCollection<POIs> pois;

	
	public Categorie(int id, String description, String name, String parent,
			boolean deleted, String icone, Date date) {
		this.id = id;
		this.description = description;
		this.name = name;
		this.Deleted = deleted;
		this.icone = icone;
		this.Date = date ;
		
		// The parent id arrives as text; the literal "null" marks a top-level category, anything
		// else is parsed with Integer.valueOf, which throws NumberFormatException on non-numeric
		// text. A null string here throws NullPointerException.
		if(!parent.equals("null"))
			this.parent = DatabaseManager.instance.getCatWithId(Integer.valueOf(parent));
		else 
			this.parent = null ;
	}
	
	/**
	 * ORMLite needs this no-argument constructor to build objects when reading rows.
	 */
	public Categorie(){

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


	public Categorie getParent() {
		return parent;
	}


	public void setParent(Categorie parent) {
		this.parent = parent;
	}


	public boolean isDeleted() {
		return Deleted;
	}


	public void setDeleted(boolean deleted) {
		this.Deleted = deleted;
	}


	public String getIcone() {
		return icone;
	}


	public void setIcone(String icone) {
		this.icone = icone;
	}


	
	public List<ACatPOI> getSousCategorie() {
		List<ACatPOI> list = new ArrayList<ACatPOI>() ;
		// The closeable iterator holds a database cursor, so the finally block closes it even when
		// iteration throws.
		CloseableIterator<Categorie> iterator = sousCategorie.closeableIterator();
		try {
			
			while (iterator.hasNext()) {
				ACatPOI o = iterator.next();
				// Deleted entries are skipped: three child categories with one flagged deleted
				// give a list of two.
				if(!o.Deleted)
					list.add(o);

			}

		} finally {
			try {
				iterator.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (android.database.SQLException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}

	
	public void setSousCategorie(ForeignCollection<Categorie> sousCategorie) {
		this.sousCategorie = sousCategorie;
	}

	public List<ACatPOI> getPOIs() {
		List<ACatPOI> list = new ArrayList<ACatPOI>() ;
		// Same walk as getSousCategorie, over the POIs linked to this category.
		CloseableIterator<POIs> iterator = pois.closeableIterator();
		try {
			
			while (iterator.hasNext()) {
				ACatPOI o = iterator.next();
				if(!o.Deleted)
					list.add(o);

			}

		} finally {
			try {
				iterator.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (android.database.SQLException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}

	public void setPOIs(ForeignCollection<POIs> pois) {
		this.pois = pois;
	}

	
}
