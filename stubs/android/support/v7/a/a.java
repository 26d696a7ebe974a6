// Stand-in for appcompat-v7's android.support.v7.app.ActionBar (obfuscated as android.support.v7.a.a):
// forwards to the platform action bar of the activity.
package android.support.v7.a;

public class a
{
    private final android.app.ActionBar actionBar;

    a(android.app.ActionBar actionBar)
    {
        this.actionBar = actionBar;
    }

    /** setTitle(CharSequence) */
    public void a(CharSequence title)
    {
        actionBar.setTitle(title);
    }

    /** setTitle(int) */
    public void b(int resId)
    {
        actionBar.setTitle(resId);
    }

    /** setDisplayHomeAsUpEnabled(boolean) */
    public void c(boolean showHomeAsUp)
    {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
