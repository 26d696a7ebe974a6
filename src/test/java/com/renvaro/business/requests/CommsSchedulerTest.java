package com.renvaro.business.requests;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.contoso.standin.StandInState;
import com.renvaro.android.app.AppContext;
import com.renvaro.business.ConnectionState;
import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.tasks.StandInSession;

import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class CommsSchedulerTest {
    private static final UUID WELCOME = UUID.fromString("c0ffee00-1111-4222-8333-000000000001");

    @Rule
    public final StandInSession.SignedIn session = new StandInSession.SignedIn();

    private void setNetwork(NetworkInfo network) {
        Context context = AppContext.getContext();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRequestSentWhileOfflineWaitsInTheQueueAndGoesOutWhenTheNetworkReturns() throws Exception {
        setNetwork(null);
        assertEquals(ConnectionState.Offline, RemoteConnectionState.getInstance().getConnectionState());

        final MarkMessageRead request = new MarkMessageRead(WELCOME);
        final Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                CommsScheduler.Instance.send2(request);
            }
        });
        sender.start();
        assertTrue(StandInSession.waitFor(() -> sender.getState() == Thread.State.WAITING));
        assertFalse(request.isCompleted());
        assertEquals(StandInState.MessageStatus.Created, session.getServer().getState().getMessage(WELCOME).getStatus());

        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        sender.join(30000);

        assertTrue(request.isSucceeded());
        assertEquals(StandInState.MessageStatus.Read, session.getServer().getState().getMessage(WELCOME).getStatus());
    }
}
