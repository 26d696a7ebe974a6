// Stand-in for the support library's android.support.v4.graphics.ColorUtils (newer than the served support-v4 r7).
package android.support.v4.graphics;

public final class ColorUtils
{
    private ColorUtils()
    {
    }

    /** The colour with its alpha component replaced (alpha 0-255). */
    public static int setAlphaComponent(int color, int alpha)
    {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
