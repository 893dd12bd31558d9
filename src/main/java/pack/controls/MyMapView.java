/*
 * Wraps an osmdroid map for an activity and puts fleet data on it as tappable markers. The
 * constructor sets zoom controls, a zoom of 10, a location overlay, a scale bar and an optional
 * draggable POI layer, then centres on a fixed start point. Each Set...Mark method builds a new
 * list of ExtendedOverlayItem markers from cars, alerts, POIs or a route's two ends, wraps it in a
 * new ItemizedOverlayWithBubble and appends that to the map's overlay list, so markers pile up
 * across calls until RemoveOverLays trims the list. EnableMyLocation starts a polling thread that
 * centres the map once on the first fix.
 */
package pack.controls;

import Slm.BaseMap.CustomMapView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import velneria.com.pack.R;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.overlays.DefaultInfoWindow;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;

import pack.helpers.GlobalData;
import pack.helpers.OpenStreetMapConstants;
import pack.helpers.SetPreferences;
import pack.page.alerts.Alert;
import pack.page.live_fleet.Car;
import pack.page.pios.POIs;
import pack.page.route_replay.PositionTrajet;

public class MyMapView implements  OpenStreetMapConstants{

	/**
	 * Kept as an Activity, not a plain Context, because the constructor looks up the drag
	 * ImageView with findViewById on it; its resources also supply every marker drawable.
	 */
	private Activity context;
	private CustomMapView mOsmv;
	private SharedPreferences mPrefs;
	private ResourceProxy mResourceProxy;
	/**
	 * Created disabled in the constructor; EnableMyLocation and DisableMyLocation switch its
	 * tracking, and the compass follows the stored preference.
	 */
	private MyLocationOverlay mLocationOverlay;
	


    /**
     * RemoveOverLays
     */
    private ItemizedOverlayWithBubble<ExtendedOverlayItem> carsMark;
    /**
     * Each holds only the overlay most recently built for its kind; the older overlays stay on the
     * map, since only RemoveOverLays takes overlays off.
     */
    private ItemizedOverlayWithBubble<ExtendedOverlayItem> alertMark;
    private ItemizedOverlayWithBubble<ExtendedOverlayItem> poisMark;
    /**
     * Backing list handed to the draggable layer; SetCreatNewPOIMark adds to it through that
     * layer, not directly.
     */
    private List<ExtendedOverlayItem> itemsPOis;

    /**
     * varibale arret chargement position
     */
    private Thread th;

	/**
	 * Passing null for map makes the wrapper create its own CustomMapView from the activity. The
	 * overlays are appended in this order: location overlay, scale bar, then the draggable layer
	 * when GlobalData enables it.
	 */
	public MyMapView(Activity ctx,CustomMapView map){
		
		context = ctx;
		itemsPOis = new ArrayList<ExtendedOverlayItem>();
		
		// Built from the application context so it does not hold the activity; it is given to the
		// location overlay and exposed through getResourceProxy.
		mResourceProxy = new DefaultResourceProxyImpl(ctx.getApplicationContext());
		
		// MODE_PRIVATE: the preference file belongs to this app alone.
		mPrefs = ctx.getSharedPreferences("org.andnav.osm.prefs", Context.MODE_PRIVATE);

        if(map !=null)
            mOsmv = map;
        else
		    mOsmv = new CustomMapView(ctx);
		
		mOsmv.getMapView().setBuiltInZoomControls(true);
		mOsmv.getMapView().setMultiTouchControls(true);
		// Zoom level 10 is the start zoom; SetZoom changes it later.
		mOsmv.getMapView().getController().setZoom(10);

		mLocationOverlay = new MyLocationOverlay(ctx.getBaseContext(),mOsmv.getMapView(), mResourceProxy);
		if (SetPreferences.Manager.isEnableCompass()) {
			mLocationOverlay.enableCompass();
		}
		// Tracking starts off, so EnableMyLocation's isMyLocationEnabled check passes on its first
		// call.
		mLocationOverlay.disableMyLocation();
		mOsmv.getMapView().getOverlays().add(mLocationOverlay);
		mOsmv.getMapView().getOverlays().add(new ScaleBarOverlay(context));

        // Starting centre used until a marker or a location fix moves the map.
        SetCenterMap(new GeoPoint(36.7,3.2));

        // The flag is read only here, so it must be set before construction; SetCreatNewPOIMark
        // and setUpdatePosition use dragableILayer, which stays null when the flag is off.
        if(GlobalData.Manager.isDragableIconPOI){

        DefaultInfoWindow def = new BubbleInfoOnClick(mOsmv.getMapView());

            // The drag ImageView is looked up in the activity's layout by R.id.drag and handed to
            // the layer together with the shared itemsPOis list and a click bubble.
            dragableILayer = new DragableOverlay<ExtendedOverlayItem>(context.getApplicationContext(), itemsPOis,mOsmv.getMapView(),def,(ImageView) context.findViewById(R.id.drag));
        mOsmv.getMapView().getOverlays().add(dragableILayer);
        }
	
	}

