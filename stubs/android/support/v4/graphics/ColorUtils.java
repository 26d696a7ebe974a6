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
        if (alpha < 0 || alpha > 255)
        {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
