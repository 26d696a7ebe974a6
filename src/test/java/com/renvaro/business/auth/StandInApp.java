package com.renvaro.business.auth;

import android.content.Context;

import com.contoso.standin.StandInServer;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.AuthResult;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.messaging.MessageManager;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.settings.DiscoveryServices;
import com.renvaro.business.settings.Settings;
import com.renvaro.services.SslTrustSetup;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Points the app at a stand-in server through its own settings (discovery URL, trust store, account type) and
 * signs users in the way the sign-in screen does. Robolectric gives each test a new application, while the app's
 * singletons live as long as the class loader, so the ones holding the application are made afresh first.
 */
public final class StandInApp {
    public static final String ACCOUNT_TYPE = "com.renvaro.selfservice.centralbeds";

    private StandInApp() {
    }

    public static void configure(StandInServer server) throws Exception {
        Context context = AppContext.getContext();
        release();
        CredentialsManager.init(new AuthConfig() {
            @Override
            public String a() {
                return ACCOUNT_TYPE;
            }

            @Override
            public Class<?> c() {
                return null;
            }

            @Override
            public boolean d() {
                return true;
            }

            @Override
            public Class<?> f() {
                return null;
            }
        });
        RemoteConnectionState.getInstance().addListener(CommsScheduler.Instance);
        ServiceLocator.Instance.onChanged(null);
        SslTrustSetup.initialise(context);
        DiscoveryServices.useServiceUrl("Environment", server.getDiscoveryUrl());
    }

    /**
     * Drops the singletons holding this test's application, so that the next test makes its own.
     */
    public static void release() throws Exception {
        Settings.init();
        clear(RemoteConnectionState.class, "instance", null);
        clear(MessageManager.class, "messagesDir", null);
        clear(MessageManager.class, "messagesById", MessageManager.Instance);
    }

    private static void clear(Class<?> type, String field, Object target) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, null);
    }

    /**
     * Signs in, opens the user's session and makes it the current one.
     */
    public static AuthSession signIn(String userName, String password) throws Exception {
        AuthResult result = LoginManager.login(AppContext.getContext(), userName, password, false);
        if (!result.isSuccessful()) {
            throw new IllegalStateException("Sign-in failed", result.getError());
        }
        final CountDownLatch opened = new CountDownLatch(1);
        AuthSession session = AuthSession.openSession(result, new AuthSession.AuthSessionCallback() {
            @Override
            public void onSuccess(AuthSession sess) {
                opened.countDown();
            }

            @Override
            public void onFailure(AuthSession sess) {
                opened.countDown();
            }
        });
        opened.await(30, TimeUnit.SECONDS);
        CredentialsManager.getInstance().setCredentials(session, true);
        return session;
    }

    /** A condition polled by {@link #waitFor}. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls the condition until it holds or 30 seconds have passed; returns whether it held. */
    public static boolean waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }
}
