// Stand-in for Google Maps' MapView and GoogleMap (no registry serves them): a plain View that
// holds the pins and the camera, draws the pins as dots on a Web Mercator projection of the camera,
// pans by dragging and reports taps on pins.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private static final float PIN_RADIUS_DP = 8;
    private static final float TOUCH_SLOP_DP = 8;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private CameraPosition camera = new CameraPosition(0, 0, 2);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        pinPaint.setColor(Color.RED);
        pinBorderPaint.setColor(Color.WHITE);
        pinBorderPaint.setStyle(Paint.Style.STROKE);
        pinBorderPaint.setStrokeWidth(2 * density);
        setBackgroundColor(Color.rgb(229, 227, 223));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    /** The pins on the map, for a look from outside as a user would see them. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public void clear() {
        markers.clear();
        invalidate();
    }

    public void moveCamera(CameraPosition position) {
        // No camera-change listener call here, whereas the real map notifies it after moveCamera
        // too; this view reports only at the end of a drag.
        camera = position;
        invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Pixels per degree of longitude at the camera's zoom (256 px tiles, as the real map). */
    private double pixelsPerDegree() {
        return 256 * Math.pow(2, camera.zoom) * density / 360.0;
    }

    /** Mercator y of a latitude, in degrees-equivalent units. */
    private static double mercatorY(double latitude) {
        double radians = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + radians / 2)));
    }

    private float screenX(double longitude) {
        return (float) (getWidth() / 2.0 + (longitude - camera.longitude) * pixelsPerDegree());
    }

    private float screenY(double latitude) {
        return (float) (getHeight() / 2.0 - (mercatorY(latitude) - mercatorY(camera.latitude)) * pixelsPerDegree());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = PIN_RADIUS_DP * density;
        for (Marker marker : markers) {
            float x = screenX(marker.getPosition().longitude);
            float y = screenY(marker.getPosition().latitude);
            canvas.drawCircle(x, y, radius, pinPaint);
            canvas.drawCircle(x, y, radius, pinBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(event.getX() - downX) > TOUCH_SLOP_DP * density || Math.abs(event.getY() - downY) > TOUCH_SLOP_DP * density) {
                dragging = true;
            }
            if (dragging) {
                pan(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            } else {
                Marker marker = findMarker(event.getX(), event.getY());
                if (marker != null && markerClickListener != null) {
                    // The listener's return value is ignored; on the real map a false return also
                    // centres the camera on the marker and shows its info window.
                    markerClickListener.onMarkerClick(marker);
                } else {
                    performClick();
                }
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void pan(float dx, float dy) {
        double longitude = camera.longitude - dx / pixelsPerDegree();
        double mercator = mercatorY(camera.latitude) + dy / pixelsPerDegree();
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(mercator))) - Math.PI / 2);
        moveCamera(new CameraPosition(latitude, longitude, camera.zoom));
    }

    private Marker findMarker(float x, float y) {
        float reach = (PIN_RADIUS_DP + TOUCH_SLOP_DP) * density;
        Marker nearest = null;
        float nearestDistance = reach;
        for (Marker marker : markers) {
            float distance = (float) Math.hypot(screenX(marker.getPosition().longitude) - x, screenY(marker.getPosition().latitude) - y);
            if (distance <= nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
