// Stand-in for Google Play services maps' com.google.android.gms.maps.model.BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
    private BitmapDescriptorFactory()
    {
    }

    public static BitmapDescriptor defaultMarker()
    {
        return new BitmapDescriptor();
    }
}
