package com.renvaro.forms.navigation;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.renvaro.android.views.SignatureView;
import com.renvaro.forms.formitems.BranchFormItem;
import com.renvaro.forms.formitems.DateFormItem;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.formitems.SignatureFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.formitems.validators.FormValidationException;
import com.renvaro.resources.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A form of three pages (inspector and visit date / outcome and signature / meter readings group), built from its
 * XML definition and filled in through its controls, hosted the way TaskFragment hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormNavigatorTest
{
    @Test
    public void formIsFilledInPageByPageAndItsValuesReadBack() throws Exception
    {
        OpenForm form = new OpenForm("inspection-report.xml");

        // page 1: typed text and a picked date
        form.type(form.views(EditText.class, R.id.textbox_editor).get(0), "J. Smith");
        form.views(EditText.class, R.id.element_datefield).get(0)
                .dispatchTouchEvent(OpenForm.touch(MotionEvent.ACTION_UP, 0, 0));
        form.settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.settle();

        // page 2: a chosen option and a drawn signature; back to page 1 and forward again keeps the values
        form.next();
        for (RadioButton option : form.views(RadioButton.class, View.NO_ID))
        {
            if ("Fail".contentEquals(option.getText()))
            {
                option.performClick();
            }
        }
        SignatureView signature = form.views(SignatureView.class, R.id.signature).get(0);
        signature.dispatchTouchEvent(OpenForm.touch(MotionEvent.ACTION_DOWN, 20, 20));
        signature.dispatchTouchEvent(OpenForm.touch(MotionEvent.ACTION_MOVE, 80, 50));
        signature.dispatchTouchEvent(OpenForm.touch(MotionEvent.ACTION_UP, 120, 60));
        form.settle();
        form.navigator.movePrevious();
        form.settle();
        assertEquals("J. Smith", form.views(EditText.class, R.id.textbox_editor).get(0).getText().toString());
        form.next();
        form.next();

        // page 3: a group row added through its sub-form
        assertEquals(NavigationEvent.EndOfForm, form.host.endEvents.get(form.host.endEvents.size() - 1));
        form.views(View.class, R.id.group_add_button).get(0).performClick();
        form.settle();
        List<EditText> rowFields = form.views(EditText.class, R.id.textbox_editor);
        form.type(rowFields.get(0), "Gas");
        form.type(rowFields.get(1), "12.5");
        form.next();

        assertEquals("J. Smith", ((StringFormItem) form.data.getFormItem("Inspector")).getValue());
        DateTime visitDate = ((DateFormItem) form.data.getFormItem("VisitDate")).getValue();
        assertEquals(new DateTime(2024, 5, 17, 0, 0), visitDate);
        assertEquals("Fail", ((OptionListFormItem) form.data.getFormItem("Outcome")).getValue());
        assertFalse(((SignatureFormItem) form.data.getFormItem("Sign")).getSignature().isEmpty());
        GroupFormItem readings = (GroupFormItem) form.data.getFormItem("Readings");
        assertEquals(1, readings.getItemGroupCount());
        assertEquals("Gas", ((StringFormItem) readings.getItemGroups().get(0).getFormItem("Meter")).getValue());
    }

    @Test
    public void nextIsRefusedWhileARequiredFieldIsEmpty() throws Exception
    {
        OpenForm form = new OpenForm("inspection-report.xml");
        int eventsBefore = form.host.endEvents.size();
        try
        {
            form.navigator.moveNext();
            fail("moved on without the inspector");
        }
        catch (FormValidationException e)
        {
            assertEquals(1, e.getErrors().size());
            assertEquals("Inspector", e.getErrors().get(0).getCaption());
        }
        form.settle();

        assertEquals(eventsBefore, form.host.endEvents.size());
        assertNotNull(form.views(EditText.class, R.id.textbox_editor).get(0).getError());
    }

    @Test
    public void branchButtonOpensItsBranchAndTheFormResumesAfterIt() throws Exception
    {
        OpenForm form = new OpenForm("branching.xml");

        form.views(Button.class, R.id.button_button).get(0).performClick();
        form.settle();
        assertEquals(NavigationEvent.EndOfBranch, form.host.endEvents.get(form.host.endEvents.size() - 1));
        assertEquals(0, form.views(EditText.class, R.id.textbox_editor).size());

        form.next();
        assertEquals(1, form.views(EditText.class, R.id.textbox_editor).size());
        assertTrue(((BranchFormItem) form.data.getFormItem("FollowupStatus")).isComplete());
    }
}
