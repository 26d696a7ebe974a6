package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvaro.selfservice.centralbeds.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class MainMenuTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void theMenuListsTheUsersCategoriesWhoseFormsOpen() throws Exception {
        Activity main = FormDriver.signIn();
        FormDriver.waitForText(main, "Inspections");
        // the forms filled in before sign-in are in the "Invisible" category, the others need a permission alice lacks
        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.main_menu_buttons);
        assertEquals(1, buttons.getChildCount());

        FormDriver.click(main, "Inspections");
        FormDriver.waitForText(main, "Site Visit");
        assertFalse(AppDriver.visibleText(main).contains("Inspections"));

        FormDriver.click(main, "Site Visit");
        FormDriver.waitForText(main, "Record the visit");
        FormDriver.waitForText(main, "Customer");
    }
}
