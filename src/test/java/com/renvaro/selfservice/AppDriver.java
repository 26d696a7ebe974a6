package com.renvaro.selfservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.contoso.standin.StandInServer;
import com.contoso.standin.StandInState;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.tasks.StandInSession;
import com.renvaro.selfservice.centralbeds.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drives the app as a user does, from its launcher, against the stand-in server: the server listens on the port
 * the app's own discovery_service_url setting names, with a copy of stubs/sample-data.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** The stand-in server of a test: started (see {@link #startServer}) before it, stopped after it. */
    public static class StandIn extends ExternalResource {
        private StandInServer server;

        @Override
        protected void before() throws Throwable {
            ShadowServiceHost.reset();
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }

        public StandInState getState() {
            return server.getState();
        }
    }

    /** A condition polled by {@link #waitFor}. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the stand-in server on the port of the app's discovery_service_url, with a copy of the sample data. */
    public static StandInServer startServer() throws IOException {
        Matcher url = Pattern.compile("https://[^:/]+:([0-9]+)/").matcher(
                AppContext.getContext().getString(R.string.discovery_service_url));
        url.find();
        Path data = StandInSession.prepareData(null);
        return StandInServer.start(data.toFile(), Integer.parseInt(url.group(1)));
    }

    /** Runs the main looper's work and polls the condition until it holds; fails after 30 seconds. */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            Thread.sleep(50);
        }
    }

    /** The device's network changes, as the system broadcasts it. */
    public static void setNetwork(Activity activity, NetworkInfo network) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Starts the launcher and returns the screen it goes on to. */
    public static Activity launch() throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.Launcher.class).setup().get();
        return next(launcher);
    }

    /** Fills in the sign-in screen and presses Sign in. */
    public static void enter(Activity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.login_user_name)).setText(userName);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Signs the user in on the sign-in screen and returns the main screen it goes on to. */
    public static Activity signIn(Activity login, String userName, String password) throws Exception {
        enter(login, userName, password);
        return next(login);
    }

    /** Waits for the activity to start another one, and brings that one up. */
    public static Activity next(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return start(started[0]);
    }

    /** Brings up the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible text of a screen, one line per view. */
    public static String visibleText(Activity activity) {
        StringBuilder text = new StringBuilder();
        appendText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void appendText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendText(group.getChildAt(i), text);
            }
        }
    }
}
