// Stand-in for Google Play services maps' com.google.android.gms.maps.SupportMapFragment (support-v4 Fragment,
// Maps API v2 getMap()): shows its GoogleMap in a plain view that draws the markers and passes touches to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment
{
    private final GoogleMap map = new GoogleMap();

    public final GoogleMap getMap()
    {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return new MapSurface(inflater.getContext());
    }

    private class MapSurface extends View
    {
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapSurface(Context context)
        {
            super(context);
            markerPaint.setColor(Color.RED);
            setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
            // like a real map view, it takes the touches that land on it
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            for (Marker marker : map.getMarkers())
            {
                PointF point = map.toScreen(marker.getPosition(), getWidth(), getHeight());
                canvas.drawCircle(point.x, point.y, 12f, markerPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            boolean handled = map.onTouch(event, getWidth(), getHeight());
            invalidate();
            return handled || super.onTouchEvent(event);
        }
    }
}
