// Stand-in for Google Play services maps' com.google.android.gms.maps.UiSettings: the map's user interface switches.
package com.google.android.gms.maps;

public final class UiSettings
{
    private boolean gesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled)
    {
    }

    public void setAllGesturesEnabled(boolean enabled)
    {
        gesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled()
    {
        return gesturesEnabled;
    }
}
