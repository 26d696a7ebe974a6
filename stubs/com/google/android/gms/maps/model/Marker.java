// Stand-in for Google Play services maps' com.google.android.gms.maps.model.Marker: a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker
{
    /** Called back when the marker is removed from its map. */
    public interface Owner
    {
        void onMarkerRemoved(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private final boolean draggable;

    public Marker(Owner owner, MarkerOptions options)
    {
        this.owner = owner;
        this.position = options.getPosition();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition()
    {
        return position;
    }

    public void setPosition(LatLng position)
    {
        this.position = position;
    }

    public boolean isDraggable()
    {
        return draggable;
    }

    public void remove()
    {
        owner.onMarkerRemoved(this);
    }
}
