// Stand-in for Google Play services maps' com.google.android.gms.maps.model.MarkerOptions: what a new marker looks like.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    private LatLng position;
    private boolean draggable;

    public MarkerOptions position(LatLng position)
    {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        return this;
    }

    public MarkerOptions title(String title)
    {
        return this;
    }

    public MarkerOptions snippet(String snippet)
    {
        return this;
    }

    public MarkerOptions draggable(boolean draggable)
    {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition()
    {
        return position;
    }

    public boolean isDraggable()
    {
        return draggable;
    }
}
