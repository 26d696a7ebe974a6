package com.renvaro.business.tasks;

import android.content.Context;

import com.contoso.standin.StandInServer;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.AuthResult;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.messaging.MessageManager;
import com.renvaro.business.requests.CommsScheduler;
import com.renvaro.business.settings.Settings;
import com.renvaro.business.auth.AuthConfig;
import com.renvaro.business.auth.AuthSession;
import com.renvaro.business.auth.CredentialsManager;
import com.renvaro.business.auth.LoginManager;
import com.renvaro.business.settings.DiscoveryServices;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.services.SslTrustSetup;

import java.io.File;
import java.lang.reflect.Field;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server on a copy of stubs/sample-data (plus test data under src/test/resources) and signs
 * the app in to it the way the app does: its own discovery settings, trust store and sign-in.
 */
public final class StandInSession {
    public static final String USER = "alice";
    public static final String PASSWORD = "Alice-Passw0rd";

    private StandInSession() {
    }

    /**
     * Starts a server on a free port.
     * @param overlay folder under src/test/resources/standin whose files are added to (or replace) the sample data; may be null
     */
    public static StandInServer startServer(String overlay) throws IOException {
        return StandInServer.start(prepareData(overlay).toFile(), 0);
    }

    /** A copy of the sample data with the overlay's files added (see {@link #startServer}). */
    public static Path prepareData(String overlay) throws IOException {
        Path data = Files.createTempDirectory("standin");
        copy(new File("stubs/sample-data").toPath(), data);
        if (overlay != null) {
            copy(new File("src/test/resources/standin/" + overlay).toPath(), data);
        }
        return data;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path source : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Points the app at the server through its own settings (account type, trust store, discovery URL).
     * Robolectric gives each test a new application, while the app's singletons live as long as the class
     * loader, so the ones holding the application are made afresh first.
     */
    public static void configure(StandInServer server) throws Exception {
        Context context = AppContext.getContext();
        release();
        CredentialsManager.init(new AuthConfig() {
            @Override
            public String getAccountType() {
                return "com.renvaro.selfservice.centralbeds";
            }

            @Override
            public Class<?> getLoginActivityClass() {
                return null;
            }

            @Override
            public boolean supportsDirectLogin() {
                return true;
            }

            @Override
            public Class<?> getAccountDetailsActivityClass() {
                return null;
            }
        });
        RemoteConnectionState.getInstance().addListener(CommsScheduler.Instance);
        ServiceLocator.Instance.onChanged(null);
        SslTrustSetup.initialise(context);
        DiscoveryServices.useServiceUrl("Environment", server.getDiscoveryUrl());
        TaskManager.createDirectories();
        ResourceFileManager.createDirectories();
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
     * Points the app at the server and signs in as alice.
     */
    public static AuthSession signIn(StandInServer server) throws Exception {
        configure(server);
        AuthSession session = signIn(USER, PASSWORD);
        // As the app does at start; the connection state is a singleton that outlives each test's sign-in
        RemoteConnectionState.getInstance().setIgnoreCredentials(true);
        RemoteConnectionState.getInstance().clearErrors();
        return session;
    }

    /**
     * Signs in the way the sign-in screen does: opens the user's session and makes it the current one.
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

    /** For each test: the server started, the app pointed at it and signed in as alice; afterwards stopped and released. */
    public static class SignedIn extends ExternalResource {
        private StandInServer server;

        @Override
        protected void before() throws Throwable {
            server = startServer(null);
            signIn(server);
        }

        @Override
        protected void after() {
            server.stop();
            try {
                release();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }

        public StandInServer getServer() {
            return server;
        }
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
            Thread.sleep(100);
        }
        return true;
    }
}
