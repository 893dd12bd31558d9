/*
 * Info bubble for point-of-interest markers that shows the POI name, description and address and
 * offers a remove button. onOpen stores the POI held by the opened item in poi, which both click
 * handlers read. Removing deletes the POI from the database and takes its item out of the
 * draggable overlay.
 */
package pack.controls;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import velneria.com.pack.R;

import org.osmdroid.bonuspack.overlays.DefaultInfoWindow;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.views.MapView;

import pack.database.DatabaseManager;
import pack.helpers.GlobalData;
import pack.page.pios.POIs;

public class BubbleInfoOnClick extends DefaultInfoWindow
{
    public BubbleInfoOnClick(MapView mapView)
    {
        super(R.layout.defaultinfowindow, mapView);
        mView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {

                close();
                // Reads the poi set by the most recent onOpen.
                GlobalData.Manager.MessageBox("Info", "" + poi.getId());
            }
        });

    }

    POIs poi;

    @Override
    public void onOpen(final ExtendedOverlayItem item)
    {
        poi = (POIs) item.getRelatedObject();

        TextView bubble_title = (TextView) mView.findViewById(R.id.bubble_title);
        TextView bubble_description = (TextView) mView.findViewById(R.id.bubble_description);
        TextView bubble_subdescription = (TextView) mView.findViewById(R.id.bubble_subdescription);

        Button btn = (Button) mView.findViewById(R.id.bubble_btnRemove);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseManager.instance.deletePOIsItem(poi);
                close();

                // Assumes the map's fourth overlay, at index 3, is the DragableOverlay holding
                // this item; with another overlay order the cast fails.
                DragableOverlay<ExtendedOverlayItem> drag = (DragableOverlay<ExtendedOverlayItem>) mMapView.getOverlays().get(3);
                drag.removeItem(item);
                // Both calls request a redraw so the removed marker disappears.
                mMapView.postInvalidate();
                mMapView.invalidate();
            }
        });

        bubble_title.setText(poi.getName());
        bubble_description.setText(poi.getDescription());
        bubble_subdescription.setText(poi.getAddress());
    }
}
