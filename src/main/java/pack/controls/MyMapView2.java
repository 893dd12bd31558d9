/*
 * A map view subclass that carries the same marker and location features as MyMapView, acting on
 * itself instead of on a wrapped map. The constructor takes the layout attributes, reuses the
 * location overlay the superclass provides, sets zoom controls, zoom 10, the compass preference
 * and a start centre, and adds a draggable POI layer when GlobalData enables it. Each Set...Mark
 * method appends a new bubble overlay built from cars, alerts, POIs or a route's ends, and most
 * recentre and redraw. RemoveOverLays trims the overlay list, and EnableMyLocation's polling
 * thread centres once on the first fix.
 */
package pack.controls;

import Slm.BaseMap.CustomMapView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import velneria.com.pack.R;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.overlays.DefaultInfoWindow;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import pack.helpers.GlobalData;
import pack.helpers.OpenStreetMapConstants;
import pack.helpers.SetPreferences;
import pack.page.alerts.Alert;
import pack.page.live_fleet.Car;
import pack.page.pios.POIs;
import pack.page.route_replay.PositionTrajet;

public class MyMapView2 extends CustomMapView implements  OpenStreetMapConstants{

	/**
	 * Only Context is needed here; marker drawables come from its resources.
	 */
	private Context mContext;
	/**
	 * Points at this view itself, so mOsmv.getMapView() and the inherited calls reach the same
	 * map.
	 */
	private CustomMapView mOsmv;
	private SharedPreferences mPrefs;
	private MyLocationOverlay mLocationOverlay;

    /**
     * RemoveOverLays
     */
    private ItemizedOverlayWithBubble<ExtendedOverlayItem> carsMark;
    private ItemizedOverlayWithBubble<ExtendedOverlayItem> alertMark;
    private ItemizedOverlayWithBubble<ExtendedOverlayItem> poisMark;
    /**
     * Backing list for the draggable layer; new POIs reach it through SetCreatNewPOIMark.
     */
    private List<ExtendedOverlayItem> itemsPOis;

    /**
     * varibale arret chargement position
     */
    private Thread th;

	/**
	 * Two-argument constructor taking attributes, so the view can be built from a layout. Unlike
	 * MyMapView, it adds no location overlay or scale bar itself and does not switch tracking off.
	 */
	public MyMapView2(final Context context,AttributeSet attrs){
        super(context,attrs);
		mContext = context;

		itemsPOis = new ArrayList<ExtendedOverlayItem>();
		// The file name matches the one MyMapView uses.
		mPrefs = mContext.getSharedPreferences("org.andnav.osm.prefs", Context.MODE_PRIVATE);
        mOsmv = this;
        // The location overlay comes from the superclass instead of being created here.
        mLocationOverlay = getMyLocationOverlay();
		mOsmv.getMapView().setBuiltInZoomControls(true);
		mOsmv.getMapView().setMultiTouchControls(true);
		mOsmv.getMapView().getController().setZoom(10);


		if (SetPreferences.Manager.isEnableCompass()) {
			mLocationOverlay.enableCompass();
		}
        // Starting centre until a marker or location fix moves the view.
        SetCenterMap(new GeoPoint(36.7,3.2));

        // Read once here; without the flag dragableILayer stays null, and SetCreatNewPOIMark and
        // setUpdatePosition depend on it.
        if(GlobalData.Manager.isDragableIconPOI){

        DefaultInfoWindow def = new BubbleInfoOnClick(mOsmv.getMapView());

            // findViewById here searches this view and its children for R.id.drag, not the whole
            // activity layout.
            dragableILayer = new DragableOverlay<ExtendedOverlayItem>(context.getApplicationContext(), itemsPOis,mOsmv.getMapView(),def,(ImageView) findViewById(R.id.drag));
        mOsmv.getMapView().getOverlays().add(dragableILayer);
        }

	}

