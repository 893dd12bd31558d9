/*
 * Draws a translucent circle of fixed ground size around a geographic centre, with a person icon
 * pinned at that centre. Each draw projects mCenter to map pixels and converts the stored meter
 * value to pixels at equator scale for the radius. It then paints the fill and then the border.
 * Finally it places the icon so it keeps its screen size whatever scaling the canvas carries.
 * mCenter stays at (0, 0) until setCenter is called.
 */
package pack.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class CircleOverlay extends Overlay
{
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private final Point mMapCenter = new Point();
    private float mDiametre;

    private final Paint mPaint = new Paint(); // For bitmaps

    private final Matrix directionRotater = new Matrix();

    private final Matrix mMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];

    private final Paint innerPaint = new Paint();
    private final Paint borderPaint;

    private final Bitmap PERSON_ICON;
    private final PointF PERSON_HOTSPOT;

    // ===========================================================
    // Constructors
    // ===========================================================

    public CircleOverlay(Context context, float diametre)
    {
        super(context);

        // Alpha 100 of 255 leaves the dark blue fill about 39% opaque, so map tiles show through
        // it.
        this.innerPaint.setARGB(100, 0, 0, 65);
        this.innerPaint.setAntiAlias(true);

        this.borderPaint = new Paint();
        this.borderPaint.setARGB(255, 0, 0, 200);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(1);

        this.PERSON_ICON = mResourceProxy.getBitmap(ResourceProxy.bitmap.person);
        // The hotspot is the icon pixel placed on the centre, scaled by mScale: with mScale 2 it
        // is (48.5, 78.5).
        this.PERSON_HOTSPOT = new PointF(24.0f * mScale + 0.5f, 39.0f * mScale + 0.5f);

        mDiametre = diametre;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setCenter(GeoPoint point)
    {
        mCenter = point;
    }

    @Override
    protected void draw(Canvas c, MapView mapView, boolean shadow)
    {
        final MapView.Projection pj = mapView.getProjection();
        pj.toMapPixels(mCenter, mMapCenter);

        c.getMatrix(mMatrix);
        mMatrix.getValues(mMatrixValues);

        // mDiametre is used directly as the radius in meters.
        final float radius = pj.metersToEquatorPixels(mDiametre);
        c.drawCircle(
                mMapCenter.x,
                mMapCenter.y,
                radius,
                this.innerPaint);
        c.drawCircle(
                mMapCenter.x,
                mMapCenter.y,
                radius,
                this.borderPaint);

        // Draw the person icon at the center, undoing the canvas scale
        directionRotater.setTranslate(
                -PERSON_HOTSPOT.x,
                -PERSON_HOTSPOT.y);
        // Divides by the canvas scale read from its matrix so the icon is not enlarged along with
        // the map; a canvas scale of 2 gives a factor of 0.5.
        directionRotater.postScale(
                1 / mMatrixValues[Matrix.MSCALE_X],
                1 / mMatrixValues[Matrix.MSCALE_Y]);
        directionRotater.postTranslate(
                mMapCenter.x,
                mMapCenter.y);

        c.drawBitmap(PERSON_ICON, directionRotater, mPaint);
    }
}
