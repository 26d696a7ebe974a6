// Stand-in for Google Play services maps' com.google.android.gms.maps.model.BitmapDescriptor: a marker icon, here
// just the hue of a default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
    private final float hue;

    BitmapDescriptor(float hue)
    {
        this.hue = hue;
    }

    public float getHue()
    {
        return hue;
    }
}
