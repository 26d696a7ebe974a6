package com.renvaro.selfservice;

import android.app.Activity;
import android.view.ViewGroup;

import com.contoso.standin.StandInServer;
import com.renvaro.selfservice.centralbeds.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host, Robolectric: the stand-in server on the port of the app's discovery_service_url,
 * the Application from the manifest, then the launcher activity; prints the visible text of the screen it shows.
 * Given a user name and password, it signs in on that screen and prints the screen it goes on to.
 *
 * mvn -q test-compile exec:java -Dexec.mainClass=com.renvaro.selfservice.StartApp -Dexec.classpathScope=test [-Dexec.arguments=alice,Alice-Passw0rd]
 */
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length == 2) {
            System.setProperty("startapp.user", args[0]);
            System.setProperty("startapp.password", args[1]);
        }
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = ShadowServiceHost.class)
    public static class Session {

        @Test
        public void run() throws Exception {
            StandInServer server = AppDriver.startServer();
            try {
                Activity screen = AppDriver.launch();
                print(screen);
                String user = System.getProperty("startapp.user");
                if (user != null && screen instanceof LoginActivity) {
                    final Activity next = AppDriver.signIn(screen, user, System.getProperty("startapp.password"));
                    if (next instanceof MainActivity) {
                        // the reference-data update after sign-in runs before the menu's buttons are built
                        AppDriver.waitFor(() -> {
                            ViewGroup buttons = (ViewGroup) next.findViewById(R.id.main_menu_buttons);
                            return buttons != null && buttons.getChildCount() > 0;
                        });
                    }
                    print(next);
                }
            } finally {
                server.stop();
            }
        }

        private static void print(Activity screen) {
            System.out.println("== " + screen.getClass().getSimpleName() + " ==");
            System.out.print(AppDriver.visibleText(screen));
        }
    }
}
