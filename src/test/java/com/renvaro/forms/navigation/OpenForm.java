package com.renvaro.forms.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renvaro.forms.FormElementFactory;
import com.renvaro.forms.structure.FormDefinition;
import com.renvaro.forms.structure.TaskDataLoader;
import com.renvaro.forms.structure.TestForms;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: a form definition from src/test/resources/forms, loaded through FormDefinition and the element factory,
 * given task data and shown page by page by a FormNavigator in a TestFormHostFragment, as TaskFragment does.
 */
public class OpenForm
{
    public final FragmentActivity activity;
    public final TestFormHostFragment host;
    public final TaskDataLoader data;
    public final FormNavigator navigator;
    /** The contents handed to the task as new attachments (photos). */
    public final List<byte[]> attachments = new ArrayList<byte[]>();

    public OpenForm(String resource) throws Exception
    {
        FormElementFactory.initialize(RuntimeEnvironment.getApplication(),
                Collections.singletonList("com.renvaro.forms.formelements"));
        FormDefinition form = TestForms.load(resource);
        data = new TaskDataLoader(TestForms.source(form, attachments), false);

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

    public void next() throws InterruptedException
    {
        navigator.moveNext();
        settle();
    }

    public void type(EditText field, String text) throws InterruptedException
    {
        field.setText(text);
        settle();
    }

    /** Runs the main looper until the background threads of the controls and the navigator have finished. */
    public void settle() throws InterruptedException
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

    public static MotionEvent touch(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** The shown views of the form of a type (and id, unless NO_ID), in layout order. */
    public <T extends View> List<T> views(Class<T> type, int id)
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
}
