package com.renvaro.services;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvaro.services.identity.IdentityService;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceDataService;
import com.renvaro.services.taskqueue.DataFormat;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.services.taskqueue.TaskQueueService;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.services.taskqueue.UpdateKind;

import java.util.Arrays;
import java.util.List;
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
 * The SOAP client layer (the ksoap2 stand-in under the service clients): the envelope a client writes, the
 * response read back into the classes the callers use, and the faults mapped to the exceptions they catch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class SoapClientTest {
    private static final String TEMPURI = "<%1$s xmlns=\"http://tempuri.org/\">%2$s</%1$s>";
    private static final String TASK_QUEUE = "xmlns:q=\"http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue\"";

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
    public void signInSendsCredentialsInBodyAndUserNameInSecurityHeader() throws Exception {
        this.server.respond(String.format(TEMPURI, "AuthenticateUserResponse",
                "<AuthenticateUserResult>token-1</AuthenticateUserResult>"));

        String token = new IdentityService(this.server.url(), true, "alice", null).getToken("alice", "secret");

        assertEquals("token-1", token);
        assertEquals("http://tempuri.org/IIdentityService/AuthenticateUser", this.server.soapAction);
        assertTrue(this.server.request, this.server.request.contains(
                "<wsse:UsernameToken><wsse:Username>alice</wsse:Username></wsse:UsernameToken>"));
        assertTrue(this.server.request, this.server.request.contains(String.format(TEMPURI, "AuthenticateUser",
                "<userName>alice</userName><password>secret</password>")));
    }

    @Test
    public void taskUpdatesSendGuidArrayAndReadListWithDatesAndTaskData() throws Exception {
        UUID held = UUID.fromString("5b0f6d0e-8d7c-4a39-9d2e-3c1a7e4f0001");
        UUID added = UUID.fromString("5b0f6d0e-8d7c-4a39-9d2e-3c1a7e4f0002");
        this.server.respond("<GetTaskUpdates2Response xmlns=\"http://tempuri.org/\" " + TASK_QUEUE + ">"
                + "<GetTaskUpdates2Result><q:TaskUpdateInfo><q:CreatedAt>2024-05-01T09:00:00.000Z</q:CreatedAt>"
                + "<q:FormTypeId>" + held + "</q:FormTypeId><q:Id>" + held + "</q:Id><q:Status>Deleted</q:Status>"
                + "<q:TaskData i:nil=\"true\"/><q:UserName>alice</q:UserName></q:TaskUpdateInfo>"
                + "<q:TaskUpdateInfo><q:CreatedAt>2024-05-02T14:30:00.000Z</q:CreatedAt><q:FormTypeId>" + held
                + "</q:FormTypeId><q:Id>" + added + "</q:Id><q:Status>New</q:Status><q:TaskData>"
                + "<q:Attachments i:nil=\"true\"/><q:Compressed>false</q:Compressed><q:Content>PFRhc2svPg==</q:Content>"
                + "<q:Format>Xml</q:Format></q:TaskData><q:UserName>alice</q:UserName></q:TaskUpdateInfo>"
                + "</GetTaskUpdates2Result></GetTaskUpdates2Response>");

        List<TaskUpdateInfo> updates = new TaskQueueService(this.server.url(), false, "alice", "token-1")
                .getTaskUpdatesById(Arrays.asList(held), "alice", DataFormat.Json);

        assertTrue(this.server.request, this.server.request.matches(".*<tasksOnDevice><(n\\d):guid xmlns:\\1="
                + "\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">" + held + "</\\1:guid></tasksOnDevice>"
                + "<userName>alice</userName><format>Json</format>.*"));
        assertTrue(this.server.request.contains("<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/"
                + "oasis-200401-wss-username-token-profile-1.0#PasswordText\">token-1</wsse:Password>"));
        assertEquals(2, updates.size());
        assertEquals(UpdateKind.Deleted, updates.get(0).getStatus());
        assertNull(updates.get(0).getTaskData());
        assertEquals(added, updates.get(1).getId());
        assertEquals(new DateTime("2024-05-02T14:30:00.000Z").getMillis(), updates.get(1).getCreatedAt().getMillis());
        assertEquals("<Task/>", updates.get(1).getTaskData().getDataAsString());
    }

    @Test
    public void archiveChunkSendsManifestItemsAndOffsetAndReadsBytes() throws Exception {
        ManifestItem item = new ManifestItem();
        item.setProperty(0, "Add");
        item.setFileName("contacts.00000003.txt");
        item.setProperty(4, "Resource");
        this.server.respond(String.format(TEMPURI, "GetReferenceUpdatesArchiveDataResponse",
                "<GetReferenceUpdatesArchiveDataResult>AAEC/w==</GetReferenceUpdatesArchiveDataResult>"));

        byte[] chunk = new ReferenceDataService(this.server.url(), false, "alice", "token-1")
                .fetchFileChunk(Arrays.asList(item), 4096, 4);

        assertArrayEquals(new byte[] { 0, 1, 2, (byte) 0xff }, chunk);
        assertTrue(this.server.request, this.server.request.matches(".*<requestedFiles><(n\\d):ManifestItem "
                + "xmlns:\\1=\"http://schemas.datacontract.org/2004/07/FirstTouch.ReferenceData\"><\\1:Action>Add"
                + "</\\1:Action>.*<\\1:FileName>contacts.00000003.txt</\\1:FileName>.*</requestedFiles>"
                + "<fileOffset>4096</fileOffset><numberOfBytes>4</numberOfBytes>.*"));
    }

    @Test
    public void passwordExpiryIsReadAsDate() throws Exception {
        this.server.respond(String.format(TEMPURI, "GetPasswordExpiryTimeResponse",
                "<GetPasswordExpiryTimeResult>2030-06-30T12:00:00Z</GetPasswordExpiryTimeResult>"));

        DateTime expiry = new IdentityService(this.server.url(), true, "alice", "token-1").getServerTime("alice");

        assertEquals(new DateTime("2030-06-30T12:00:00Z").getMillis(), expiry.getMillis());
        assertTrue(this.server.request.contains(String.format(TEMPURI, "GetPasswordExpiryTime",
                "<userName>alice</userName>")));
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

        ServiceFaultException fault = assertThrows(ServiceFaultException.class, () -> service.getPhoto());

        assertEquals(50012, fault.getFault().getCode());
    }
}
