package com.renvaro.selfservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.renvaro.business.FormRepository;
import com.renvaro.logging.ResourceFileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class ReferenceDataUpdateTest {
    private static final String FORM = "3f2504e0-4f89-41d3-9a0c-0305e82c3301";

    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void aFormTheServerPublishesAfterSignInIsDeployedAndShownOnTheMainMenu() throws Exception {
        final Activity main = FormDriver.signIn();
        AppDriver.waitFor(() -> AppDriver.visibleText(main).contains("Inspections"));

        File first = new File(server.getState().getDataDirectory(), "reference/" + FORM + ".form");
        byte[] updated = new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8)
                .replace("category=\"Inspections\"", "category=\"Audits\"").getBytes(StandardCharsets.UTF_8);
        server.getState().publishReferenceFile(FORM + ".form", "00000002", updated);

        AppDriver.waitFor(() -> AppDriver.visibleText(main).contains("Audits"));
        assertFalse(AppDriver.visibleText(main).contains("Inspections"));
        File deployed = new File(ResourceFileManager.getResourcesDirectory(), FORM + ".00000002.form");
        assertArrayEquals(updated, Files.readAllBytes(deployed.toPath()));
        assertFalse(new File(ResourceFileManager.getResourcesDirectory(), FORM + ".00000001.form").exists());

        // an update that lands while a category is open reaches the main menu and its categories
        FormDriver.click(main, "Audits");
        FormDriver.waitForText(main, "Site Visit");
        server.getState().publishReferenceFile(FORM + ".form", "00000003", Files.readAllBytes(first.toPath()));
        AppDriver.waitFor(() -> FormRepository.getInstance().getAllFormDetails().stream()
                .anyMatch(form -> "Inspections".equals(form.getCategory())));
        FormDriver.settle();
        main.onBackPressed();
        FormDriver.click(main, "Inspections");
        FormDriver.waitForText(main, "Site Visit");
        assertFalse(AppDriver.visibleText(main).contains("Audits"));
    }
}
