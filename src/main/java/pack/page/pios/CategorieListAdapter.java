/*
 * Adapts a mixed list of Categorie and POIs items for a ListView, inflating the given row layout
 * for each position. A category row shows its name, an icon drawable found by its lower-cased icon
 * name, and a click target that stores the category in GlobalData.Manager and opens either the
 * subcategory screen or the POI screen. A POI row hides that target and takes its icon from
 * GlobalData.Manager.getIDCAtPOI.
 */
package pack.page.pios;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import velneria.com.pack.R;

import java.util.List;

import pack.helpers.GlobalData;

/**
 * cette classe fournit une vue pour la liste des catégories/POIs
 *
 * 
 */
public class CategorieListAdapter extends ArrayAdapter<ACatPOI> {

	private int resource;
	private LayoutInflater inflater;

	public CategorieListAdapter(Context ctx, int resourceId,
			List<ACatPOI> objects) {
		super(ctx, resourceId, objects);

		resource = resourceId;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call; the recycled convertView passed in is not reused.
		convertView = (LinearLayout) inflater.inflate(resource, null);

		Categorie cat = null ;
		POIs poi = null ;
		try{
			// Each cast sits in its own try block: the one that does not match throws
			// ClassCastException, which is caught and leaves that variable null, so a Categorie
			// item sets only cat and a POIs item sets only poi.
			cat = (Categorie) getItem(position);
		}catch(Exception ex){
			ex.getMessage();
		}
		try{
			poi = (POIs) getItem(position);
		}catch(Exception ex){
			ex.getMessage();
		}
		TextView cat_name = (TextView) convertView.findViewById(R.id.cat_name);
		ImageView imageCat = (ImageView) convertView.findViewById(R.id.ico_cat);
		ImageView imageClick = (ImageView) convertView.findViewById(R.id.ico_click);


		if(cat != null){
			cat_name.setText(cat.getName());
			// The drawable is found by name, e.g. icone "Fuel" looks up drawable "fuel";
			// getIdentifier returns 0 when no resource has that name.
			int id = GlobalData.context.getResources().getIdentifier(cat.getIcone().toLowerCase(),"drawable",GlobalData.context.getPackageName());
			imageCat.setImageResource(id);
			final Categorie categorie = cat ;
			imageClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GlobalData.Manager.actualCategorie = categorie;

					// A category described exactly as "Default Category" forces isSubCat to false,
					// so it always opens the POI list.
					if (GlobalData.Manager.actualCategorie.
							getDescription().
							equals("Default Category")) {
						GlobalData.Manager.isSubCat = false;
					}

					if (GlobalData.Manager.isSubCat) {
						// GlobalData.context is cast to Activity, so it must hold an activity when
						// the row is clicked.
						GlobalData.Manager.LaunchActivity((Activity) GlobalData.context,PageSubCategorieActivity.class);
					} else {
						GlobalData.Manager.LaunchActivity((Activity) GlobalData.context,PagePOIs.class);						
					}
				}
			});
		}else{
			imageClick.setVisibility(View.GONE);
			cat_name.setText(poi.getName());
			imageCat.setImageResource(GlobalData.Manager.getIDCAtPOI(poi));
		}

		return convertView;
	}


}
