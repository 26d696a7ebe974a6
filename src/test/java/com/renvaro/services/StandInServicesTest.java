package com.renvaro.services;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.contoso.standin.StandInServer;
import com.contoso.standin.StandInState;
import com.renvaro.business.ServiceLocator;
import com.renvaro.business.settings.DiscoveryServices;
import com.renvaro.services.clientvalidation.ClientDetails;
import com.renvaro.services.clientvalidation.ClientOperatingSystem;
import com.renvaro.services.clientvalidation.ClientValidationService;
import com.renvaro.services.clientvalidation.Version;
import com.renvaro.services.devicesettings.DeviceSetting;
import com.renvaro.services.devicesettings.DeviceSettingsService;
import com.renvaro.services.gps.GpsService;
import com.renvaro.services.gps.OperativeGpsCoordinate;
import com.renvaro.services.identity.IdentityService;
import com.renvaro.services.logging.LoggingService;
import com.renvaro.services.messaging.MessageStatus;
import com.renvaro.services.messaging.MessagingService;
import com.renvaro.services.messaging.UserMessageStatus;
import com.renvaro.services.notification.NotificationPendingStatus;
import com.renvaro.services.notification.NotificationService2;
import com.renvaro.services.notification.NotificationWaitResult;
import com.renvaro.services.referencedata.ManifestItem;
import com.renvaro.services.referencedata.ReferenceDataService;
import com.renvaro.services.referencedata.ReferenceUpdateFile;
import com.renvaro.services.registration.RegistrationService;
import com.renvaro.services.taskqueue.DataFormat;
import com.renvaro.services.taskqueue.TaskData;
import com.renvaro.services.taskqueue.TaskMessage;
import com.renvaro.services.taskqueue.TaskQueueService;
import com.renvaro.services.taskqueue.TaskUpdateInfo;
import com.renvaro.services.taskqueue.UpdateKind;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * One call per service through the app's clients, over HTTPS to the stand-in server (a copy of stubs/sample-data on
 * a free port), found through the app's discovery settings, and checked against the server's state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class StandInServicesTest {
    private static final UUID TASK_1 = UUID.fromString("5b0f6d0e-8d7c-4a39-9d2e-3c1a7e4f0001");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private StandInState state;

    @Before
    public void setUp() throws Exception {
        final Path source = new File("stubs/sample-data").toPath();
        final Path data = this.folder.newFolder("data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!Files.isDirectory(file) && !source.relativize(file).startsWith("output")) {
                    Files.createDirectories(data.resolve(source.relativize(file)).getParent());
                    Files.copy(file, data.resolve(source.relativize(file)));
                }
            }
        }
        this.server = StandInServer.start(data.toFile(), 0);
        this.state = this.server.getState();
        SslTrustSetup.initialise(RuntimeEnvironment.getApplication());
        DiscoveryServices.useServiceUrl("Environment", this.server.getDiscoveryUrl());
    }

    @After
    public void tearDown() {
        this.server.stop();
    }

    private URL address(String serviceName) throws Exception {
        return new URL(ServiceLocator.Instance.requestService(serviceName));
    }

    private String signIn() throws Exception {
        return new IdentityService(address("Identity"), true, "alice", null)
                .getToken("alice", this.state.getUser("alice").getPassword());
    }

    @Test
    public void identityAnswersTheSignedInUsersDetails() throws Exception {
        IdentityService identity = new IdentityService(address("Identity"), true, "alice", signIn());

        assertEquals(this.state.getUser("alice").getDisplayName(), identity.getUser("alice").getDisplayName());
        assertEquals(new DateTime(this.state.getUser("alice").getPasswordExpiry()).getMillis(),
                identity.getPasswordExpiryTime("alice").getMillis());
    }

    @Test
    public void taskQueueSendsQueuedTasksAndACompletedTaskLeavesIt() throws Exception {
        TaskQueueService taskQueue = new TaskQueueService(address("Task Queue"), false, "alice", signIn());

        List<TaskUpdateInfo> updates = taskQueue.getTaskUpdates(new ArrayList<UUID>(), "alice", DataFormat.Xml);
        String document = taskQueue.getTaskInfo(TASK_1, DataFormat.Xml).getTaskData().getDataAsString();
        TaskMessage completed = new TaskMessage();
        completed.setMessageName("Site Visit.TaskComplete");
        completed.setTaskId(TASK_1);
        completed.setSentAt(DateTime.now());
        TaskData data = new TaskData();
        data.setContent("<Task id=\"done\"/>".getBytes(StandardCharsets.UTF_8));
        completed.setTaskData(data);
        taskQueue.acknowledgeTaskMessage(completed);

        assertEquals(2, updates.size());
        assertEquals(TASK_1, updates.get(0).getId());
        assertEquals(UpdateKind.New, updates.get(0).getStatus());
        assertEquals(this.state.getTask(TASK_1).getDocument(), document);
        assertEquals(StandInState.TaskState.Completed, this.state.getTask(TASK_1).getState());
        assertEquals("<Task id=\"done\"/>", this.state.getEvents().get(0).getContentAsString());
        List<TaskUpdateInfo> after = taskQueue.getTaskUpdates(Arrays.asList(TASK_1), "alice", DataFormat.Xml);
        assertEquals(UpdateKind.Deleted, after.get(after.size() - 1).getStatus());
    }

    @Test
    public void referenceDataListsTheServersFilesAndHandsThemOut() throws Exception {
        ReferenceDataService referenceData = new ReferenceDataService(address("Reference Data"), false, "alice", signIn());

        List<ManifestItem> items = referenceData.fetchReferenceUpdates("Android", new ArrayList<ReferenceUpdateFile>());

        assertEquals(this.state.getReferenceFiles().size(), items.size());
        StandInState.ReferenceFile form = this.state.getReferenceFiles().get(0);
        assertEquals(form.getVersionedName(), items.get(0).getFileName());
        assertEquals(form.getChecksum(), items.get(0).getChecksum());
        assertArrayEquals(form.getContent(), referenceData.fetchFile(form.getName()));
    }

    @Test
    public void messagingReportsTheUsersMessagesAndKeepsThemRead() throws Exception {
        MessagingService messaging = new MessagingService(address("Messaging"), false, "alice", signIn());

        List<UserMessageStatus> updates = messaging.fetchMessageUpdates(new ArrayList<UserMessageStatus>());
        messaging.markMessageAsRead(updates.get(0).getMessageId());

        assertEquals(2, updates.size());
        assertEquals(MessageStatus.Created, updates.get(0).getStatus());
        assertEquals(StandInState.MessageStatus.Read, this.state.getMessage(updates.get(0).getMessageId()).getStatus());
    }

    @Test
    public void notificationWaitAnswersAQueuedItemAndOtherwiseTimesOut() throws Exception {
        NotificationService2 notifications = new NotificationService2(address("Notification"), false, "alice", signIn());
        this.state.queueNotification("alice", "Message");

        NotificationWaitResult queued = notifications.waitForNotification(5);
        notifications.acknowledgeNotification(queued.getNotification().getNotificationId());
        NotificationWaitResult none = notifications.waitForNotification(1);

        assertEquals(NotificationPendingStatus.ItemPending, queued.getStatus());
        assertEquals("Message", queued.getNotification().getType());
        assertTrue(this.state.getNotifications().isEmpty());
        assertEquals(NotificationPendingStatus.NoItem, none.getStatus());
    }

    @Test
    public void loggingWritesTheUploadedLog() throws Exception {
        byte[] log = { 31, -117, 8, 0, 1, 2, 3 };

        new LoggingService(address("Logging"), false).addMobileLogData("Environment", "alice", log);

        assertArrayEquals(log, Files.readAllBytes(this.state.getUploads().get(0).toPath()));
    }

    @Test
    public void gpsWritesTheBatch() throws Exception {
        OperativeGpsCoordinate coordinate = new OperativeGpsCoordinate();
        coordinate.setOperativeName("alice");
        coordinate.setLatitude(51.5);
        coordinate.setLongitude(-0.12);
        coordinate.setDateTimeStamp(new DateTime(0L));

        new GpsService(address("GPS"), false, "alice", signIn()).insertOperativesCoordinates(Arrays.asList(coordinate));

        String batch = new String(Files.readAllBytes(this.state.getUploads().get(0).toPath()), StandardCharsets.UTF_8);
        assertTrue(batch, batch.contains("\"OperativeName\" : \"alice\"") && batch.contains("\"Latitude\" : \"51.5\""));
    }

    @Test
    public void deviceSettingsComeFromTheServer() throws Exception {
        Map<String, String> settings = new HashMap<String, String>();

        for (DeviceSetting setting : new DeviceSettingsService(address("Device Settings"), false, "alice", signIn())
                .getAllDeviceSettings()) {
            settings.put(setting.getName2(), setting.getValue());
        }

        assertEquals(this.state.getDeviceSettings(), settings);
    }

    @Test
    public void registrationStoresTheRequestWithoutSignIn() throws Exception {
        TaskMessage request = new TaskMessage();
        request.setMessageName("Registration.Submit");
        request.setTaskId(new UUID(0L, 0L));
        request.setSentAt(DateTime.now());
        TaskData data = new TaskData();
        data.setContent("<Task name=\"registration\"/>".getBytes(StandardCharsets.UTF_8));
        request.setTaskData(data);

        new RegistrationService(address("Registration"), false).sendRequest(request);

        assertEquals("Registration", this.state.getEvents().get(0).getService());
        assertEquals("<Task name=\"registration\"/>", this.state.getEvents().get(0).getContentAsString());
    }

    @Test
    public void clientValidationAcceptsAVersionAboveTheMinimum() throws Exception {
        ClientDetails details = new ClientDetails();
        details.setOperatingSystem(ClientOperatingSystem.Android);
        details.setOsVersion("15");
        details.setVersion(new Version(2, 1, 0, 0));
        details.setDeviceName("Robolectric");

        assertTrue(new ClientValidationService(address("Client Validation"), false, "alice", signIn())
                .checkClientDetails(details).isValidationSucceeded());
    }
}
