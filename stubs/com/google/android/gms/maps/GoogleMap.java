// Stand-in for Google Play services maps' com.google.android.gms.maps.GoogleMap (Maps API v2): holds the camera
// position and the markers, and turns touches on a draggable marker into marker drag callbacks. Screen positions
// use the Web Mercator projection of a 256-pixel world tile at the camera's zoom, centred on the camera target.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Owner
{
    public interface OnMarkerDragListener
    {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /** How close (in pixels) a touch must be to a marker to pick it up. */
    private static final float TOUCH_SLOP = 48f;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private OnMarkerDragListener markerDragListener;
    private Marker dragged;

    GoogleMap()
    {
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    @Override
    public void onMarkerRemoved(Marker marker)
    {
        markers.remove(marker);
    }

    public List<Marker> getMarkers()
    {
        return markers;
    }

    public void moveCamera(CameraUpdate update)
    {
        target = update.target;
        zoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update)
    {
        moveCamera(update);
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener)
    {
        markerDragListener = listener;
    }

    PointF toScreen(LatLng position, int width, int height)
    {
        PointF point = toWorld(position);
        PointF centre = toWorld(target);
        return new PointF(width / 2f + point.x - centre.x, height / 2f + point.y - centre.y);
    }

    LatLng fromScreen(float x, float y, int width, int height)
    {
        PointF centre = toWorld(target);
        double size = worldSize();
        double wx = centre.x + x - width / 2f;
        double wy = centre.y + y - height / 2f;
        double longitude = wx / size * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * wy / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    private double worldSize()
    {
        return 256.0 * Math.pow(2.0, zoom);
    }

    private PointF toWorld(LatLng position)
    {
        double size = worldSize();
        double sinLat = Math.sin(Math.toRadians(position.latitude));
        double x = (position.longitude + 180.0) / 360.0 * size;
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * size;
        return new PointF((float) x, (float) y);
    }

    /**
     * Touch handling of the map view: pressing on a draggable marker picks it up, moving drags it, lifting drops it.
     */
    boolean onTouch(MotionEvent event, int width, int height)
    {
        if (!uiSettings.isScrollGesturesEnabled())
        {
            return false;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                dragged = findDraggableMarker(event.getX(), event.getY(), width, height);
                if (dragged != null && markerDragListener != null)
                {
                    markerDragListener.onMarkerDragStart(dragged);
                }
                return dragged != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null)
                {
                    dragged.setPosition(fromScreen(event.getX(), event.getY(), width, height));
                    if (markerDragListener != null)
                    {
                        markerDragListener.onMarkerDrag(dragged);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (dragged != null)
                {
                    Marker marker = dragged;
                    dragged = null;
                    marker.setPosition(fromScreen(event.getX(), event.getY(), width, height));
                    if (markerDragListener != null)
                    {
                        markerDragListener.onMarkerDragEnd(marker);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private Marker findDraggableMarker(float x, float y, int width, int height)
    {
        for (Marker marker : markers)
        {
            if (marker.isDraggable())
            {
                PointF point = toScreen(marker.getPosition(), width, height);
                if (Math.hypot(point.x - x, point.y - y) <= TOUCH_SLOP)
                {
                    return marker;
                }
            }
        }
        return null;
    }
}
