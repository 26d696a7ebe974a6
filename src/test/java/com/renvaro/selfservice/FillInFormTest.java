package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.contoso.standin.StandInState.ReceivedEvent;
import com.contoso.standin.StandInState.TaskEntry;
import com.renvaro.common.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceHost.class)
public class FillInFormTest {
    @Rule
    public final AppDriver.StandIn server = new AppDriver.StandIn();

    @Test
    public void aNewSiteVisitIsFilledInPageByPageValidatedAndSent() throws Exception {
        // no scheduled tasks: the form opened from the menu starts a new (unscheduled) task
        for (TaskEntry task : server.getState().getTasks()) {
            server.getState().withdrawTask(task.getId());
        }
        final Activity main = FormDriver.signIn();
        FormDriver.click(main, "Inspections");
        FormDriver.click(main, "Site Visit");

        FormDriver.type(main, "Items fitted", "12");
        FormDriver.click(main, "Next");
        assertEquals("Customer: A value is required", FormDriver.dialogMessage());
        FormDriver.answerDialog(FormDriver.OK);
        FormDriver.type(main, "Customer", "Jane Doe");
        AppDriver.waitFor(() -> "Large job".equals(FormDriver.field(main, "Job size").getText().toString()));

        FormDriver.click(main, "Next");
        FormDriver.click(main, "Pass");
        FormDriver.click(main, "Next");
        FormDriver.click(main, "Next");
        // a repair diagnosed on the Doorstep picker: Kitchen, then Tap
        AppDriver.waitFor(() -> main.findViewById(com.renvaro.resources.R.id.button_diagnose) != null);
        FormDriver.settle();
        main.findViewById(com.renvaro.resources.R.id.button_diagnose).performClick();
        FormDriver.settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String level : new String[] {"Kitchen", "Tap"}) {
            ListView levels = (ListView) FormDriver.find(dialog, TextView.class, level).getParent();
            levels.performItemClick(FormDriver.find(dialog, TextView.class, level), 0, 0);
            FormDriver.settle();
        }
        FormDriver.find(dialog, Button.class, "OK").performClick();
        FormDriver.settle();
        FormDriver.click(main, "Finish");
        FormDriver.answerDialog(FormDriver.OK);

        AppDriver.waitFor(() -> !server.getState().getEvents().isEmpty());
        ReceivedEvent completed = server.getState().getEvents().get(0);
        assertEquals("Site Visit.TaskComplete", completed.getMessageName());
        assertEquals(Constants.UNSCHEDULED_ID, completed.getTaskId());
        String values = completed.getContentAsString();
        assertTrue(values, values.contains("<DataItem name=\"CustomerName\" type=\"string\">Jane Doe</DataItem>"));
        assertTrue(values, values.contains("<DataItem name=\"JobSize\" type=\"string\">Large job</DataItem>"));
        assertTrue(values, values.contains("<DataItem name=\"Outcome\" type=\"string\">Pass</DataItem>"));
        assertTrue(values, values.contains("<DataItem name=\"SOR\" type=\"string\">P100</DataItem>"));
    }
}
