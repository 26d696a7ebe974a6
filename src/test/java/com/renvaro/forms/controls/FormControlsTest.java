package com.renvaro.forms.controls;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.view.ViewGroup;

import com.renvaro.forms.formitems.CallFormItem;
import com.renvaro.forms.formitems.DataListFormItem;
import com.renvaro.forms.formitems.DataTreeFormItem;
import com.renvaro.forms.formitems.DateTimeFormItem;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.formitems.MultiOptionListFormItem;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.formitems.TimeFormItem;
import com.renvaro.forms.controls.pickers.DatePickerFragment;
import com.renvaro.forms.controls.pickers.TimePickerFragment;
import com.renvaro.forms.controls.treeselect.TreeSelectDialogFragment;
import com.renvaro.forms.navigation.OpenForm;
import com.renvaro.forms.structure.ItemGroup;
import com.renvaro.logging.ResourceFileManager;
import com.renvaro.resources.R;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * The input controls of one page (number box, time picker, drop-down, check list, data-tree picker, with a label,
 * spacer and column break around them), each used the way the user does and read back from the form's items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormControlsTest
{
    @Test
    public void eachControlStoresWhatIsEnteredInItsItem() throws Exception
    {
        OpenForm form = new OpenForm("controls-sampler.xml");

        form.type(form.views(EditText.class, R.id.textbox_editor).get(0), "42");

        form.views(EditText.class, R.id.element_timefield).get(0)
                .dispatchTouchEvent(OpenForm.touch(MotionEvent.ACTION_UP, 0, 0));
        form.settle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.settle();

        Spinner priority = form.views(Spinner.class, R.id.spinner).get(0);
        priority.setSelection(2);
        form.settle();

        for (CheckBox hazard : form.views(CheckBox.class, View.NO_ID))
        {
            if (!"Flood".contentEquals(hazard.getText()))
            {
                hazard.performClick();
            }
        }
        form.settle();

        form.views(Spinner.class, R.id.spinner).get(1).dispatchTouchEvent(OpenForm.touch(MotionEvent.ACTION_UP, 0, 0));
        form.settle();
        android.app.Dialog tree = ShadowDialog.getLatestDialog();
        ListView treeItems = (ListView) tree.findViewById(R.id.list_treeitems);
        clickItem(treeItems, 0); // Kitchen
        clickItem(treeItems, 0); // Sink
        tree.findViewById(R.id.button_ok).performClick();
        form.settle();

        assertEquals(Integer.valueOf(42), ((IntegerFormItem) form.data.getFormItem("Count")).getValue());
        assertEquals(new LocalTime(9, 30), ((TimeFormItem) form.data.getFormItem("StartTime")).getValue());
        assertEquals("High", ((OptionListFormItem) form.data.getFormItem("Priority")).getValue());
        assertEquals(Arrays.asList("Fire", "Gas"),
                ((MultiOptionListFormItem) form.data.getFormItem("Hazards")).getSelectedItems());
        assertEquals("KIT-SINK", ((DataTreeFormItem) form.data.getFormItem("Room")).getValue());
    }

    @Test
    public void aPickerTheSystemRecreatesWithoutItsControlIsClosed() throws Exception
    {
        // after a rotation or a process restore the system re-creates an open picker through its empty constructor
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get()
                .getSupportFragmentManager();
        for (DialogFragment picker : new DialogFragment[] {new DatePickerFragment(), new TimePickerFragment(),
                new TreeSelectDialogFragment()})
        {
            picker.show(fragments, "picker");
            fragments.executePendingTransactions();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(fragments.findFragmentByTag("picker"));
        }
    }

    @Test
    public void deployedReferenceDataFeedsTheDataBoundListAndTheDoorstepPicker() throws Exception
    {
        deploy(new File("stubs/sample-data/reference/trades.xml"));
        deploy(new File("src/test/resources/forms/repairs.xml"));
        OpenForm form = new OpenForm("reference-data.xml");

        form.views(Spinner.class, R.id.spinner).get(0).setSelection(1);
        form.settle();

        form.views(View.class, R.id.button_diagnose).get(0).performClick();
        form.settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView levels = first(dialog, ListView.class, null);
        clickItem(levels, 0); // Kitchen
        clickItem(levels, 0); // Tap
        first(dialog, EditText.class, null).setText("Under the sink");
        first(dialog, Button.class, "OK").performClick();
        form.settle();

        assertEquals("EL", ((DataListFormItem) form.data.getFormItem("Trade")).getValue());
        ItemGroup diagnosis = ((GroupFormItem) form.data.getFormItem("Diagnosis")).getItemGroups().get(0);
        assertEquals("Kitchen", ((StringFormItem) diagnosis.getFormItem("Level1")).getValue());
        assertEquals("Tap", ((StringFormItem) diagnosis.getFormItem("Level2")).getValue());
        assertEquals("Under the sink", ((StringFormItem) diagnosis.getFormItem("Location")).getValue());
        assertEquals("P100", ((StringFormItem) diagnosis.getFormItem("SOR")).getValue());
    }

    /** Puts a reference data file among the deployed resources, as a reference data update does. */
    private static void deploy(File source) throws Exception
    {
        File deployed = new File(ResourceFileManager.getResourcesDirectory(),
                source.getName().replace(".xml", ".00000001.xml"));
        deployed.getParentFile().mkdirs();
        Files.copy(source.toPath(), deployed.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ResourceFileManager.refreshIndex();
    }

    private static <T extends View> T first(View view, Class<T> type, String text)
    {
        if (type.isInstance(view) && (text == null || text.contentEquals(((android.widget.TextView) view).getText())))
        {
            return type.cast(view);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = first(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickItem(ListView list, int position)
    {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void secondSetOfControlsStoresWhatIsEnteredInItsItems() throws Exception
    {
        OpenForm form = new OpenForm("more-controls.xml");

        form.type(form.views(EditText.class, R.id.textbox_editor).get(0), "s3cret");
        form.type(form.views(EditText.class, R.id.textbox_editor).get(1), "9.75");

        form.views(EditText.class, R.id.element_datefield).get(0)
                .dispatchTouchEvent(OpenForm.touch(MotionEvent.ACTION_UP, 0, 0));
        form.settle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2025, 0, 31);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.views(EditText.class, R.id.element_timefield).get(0)
                .dispatchTouchEvent(OpenForm.touch(MotionEvent.ACTION_UP, 0, 0));
        form.settle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(14, 45);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.settle();

        // location: the predefined ("home") location, then a place chosen on the full-screen map
        ((StringFormItem) form.data.getFormItem("HomeLat")).setValue("51.5");
        ((StringFormItem) form.data.getFormItem("HomeLng")).setValue("-0.12");
        form.views(View.class, R.id.button_home).get(0).performClick();
        form.settle();
        assertEquals(51.5, ((DecimalFormItem) form.data.getFormItem("Lat")).getValue(), 1e-9);
        View map = form.views(View.class, R.id.clickable_map_fragment).get(0);
        map.dispatchTouchEvent(OpenForm.touch(MotionEvent.ACTION_DOWN, 10, 10));
        map.dispatchTouchEvent(OpenForm.touch(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(51.5, form.host.startedIntent.getDoubleExtra("Latitude", 0), 1e-9);
        form.navigator.findControl("mapSite").onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("Latitude", 52.2).putExtra("Longitude", 0.12));
        form.settle();

        // photo: the camera's picture is handed to the task as an attachment
        form.navigator.findControl("imgPhoto").onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
        form.settle();

        // call button: the call is started and recorded
        form.views(Button.class, R.id.button_button).get(0).performClick();
        form.settle();
        Intent call = shadowOf(form.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01234 567890", call.getDataString());
        assertTrue(((CallFormItem) form.data.getFormItem("OfficeCall")).hasCalled());
        // a call button set to prompt opens the dialer for the user to confirm the call
        form.views(Button.class, R.id.button_button).get(1).performClick();
        form.settle();
        assertEquals(Intent.ACTION_DIAL, shadowOf(form.activity).getNextStartedActivity().getAction());

        // data grid: a row added through its sub-form
        form.views(View.class, R.id.group_add_button).get(0).performClick();
        form.settle();
        form.type(form.views(EditText.class, R.id.textbox_editor).get(0), "Valve");
        form.next();

        assertEquals("s3cret", ((StringFormItem) form.data.getFormItem("AccessCode")).getValue());
        assertEquals(9.75, ((DecimalFormItem) form.data.getFormItem("Price")).getValue(), 1e-9);
        assertEquals(new DateTime(2025, 1, 31, 14, 45), ((DateTimeFormItem) form.data.getFormItem("Due")).getValue());
        assertEquals(52.2, ((DecimalFormItem) form.data.getFormItem("Lat")).getValue(), 1e-9);
        assertEquals(0.12, ((DecimalFormItem) form.data.getFormItem("Lng")).getValue(), 1e-9);
        assertEquals(1, form.attachments.size());
        GroupFormItem parts = (GroupFormItem) form.data.getFormItem("Parts");
        assertEquals("Valve", ((StringFormItem) parts.getItemGroups().get(0).getFormItem("PartName")).getValue());
        assertNotNull(form.views(View.class, R.id.button_diagnose).get(0));
    }
}
