package com.renvaro.forms.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.renvaro.android.views.SignatureView;
import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.FormDescriptor;
import com.renvaro.business.forms.FormSource;
import com.renvaro.forms.FormElementFactory;
import com.renvaro.forms.formitems.DateFormItem;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.formitems.SignatureFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.formitems.validators.FormValidationException;
import com.renvaro.forms.structure.FormDefinition;
import com.renvaro.forms.structure.TaskDataLoader;
import com.renvaro.resources.R;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A form of three pages (inspector and visit date / outcome and signature / meter readings group), built from its
 * XML definition and filled in through its controls, hosted the way TaskFragment hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsTestApplication.class)
public class FormNavigatorTest
{
    private FragmentActivity activity;
    private TestFormHostFragment host;
    private TaskDataLoader data;
    private FormNavigator navigator;

    @Before
    public void openForm() throws Exception
    {
        FormElementFactory.initialize(RuntimeEnvironment.getApplication(),
                Collections.singletonList("com.renvaro.forms.formelements"));
        FormDefinition form = new FormDefinition();
        try (InputStream in = getClass().getResourceAsStream("/forms/inspection-report.xml"))
        {
            form.load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
        }
        data = new TaskDataLoader(source(form), false);

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = new TestFormHostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        form.getMainBranch();
        form.applyChange(data);
        navigator = new FormNavigator(host, host, form.getStructure(), host.createControlHost(),
                new NavigationState(), false, null);
        navigator.start();
        settle();
    }

    @Test
    public void formIsFilledInPageByPageAndItsValuesReadBack() throws Exception
    {
        // page 1: typed text and a picked date
        type(views(EditText.class, R.id.textbox_editor).get(0), "J. Smith");
        views(EditText.class, R.id.element_datefield).get(0).dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0));
        settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // page 2: a chosen option and a drawn signature; back to page 1 and forward again keeps the values
        next();
        for (RadioButton option : views(RadioButton.class, View.NO_ID))
        {
            if ("Fail".contentEquals(option.getText()))
            {
                option.performClick();
            }
        }
        SignatureView signature = views(SignatureView.class, R.id.signature).get(0);
        signature.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
        signature.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 50));
        signature.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 120, 60));
        settle();
        navigator.movePrevious();
        settle();
        assertEquals("J. Smith", views(EditText.class, R.id.textbox_editor).get(0).getText().toString());
        next();

        // page 3: a group row added through its sub-form
        assertEquals(NavigationEvent.EndOfForm, host.endEvents.get(host.endEvents.size() - 1));
        views(View.class, R.id.group_add_button).get(0).performClick();
        settle();
        List<EditText> rowFields = views(EditText.class, R.id.textbox_editor);
        type(rowFields.get(0), "Gas");
        type(rowFields.get(1), "12.5");
        next();

        assertEquals("J. Smith", ((StringFormItem) data.getFormItem("Inspector")).getValue());
        DateTime visitDate = ((DateFormItem) data.getFormItem("VisitDate")).getValue();
        assertEquals(new DateTime(2024, 5, 17, 0, 0), visitDate);
        assertEquals("Fail", ((OptionListFormItem) data.getFormItem("Outcome")).getValue());
        assertFalse(((SignatureFormItem) data.getFormItem("Sign")).getSignature().isEmpty());
        GroupFormItem readings = (GroupFormItem) data.getFormItem("Readings");
        assertEquals(1, readings.getItemGroupCount());
        assertEquals("Gas", ((StringFormItem) readings.getItemGroups().get(0).getFormItem("Meter")).getValue());
    }

    @Test
    public void nextIsRefusedWhileARequiredFieldIsEmpty() throws Exception
    {
        int eventsBefore = host.endEvents.size();
        try
        {
            navigator.moveNext();
            fail("moved on without the inspector");
        }
        catch (FormValidationException e)
        {
            assertEquals(1, e.getErrors().size());
            assertEquals("Inspector", e.getErrors().get(0).getCaption());
        }
        settle();

        assertEquals(eventsBefore, host.endEvents.size());
        assertNotNull(views(EditText.class, R.id.textbox_editor).get(0).getError());
    }

    private void next() throws InterruptedException
    {
        navigator.moveNext();
        settle();
    }

    private void type(EditText field, String text) throws InterruptedException
    {
        field.setText(text);
        settle();
    }

    /** Runs the main looper until the background threads of the controls and the navigator have finished. */
    private void settle() throws InterruptedException
    {
        for (int i = 0; i < 20; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent touch(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** The shown views of the form of a type (and id, unless NO_ID), in layout order. */
    private <T extends View> List<T> views(Class<T> type, int id)
    {
        List<T> found = new ArrayList<T>();
        collect(host.taskLayout, type, id, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, int id, List<T> found)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (type.isInstance(view) && (id == View.NO_ID || view.getId() == id))
        {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), type, id, found);
            }
        }
    }

    private static FormSource source(final FormDefinition form)
    {
        return new FormSource()
        {
            @Override
            public Attachment getAttachment(int id)
            {
                return null;
            }

            @Override
            public FormDescriptor getDescriptor()
            {
                return form;
            }

            @Override
            public UUID getId()
            {
                return form.getId();
            }

            @Override
            public String getName()
            {
                return form.getName();
            }

            @Override
            public boolean isLoaded()
            {
                return true;
            }

            @Override
            public boolean isValid()
            {
                return true;
            }

            @Override
            public Attachment parseAttachment(byte[] content)
            {
                return null;
            }

            @Override
            public void setVersion(int value)
            {
            }

            @Override
            public Element updateXml(Element element)
            {
                return element;
            }
        };
    }
}