    /**
     * A second call while location is enabled does nothing. The thread waits until a first fix,
     * has the view centred on it once on the UI thread and ends; it also ends when location is
     * turned off before a fix.
     */
    public void EnableMyLocation(){
        // Tracking is turned on before the thread starts so its first check sees it enabled.
        if(!mLocationOverlay.isMyLocationEnabled()) {
            mLocationOverlay.enableMyLocation();
            th = new Thread() {
                @Override
                public void run() {
                    // Checks every 100 ms; turning tracking off or interrupting the thread ends it
                    // without moving the view.
                    while (mLocationOverlay.getMyLocation() == null) {
                        if (!mLocationOverlay.isMyLocationEnabled())
                            return;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // The centre and redraw run on the UI thread through this view's message
                    // queue.
                    mOsmv.post(new Runnable() {
                        public void run() {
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
        // Does nothing when tracking is already off.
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
     * Asks for a redraw both through the message queue and directly, so new overlays and centres
     * show.
     */
    public void Refresh(){
        mOsmv.postInvalidate();
        mOsmv.invalidate();
    }
    /**
     * Removes index 1 repeatedly until one overlay remains; whatever sits at index 0 is the one
     * kept, and the draggable layer goes with the markers.
     */
    public void RemoveOverLays(){
        int i=1;
        while(!(mOsmv.getMapView().getOverlays().size() ==1)){
            mOsmv.getMapView().getOverlays().remove(i);
        }
    }

    public void SetCarsMark(List<Car> list){
            // An empty list changes nothing; otherwise the view centres on the first car.
            if(list.size() > 0){
                List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();

                for(Car car: list){
                    ExtendedOverlayItem item = new ExtendedOverlayItem("", "", car.getPosition(),mContext);
                    Drawable marker = new BitmapDrawable(mContext.getResources(), GlobalData.Manager.GetCarIconMarker(car));
                    item.setMarker(marker);
                    item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                    items.add(item);
                }

                // BubbleInfo takes the same items list as the overlay.
                carsMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(mContext, items, mOsmv.getMapView(),new BubbleInfo(mOsmv.getMapView(),items));
                mOsmv.getMapView().getOverlays().add(carsMark);
                SetCenterMap(list.get(0).getPosition());
                Refresh();
            }
    }

    /**
     * Titles come from the alert type, snippets from the description; no recentring, and an empty
     * list still appends an overlay.
     */
    public void SetAlertsMark(List<Alert> list){
    	List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
    	ExtendedOverlayItem item;
    	for(Alert alert: list) {
    		item = new ExtendedOverlayItem(GlobalData.Manager.getStringTypeAlert(alert.getType()),alert.getDescription(), alert.getPosition(),mContext);
    		Drawable marker = mContext.getResources().getDrawable(GlobalData.Manager.SetImageStateAlert(alert.getType()));
    		item.setMarker(marker);
    		item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
    		items.add(item);    	
    	}       
        alertMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(mContext, items, mOsmv.getMapView(), 
        		new DefaultInfoWindow(R.layout.defaultinfowindow2, mOsmv.getMapView()));  
        
	    mOsmv.getMapView().getOverlays().add(alertMark);
	    Refresh();

    }

    /**
     * Each POI gets its icon from GlobalData and a DefaultInfoWindow bubble; the centre is left
     * unchanged.
     */
    public void SetPOIsMark(List<POIs> list){
    	List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
    	ExtendedOverlayItem item;
    	for(POIs pois: list){
            item = new ExtendedOverlayItem(pois.getName(),pois.getAddress(),pois.getPosition(),mContext);
            int itemIcon = GlobalData.Manager.getIDCAtPOI(pois);
            item.setMarker(mContext.getResources().getDrawable(itemIcon));
            item.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
            items.add(item);          

        }
        poisMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(mContext, items, mOsmv.getMapView(),
        		new DefaultInfoWindow(R.layout.defaultinfowindow2,mOsmv.getMapView()));

        mOsmv.getMapView().getOverlays().add(poisMark);    
        Refresh();
        
    }
    /**
     * One car marker, built as a bitmap and centred on the car.
     */
    public void SetCarMark(Car car){
        List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
        items.add(new ExtendedOverlayItem("", "", car.getPosition(),mContext));                 
        Drawable marker = new BitmapDrawable(mContext.getResources(), GlobalData.Manager.GetCarIconMarker(car));
        items.get(0).setMarker(marker);
        items.get(0).setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);   
        carsMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(mContext, items, mOsmv.getMapView(),new BubbleInfo(mOsmv.getMapView(),items));
        mOsmv.getMapView().getOverlays().add(carsMark);
        SetCenter(car.getPosition());
        Refresh();
    	
    }
 
    /**
     * Uses the alert's address as snippet and stores the overlay in poisMark.
     */
    public void SetAlertMark(Alert alert){
        List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
        items.add(new ExtendedOverlayItem(GlobalData.Manager.getStringTypeAlert(alert.getType()), alert.getAdresse(), alert.getPosition(),mContext));
        int itemIcon = GlobalData.Manager.SetImageStateAlert(alert.getType());
        items.get(0).setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);                      
        items.get(0).setMarker(mContext.getResources().getDrawable(itemIcon));
        poisMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(mContext, items, mOsmv.getMapView(),new DefaultInfoWindow(R.layout.defaultinfowindow2,mOsmv.getMapView()));
        mOsmv.getMapView().getOverlays().add(poisMark); 
        SetCenter(alert.getPosition());
        Refresh();
    	
    }
    public void SetPOIMark(POIs pois){
        List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
       // Falls back from address to description to empty text when the value reads "null"; for
       // example, address "null" and description "Gate" show "Gate".
       String  desc = pois.getAddress();
       if(desc.equals("null"))
           desc  = pois.getDescription();

        if(desc.equals("null"))
            desc = "";

        items.add(new ExtendedOverlayItem(pois.getName(),desc,pois.getPosition(),mContext));
        int itemIcon = GlobalData.Manager.getIDCAtPOI(pois);
        items.get(0).setMarker(mContext.getResources().getDrawable(itemIcon));
        items.get(0).setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);                       
        poisMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(mContext, items, mOsmv.getMapView(),new DefaultInfoWindow(R.layout.defaultinfowindow2,mOsmv.getMapView()));
        mOsmv.getMapView().getOverlays().add(poisMark); 
        SetCenter(pois.getPosition());
        Refresh();
    	
    }

    /**
     * Adds to the draggable layer and keeps the POIs object attached to its item.
     */
    public void SetCreatNewPOIMark(POIs pois){                
        int itemIcon = GlobalData.Manager.getIDCAtPOI(pois);  
        ExtendedOverlayItem poiOverlay = new ExtendedOverlayItem(pois.getName(), pois.getAddress(),pois.getPosition(),mContext);
        poiOverlay.setMarker(mContext.getResources().getDrawable(itemIcon));
        poiOverlay.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
        poiOverlay.setRelatedObject(pois);   
        dragableILayer.addItem(poiOverlay);
        Refresh();
    }
    /**
     * Two items: start with the route's start address, end with its arrival address, from
     * GlobalData's current route.
     */
    public void SetStartEndMark(PositionTrajet carStart,PositionTrajet carEnd){
        List<ExtendedOverlayItem> items = new ArrayList<ExtendedOverlayItem>();
        items.add(new ExtendedOverlayItem("Depart :", GlobalData.Manager.actualTrajet.getAdresseDepart(), carStart.getPosition(),mContext));                 
        items.get(0).setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);  
        
        items.add(new ExtendedOverlayItem("Arriv\ufffd :", GlobalData.Manager.actualTrajet.getAdresseArrive(), carEnd.getPosition(),mContext));
        
        int iconStart =  R.drawable.ico_map_start;
        int iconEnd =  R.drawable.ico_map_stop;
        // Start and stop icons differ; both items use a CENTER hotspot.
        items.get(0).setMarker(mContext.getResources().getDrawable(iconStart));                
        items.get(1).setMarker(mContext.getResources().getDrawable(iconEnd));
        items.get(1).setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);  
        
        poisMark = new ItemizedOverlayWithBubble<ExtendedOverlayItem>(mContext, items, mOsmv.getMapView(),new DefaultInfoWindow(R.layout.defaultinfowindow2,mOsmv.getMapView()));
        mOsmv.getMapView().getOverlays().add(poisMark); 
        // Centres on the start position only.
        SetCenter(carStart.getPosition());
        Refresh();
    	
    }
	
	/**********************************************************
	 *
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

	/**
	 * Same effect as SetCenter, without a redraw.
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
     * Casts the IGeoPoint centre to GeoPoint.
     */
    public GeoPoint getCenterMap(){
    	return (GeoPoint) mOsmv.getMapView().getMapCenter();
    }

    /**
     * ICONE POI TO DRAG
     */
    DragableOverlay<ExtendedOverlayItem> dragableILayer;
    /**
     * Returns the draggable layer's longPressHelper result for the given position.
     */
    public boolean setUpdatePosition(IGeoPoint pos){
       return dragableILayer.longPressHelper(pos);
    }

}
