package com.renvaro.services;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.renvaro.services.identity.IdentityService;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.services.taskqueue.TaskQueueService;

import java.util.UUID;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SOAP client layer's faults: the server's fault detail mapped to the exceptions the callers catch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class SoapClientTest {
    private CannedSoapServer server;

    @Before
    public void setUp() throws Exception {
        SslTrustSetup.initialise(RuntimeEnvironment.getApplication());
        this.server = new CannedSoapServer();
    }

    @After
    public void tearDown() {
        this.server.stop();
    }

    @Test
    public void serviceFaultCarriesTheServersErrorCode() throws Exception {
        this.server.fault(58000, "Unknown task");
        final TaskQueueService service = new TaskQueueService(this.server.url(), false, "alice", "token-1");
        final TaskMessage message = new TaskMessage();
        message.setMessageName("Site Visit.TaskComplete");
        message.setTaskId(UUID.randomUUID());
        message.setSentAt(DateTime.now());

        ServiceFaultException fault = assertThrows(ServiceFaultException.class, () -> service.acknowledgeTaskMessage(message));

        assertEquals(58000, fault.getFault().getCode());
        assertEquals("Unknown task", fault.getMessage());
        assertEquals("http://tempuri.org/ITaskQueueService/SendRequest", this.server.soapAction);
    }

    @Test
    public void expiredTokenFaultBecomesSecurityTokenExpired() throws Exception {
        this.server.fault(54011, "Token expired");
        final IdentityService service = new IdentityService(this.server.url(), true, "alice", "stale");

        assertThrows(SecurityTokenExpiredException.class, () -> service.getUser("alice"));
    }

    @Test
    public void unsupportedActionFaultMapsToCode50012() throws Exception {
        this.server.rawFault("<faultcode>a:ActionNotSupported</faultcode><faultstring>No such action</faultstring>");
        final IdentityService service = new IdentityService(this.server.url(), true, "alice", "token-1");

        ServiceFaultException fault = assertThrows(ServiceFaultException.class, () -> service.getEncryptionKey());

        assertEquals(50012, fault.getFault().getCode());
    }
}
