package com.renvaro.business.auth;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.contoso.standin.StandInServer;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.AuthResult;
import com.renvaro.business.Permissions;
import com.renvaro.business.ValidationState;
import com.renvaro.business.tasks.StandInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LoginManagerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInSession.startServer(null);
        StandInSession.configure(server);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        StandInSession.release();
    }

    @Test
    public void signInWithTheRightPasswordOpensAValidSessionWithTheUsersData() throws Exception {
        AuthSession session = StandInSession.signIn("alice", "Alice-Passw0rd");

        assertEquals(ValidationState.Valid, session.getState());
        assertEquals(ValidationState.Valid, CredentialsManager.getInstance().getCredentialState());
        assertEquals("Alice Field", session.getDisplayName());
        assertTrue(session.hasEncryptionKey());
        assertTrue(session.hasPermission(Permissions.formAccess("Site Visit")));
        assertEquals("alice@contoso.example", session.getProperties().getProperty("Email"));
        assertNotNull(CredentialsManager.getInstance().getAccountStore().findAccount("alice"));
        assertEquals("alice", CredentialsManager.getInstance().getLastUserName());
    }

    @Test
    public void afterARestartTheSavedUserIsRestoredWithTheKeyDecryptedFromTheAccountStore() throws Exception {
        StandInSession.signIn("alice", "Alice-Passw0rd");
        StandInSession.configure(server);

        CredentialsManager.getInstance().restoreCredentials();
        // The restored session is validated on a thread of its own; it ends before the next test starts
        assertTrue(StandInSession.waitFor(() -> !CredentialsManager.getInstance().isBusy()));

        AuthSession restored = CredentialsManager.getInstance().getCurrentCredentials();
        assertEquals("alice", restored.getName());
        assertEquals("Alice Field", restored.getDisplayName());
        assertTrue(restored.hasEncryptionKey());
    }

    @Test
    public void whenTheTokenRunsOutSigningInAgainWithTheStoredPasswordOpensAValidSessionWithANewToken() throws Exception {
        final AuthSession first = StandInSession.signIn("alice", "Alice-Passw0rd");
        final String token = CredentialsManager.getInstance().getSecurityToken();
        server.getState().expireTokens();

        assertTrue(CredentialsManager.getInstance().reauthenticate(AppContext.getContext()));

        assertTrue(StandInSession.waitFor(() -> CredentialsManager.getInstance().getCurrentCredentials() != first
                && CredentialsManager.getInstance().getCurrentCredentials().getState() == ValidationState.Valid));
        assertFalse(token.equals(CredentialsManager.getInstance().getSecurityToken()));
    }

    @Test
    public void signInWithAWrongPasswordFailsForGoodAndSavesNoAccount() {
        AuthResult result = LoginManager.login(AppContext.getContext(), "alice", "not-her-password", false);

        assertFalse(result.isSuccessful());
        assertTrue(result.isNonRetryableFailure());
        assertNull(CredentialsManager.getInstance().getAccountStore().findAccount("alice"));
    }
}