    /**
     * A second call while location is enabled does nothing. The thread waits until the overlay has
     * a first fix, has the map centred on it once on the UI thread and ends, so later fixes do not
     * move the map. It also ends when location is turned off before a fix.
     */
    public void EnableMyLocation(){
        // Turning tracking on before the thread starts matters: the thread's loop ends at once if
        // it finds tracking disabled.
        if(!mLocationOverlay.isMyLocationEnabled()) {
            mLocationOverlay.enableMyLocation();
            th = new Thread() {
                @Override
                public void run() {
                        // The pause between looks lets each look see the fix the main thread sets.
                        while (mLocationOverlay.getMyLocation() == null) {
                            if (!mLocationOverlay.isMyLocationEnabled())
                                return;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                // An interrupt ends the wait without centring the map.
                                return;
                            }
                        }
                        // Posting hands the centring to the UI thread, because views and the map
                        // controller are touched there.
                        mOsmv.post(new Runnable() {
                            public void run() {
                                // The fix is read again here instead of being passed from the
                                // worker; by now it has been seen non-null.
                                SetCenter(mLocationOverlay.getMyLocation());
                                Refresh();
                            }
                        });
                }
            };
                th.start();
        }
    }

    public void DisableMyLocation(){
        // Only acts when tracking is on, so repeated calls skip the needless redraw.
        if(mLocationOverlay.isMyLocationEnabled()) {
            mLocationOverlay.disableMyLocation();
            Refresh();
        }
    }
    public void SetCenter(GeoPoint point){
        mOsmv.getMapView().getController().setCenter(point);
    }
    public void SetZoom(int zoom){
        mOsmv.getMapView().getController().setZoom(zoom);
        Refresh();
    }
    /**
     * postInvalidate queues a redraw through the view's message queue, while invalidate marks the
     * view dirty at once; together they redraw after overlay or centre changes.
     */
    public void Refresh(){
        mOsmv.postInvalidate();
        mOsmv.invalidate();
    }
    /**
     * Removes the entry at index 1 again and again until one overlay is left, so only index 0
     * survives. With the constructor's order that keeps the location overlay and drops the scale
     * bar, the draggable layer and every marker overlay. Example: four overlays take three
     * removals.
     */
    public void RemoveOverLays(){
        int i=1;
        while(!(mOsmv.getMapView().getOverlays().size() ==1)){
            mOsmv.getMapView().getOverlays().remove(i);
        }
    }

    public void SetCarsMark(List<Car> list){
            // An empty list adds no overlay and leaves the centre unchanged.
            if(list.size() > 0){
                List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();

                for(Car car: list){
                    ExtendedOverlayItem item = new ExtendedOverlayItem("", "", car.getPosition(),context);
                    // Car markers are bitmaps built by GlobalData for each car, wrapped as
                    // drawables with the activity's resources.
                    Drawable marker = new BitmapDrawable(context.getResources(), GlobalData.Manager.GetCarIconMarker(car));
                    item.setMarker(marker);
                    item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                    items.add(item);
                }

                // BubbleInfo also receives the item list, unlike the alert and POI overlays, which
                // use a plain DefaultInfoWindow layout.
                carsMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(context, items, mOsmv.getMapView(),new BubbleInfo(mOsmv.getMapView(),items));
                mOsmv.getMapView().getOverlays().add(carsMark);
                // Centres on the first car of the list, not on the middle of all cars.
                SetCenterMap(list.get(0).getPosition());
                Refresh();
            }
    }
    /**
     * The title is the alert type's text, the snippet its description; an empty list still appends
     * an empty overlay and redraws without recentring.
     */
    public void SetAlertsMark(List<Alert> list){
        List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
        ExtendedOverlayItem item;
        for(Alert alert: list) {
            item = new ExtendedOverlayItem(GlobalData.Manager.getStringTypeAlert(alert.getType()),alert.getDescription(), alert.getPosition(),context);
            Drawable marker = context.getResources().getDrawable(GlobalData.Manager.SetImageStateAlert(alert.getType()));
            item.setMarker(marker);
            item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
            items.add(item);
        }
        alertMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(context, items, mOsmv.getMapView(),
                new DefaultInfoWindow(R.layout.defaultinfowindow2, mOsmv.getMapView()));

        mOsmv.getMapView().getOverlays().add(alertMark);
        Refresh();
    }
    public void SetPOIsMark(List<POIs> list){
        List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
        ExtendedOverlayItem item;
        for(POIs pois: list){
            item = new ExtendedOverlayItem(pois.getName(),pois.getAddress(),pois.getPosition(),context);
            int itemIcon = GlobalData.Manager.getIDCAtPOI(pois);
            item.setMarker(context.getResources().getDrawable(itemIcon));
            item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
            items.add(item);
        }

        // Like SetAlertsMark, this leaves the centre where it was.
        poisMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(context, items, mOsmv.getMapView(),new DefaultInfoWindow(R.layout.defaultinfowindow2,mOsmv.getMapView()));

        mOsmv.getMapView().getOverlays().add(poisMark);
        Refresh();

    }
    /**
     * Single-car form of SetCarsMark: one bitmap marker and a BubbleInfo bubble, then the map
     * centres on the car.
     */
    public void SetCarMark(Car car){
        List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
        items.add(new ExtendedOverlayItem("", "", car.getPosition(),context));
        Drawable marker = new BitmapDrawable(context.getResources(), GlobalData.Manager.GetCarIconMarker(car));
        items.get(0).setMarker(marker);
        items.get(0).setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        carsMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(context, items, mOsmv.getMapView(),new BubbleInfo(mOsmv.getMapView(),items));
        mOsmv.getMapView().getOverlays().add(carsMark);
        SetCenter(car.getPosition());
        Refresh();

    }
    /**
     * The snippet here is the alert's address rather than its description, and the overlay is
     * stored in poisMark, not alertMark.
     */
    public void SetAlertMark(Alert alert){
        List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
        items.add(new ExtendedOverlayItem(GlobalData.Manager.getStringTypeAlert(alert.getType()), alert.getAdresse(), alert.getPosition(),context));
        int itemIcon = GlobalData.Manager.SetImageStateAlert(alert.getType());
        items.get(0).setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        items.get(0).setMarker(context.getResources().getDrawable(itemIcon));
        poisMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(context, items, mOsmv.getMapView(),new DefaultInfoWindow(R.layout.defaultinfowindow2,mOsmv.getMapView()));
        mOsmv.getMapView().getOverlays().add(poisMark);
        SetCenter(alert.getPosition());
        Refresh();

    }
    public void SetPOIMark(POIs pois){
        List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
        // The snippet falls back step by step: address, then description, then empty text.
        // Example: address "null" and description "Depot" give "Depot"; both "null" give "".
        String  desc = pois.getAddress();
        if(desc.equals("null"))
            desc  = pois.getDescription();

        if(desc.equals("null"))
            desc = "";

        items.add(new ExtendedOverlayItem(pois.getName(),desc,pois.getPosition(),context));
        int itemIcon = GlobalData.Manager.getIDCAtPOI(pois);
        items.get(0).setMarker(context.getResources().getDrawable(itemIcon));
        items.get(0).setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        poisMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(context, items, mOsmv.getMapView(),new DefaultInfoWindow(R.layout.defaultinfowindow2,mOsmv.getMapView()));
        mOsmv.getMapView().getOverlays().add(poisMark);
        SetCenter(pois.getPosition());
        Refresh();

    }
    /**
     * Adds the POI to the draggable layer instead of making a new overlay, and attaches the POIs
     * object to the item so it can be read back from the item later.
     */
    public void SetCreatNewPOIMark(POIs pois){
        int itemIcon = GlobalData.Manager.getIDCAtPOI(pois);
        ExtendedOverlayItem poiOverlay = new ExtendedOverlayItem(pois.getName(), pois.getAddress(),pois.getPosition(),context);
        poiOverlay.setMarker(context.getResources().getDrawable(itemIcon));
        poiOverlay.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        poiOverlay.setRelatedObject(pois);
        dragableILayer.addItem(poiOverlay);
        Refresh();
    }
    /**
     * Titles are fixed texts; the addresses come from GlobalData's current route and the positions
     * from the two arguments.
     */
    public void SetStartEndMark(PositionTrajet carStart,PositionTrajet carEnd){

        List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
        items.add(new ExtendedOverlayItem("Depart :", GlobalData.Manager.actualTrajet.getAdresseDepart(), carStart.getPosition(),context));
        items.get(0).setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);

        items.add(new ExtendedOverlayItem("Arriv\ufffd :", GlobalData.Manager.actualTrajet.getAdresseArrive(), carEnd.getPosition(),context));

        int iconStart =  R.drawable.ico_map_start;
        int iconEnd =  R.drawable.ico_map_stop;
        // Item 0 gets the start icon, item 1 the stop icon; both marker hotspots are CENTER.
        items.get(0).setMarker(context.getResources().getDrawable(iconStart));
        items.get(1).setMarker(context.getResources().getDrawable(iconEnd));
        items.get(1).setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);

        poisMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(context, items, mOsmv.getMapView(),new DefaultInfoWindow(R.layout.defaultinfowindow2,mOsmv.getMapView()));
        mOsmv.getMapView().getOverlays().add(poisMark);
        // The view centres on the start point; the end point may fall outside the screen.
        SetCenter(carStart.getPosition());
        Refresh();

    }

    /**********************************************************
     * GET SET
     *
     */
	public CustomMapView getMap() {
		return mOsmv;
	}
	public SharedPreferences getPrefs() {
		return mPrefs;
	}
	public MyLocationOverlay getLocationOverlay() {
		return mLocationOverlay;
	}
	public ResourceProxy getResourceProxy() {
		return mResourceProxy;
	}
	/**
	 * Does the same as SetCenter; both call the controller's setCenter directly without a redraw.
	 */
	public void SetCenterMap(GeoPoint point){
        mOsmv.getMapView().getController().setCenter(point);
    }
    public void DesableCompasse(){
        mLocationOverlay.disableCompass();
    }
    public void EnableCompasse(){
        mLocationOverlay.enableCompass();
    }
    /**
     * The map centre comes back as an IGeoPoint and is cast to GeoPoint for callers.
     */
    public GeoPoint getCenterMap(){
        return (GeoPoint) mOsmv.getMapView().getMapCenter();
    }

    /**
     * ICONE POI TO DRAG
     */
    DragableOverlay<ExtendedOverlayItem> dragableILayer;
    /**
     * Passes the position to the draggable layer's longPressHelper and returns its result; needs
     * the layer created in the constructor.
     */
    public boolean setUpdatePosition(IGeoPoint pos){
        return dragableILayer.longPressHelper(pos);
    }

}
