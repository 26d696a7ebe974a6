// Stand-in for Google Play services maps' com.google.android.gms.maps.model.BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory()
    {
    }

    public static BitmapDescriptor defaultMarker()
    {
        return new BitmapDescriptor(HUE_RED);
    }
}
