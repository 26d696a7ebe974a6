// Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity / AppCompatActivity (obfuscated as
// android.support.v7.a.b): a support-v4 FragmentActivity whose action bar is the platform one, reached through g().
package android.support.v7.a;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

public class b extends FragmentActivity
{
    private a supportActionBar;

    /**
     * getSupportActionBar(): the activity's action bar, or null when its theme has none.
     */
    public a g()
    {
        if (supportActionBar == null && getActionBar() != null)
        {
            supportActionBar = new a(getActionBar());
        }
        return supportActionBar;
    }

    /**
     * Layout &lt;fragment&gt; tags name support fragments: hand them to FragmentActivity's fragment inflation, as
     * AppCompatActivity does, rather than to the platform fragment manager.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
    {
        if ("fragment".equals(name))
        {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
