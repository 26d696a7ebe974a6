package com.renvaro.business.messaging;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.contoso.standin.StandInState;
import com.renvaro.business.tasks.StandInSession;
import com.renvaro.services.messaging.MessageStatus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MessageManagerTest {
    private static final UUID WELCOME = UUID.fromString("c0ffee00-1111-4222-8333-000000000001");
    private static final UUID PARKING = UUID.fromString("c0ffee00-1111-4222-8333-000000000002");

    @Rule
    public final StandInSession.SignedIn session = new StandInSession.SignedIn();

    @Test
    public void syncFetchesAndAcknowledgesNewMessagesAndMarkAsReadTellsTheServer() throws Exception {
        final MessageManager manager = MessageManager.Instance;

        manager.sync();

        assertTrue(StandInSession.waitFor(() -> session.getServer().getState().getMessage(WELCOME).getStatus() == StandInState.MessageStatus.Received));
        Message welcome = manager.getMessage(WELCOME);
        assertEquals("Dispatch", welcome.getFrom());
        assertEquals("Welcome", welcome.getSubject());
        assertEquals(MessageStatus.Received, welcome.getStatus());
        assertEquals(MessageStatus.Read, manager.getMessage(PARKING).getStatus());
        assertEquals(1, manager.getUnreadCount());

        manager.markAsRead(WELCOME);

        assertTrue(StandInSession.waitFor(() -> session.getServer().getState().getMessage(WELCOME).getStatus() == StandInState.MessageStatus.Read));
        assertEquals(MessageStatus.Read, manager.getMessage(WELCOME).getStatus());
        assertEquals(0, manager.getUnreadCount());
    }

    @Test
    public void messagesAreSavedEncryptedAndReadBack() throws Exception {
        MessageManager.Instance.sync();
        assertTrue(StandInSession.waitFor(() -> session.getServer().getState().getMessage(WELCOME).getStatus() == StandInState.MessageStatus.Received));

        File file = new File(MessageManager.getMessagesDir(), WELCOME + ".message");
        Message loaded = new Message(file);

        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("Welcome"));
        assertEquals("Welcome", loaded.getSubject());
        assertEquals("Your first visits are on the task list.", loaded.getContent());
    }
}
