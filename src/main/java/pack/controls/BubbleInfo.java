/*
 * Fills a map info bubble when it opens, showing the car's marker icon, driver and car names,
 * plate, date, distance, speed and address. The car comes from GlobalData. In list mode, the
 * opened item's position in items picks the car from actualListCar, so both lists must keep the
 * same order. Otherwise the single actualCar is shown.
 */
package pack.controls;

import android.widget.ImageView;
import android.widget.TextView;

import velneria.com.pack.R;

import java.util.List;

import org.osmdroid.bonuspack.overlays.DefaultInfoWindow;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.views.MapView;

import pack.helpers.GlobalData;
import pack.page.live_fleet.Car;

public class BubbleInfo extends DefaultInfoWindow
{
    private List<ExtendedOverlayItem> items;
    public BubbleInfo(MapView mapView, List<ExtendedOverlayItem> items)
    {
        super(R.layout.bubble_infos, mapView);

        this.items = items;
    }

    @Override
    public void onOpen(ExtendedOverlayItem item)
    {
        Car car;
        if(GlobalData.Manager.isList)
        {
            // indexOf gives -1 for an item not in items, which get rejects.
            car = GlobalData.Manager.actualListCar.get(items.indexOf(item));
        }
        else
        {
            car = GlobalData.Manager.actualCar;
        }

        ImageView stateImage = (ImageView)mView.findViewById(R.id.bubble_image);
        stateImage.setImageBitmap(GlobalData.Manager.GetCarIconMarker(car));

        TextView textDriver = (TextView)mView.findViewById(R.id.bubble_title);
        textDriver.setText(car.getNameDriver() + car.getNameCar() + " (" + car.getMatricule() + ")");

        TextView textDate = (TextView)mView.findViewById(R.id.bubble_date);
        textDate.setText(car.getDate().toLocaleString());

        // A zero distance clears the field; otherwise the value is divided by 1000.0, so 2500
        // shows as Distance : 2.5km - .
        if(car.getDistanceFromMe() != 0)
        {
            TextView textVDistance = (TextView)mView.findViewById(R.id.bubble_distance);
            textVDistance.setText("Distance : " + (car.getDistanceFromMe()/1000.0)+"km - ");
        }
        else
        {
            ((TextView)mView.findViewById(R.id.bubble_distance)).setText("");
        }

        TextView textVitesse = (TextView)mView.findViewById(R.id.bubble_vitesse);
        textVitesse.setText("Vitesse : " + car.getVitesse() + "km/h");

        TextView textAdresse = (TextView)mView.findViewById(R.id.bubble_adresse);
        textAdresse.setText(car.getAdresse());
    }
}
