/*
 * Lets POI markers be moved by long-pressing and dragging them. longPressHelper finds the pressed
 * marker, removes it from the overlay and remembers it in inDrag. While inDrag is set, move events
 * position a floating ImageView. The up event turns the finger position back into a geographic
 * point, saves the POI there and adds a new marker. The touch offset recorded at the press keeps
 * the marker from jumping to the finger.
 */
package pack.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.bonuspack.overlays.ExtendedOverlayItem;
import org.osmdroid.bonuspack.overlays.InfoWindow;
import org.osmdroid.bonuspack.overlays.ItemizedOverlayWithBubble;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

import pack.database.DatabaseManager;
import pack.page.pios.POIs;

class DragableOverlay<Item extends ExtendedOverlayItem> extends ItemizedOverlayWithBubble<ExtendedOverlayItem>
{
    public List<ExtendedOverlayItem> mItems;
    Context mContext;
    MapView mMapView;
    InfoWindow mbubble;

    /**
     * Item being dragged; null means touches go straight to the base overlay.
     */
    private ExtendedOverlayItem inDrag=null;
    private ImageView dragImage=null;
    private int xDragImageOffset=0;
    private int yDragImageOffset=0;
    private int xDragTouchOffset=0;
    private int yDragTouchOffset=0;

    public DragableOverlay(Context context, List<ExtendedOverlayItem> listItems, MapView mapView, InfoWindow bubble, ImageView dragableImage)
    {
        super(context, listItems, mapView, bubble);

        mContext = context;
        mMapView = mapView;
        mItems = listItems;
        dragImage = dragableImage;
        mbubble = bubble;

        // These offsets put the drag image's bottom centre under the point: half the width across
        // and the full height up.
        xDragImageOffset = dragImage.getDrawable().getIntrinsicWidth() / 2;
        yDragImageOffset = dragImage.getDrawable().getIntrinsicHeight();

        populate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        super.draw(canvas, mapView, shadow);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event, final MapView mapView)
    {
        boolean TouchEventResult = false;

        if(inDrag == null)
        {
            TouchEventResult = super.onTouchEvent(event, mapView);
        }
        else
        {
            boolean result = false;
            final int action = event.getAction();
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            MapView.Projection pj = mapView.getProjection();
            Point t = new Point(0, 0);

            if((action == MotionEvent.ACTION_MOVE) && (inDrag != null))
            {
                dragImage.setVisibility(View.VISIBLE);
                setDragImagePosition(x, y);

                result = true;
            }
            else if (action == MotionEvent.ACTION_UP && (inDrag != null))
            {
                dragImage.setVisibility(View.GONE);
                // Subtracts the press offset so the marker lands where its point would be, not
                // under the finger.
                GeoPoint pt = (GeoPoint) pj.fromPixels(x - xDragTouchOffset, y - yDragTouchOffset);
                POIs poi = (POIs)inDrag.getRelatedObject();

                // A new item is built instead of re-adding inDrag, so it carries the new position
                // with the same marker and POI.
                ExtendedOverlayItem toDrop = new ExtendedOverlayItem(poi.getName(), "", pt, mContext);

                poi.setPosition(pt);
                toDrop.setMarker(inDrag.getDrawable());
                toDrop.setRelatedObject(poi);
                toDrop.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);

                DatabaseManager.instance.updatePOIsItem(poi);
                addItem(toDrop);
                mapView.invalidate();
                mapView.postInvalidate();

                inDrag = null;
                result = true;

                pj.fromMapPixels(x, y, t);
            }

            // Move and up events are consumed; other actions still reach the base overlay.
            TouchEventResult = result || super.onTouchEvent(event, mapView);
        }

        return TouchEventResult;
    }

    private void setDragImagePosition(int x, int y)
    {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragImage.getLayoutParams();
        // Example: a 32 by 48 image, touch offsets of 0 and a finger at (200, 300) give left and
        // top margins of 184 and 252.
        lp.setMargins(x - xDragImageOffset -xDragTouchOffset, y - yDragImageOffset -yDragTouchOffset, 0, 0);
        dragImage.setLayoutParams(lp);
    }

    protected boolean hitTest(Drawable marker, Point a, Point b)
    {
        // Compares the absolute x and y distances between the two points with the marker bounds:
        // bounds (-16, -16, 16, 16) and a press 10 right and 5 above give (10, 5), a hit.
        return(marker.getBounds().contains(Math.max(a.x, b.x)-Math.min(a.x, b.x),Math.max(a.y, b.y)-Math.min(a.y, b.y)));
    }

    public boolean longPressHelper(IGeoPoint pressPoint)
    {
        Point t = new Point();
        Point p = new Point();
        MapView.Projection pj = mMapView.getProjection();

        pj.toPixels(pressPoint, p);

        for(ExtendedOverlayItem item : mItems)
        {
            pj.toPixels(item.getPoint(), t);
            Drawable defaultMarker = item.getDrawable();

            if(hitTest(defaultMarker, p, t))
            {
                dragImage.setImageDrawable(defaultMarker);
                // Only the first hit is taken; the item is removed and populate rebuilds the
                // overlay so it is not drawn while dragged.
                inDrag = item;
                removeItem(inDrag);
                populate();
                xDragTouchOffset = 0;
                yDragTouchOffset = 0;
                xDragTouchOffset = p.x - t.x;
                yDragTouchOffset = p.y - t.y;

                break;
            }
        }

        // Always returns false, so the long press is never reported as handled.
        return (false);
    }
}
