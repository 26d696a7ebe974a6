package com.renvaro.forms.taskxml;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;

import com.renvaro.business.forms.FormTask;
import com.renvaro.forms.evaluator.ExpressionEvaluator;
import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.FormDefinition;
import com.renvaro.forms.structure.ItemGroup;
import com.renvaro.forms.structure.TaskDataLoader;
import com.renvaro.forms.structure.TestForms;

import net.sourceforge.jeval.Evaluator;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class XmlTaskSerializerTest {

    @Test
    public void taskSavedAsXmlIsRestoredWithTheSameValues() throws Exception {
        FormDefinition form = TestForms.siteVisit();
        TestForms.useNoScriptEngine();
        ExpressionEvaluator.setEvaluator(new Evaluator());
        TaskDataLoader filled = new TaskDataLoader(TestForms.source(form), false);
        ((StringFormItem) filled.getFormItem("Name")).setValue("Ann");
        ((IntegerFormItem) filled.getFormItem("Age")).setValue(42);
        GroupFormItem readings = (GroupFormItem) filled.getFormItem("Readings");
        ItemGroup row = readings.createItemGroup();
        ((DecimalFormItem) row.getFormItem("Value")).setValue(7.5);
        readings.add(row);

        FormTask task = new FormTask();
        task.setUserName("ann");
        task.setFormTypeId(form.getId());
        task.setFormTypeName(form.getName());
        task.setCreatedAt(new DateTime(2024, 5, 1, 9, 30, 0));
        task.readDataItems(filled.toXml(), true);

        XmlTaskSerializer serializer = new XmlTaskSerializer();
        FormTask restored = serializer.loadFormData(serializer.serializeFormData(task));

        assertEquals(task.getId(), restored.getId());
        assertEquals("ann", restored.getUserName());
        assertEquals(form.getId(), restored.getFormTypeId());
        assertEquals(task.getCreatedAt().getMillis(), restored.getCreatedAt().getMillis());

        TaskDataLoader reloaded = new TaskDataLoader(TestForms.source(form), false);
        reloaded.loadElement(restored.newDataItemsElement(), false);
        assertEquals("Ann", ((StringFormItem) reloaded.getFormItem("Name")).getValue());
        assertEquals(Integer.valueOf(42), ((IntegerFormItem) reloaded.getFormItem("Age")).getValue());
        ItemGroup restoredRow = ((GroupFormItem) reloaded.getFormItem("Readings")).getItemGroups().get(0);
        assertEquals(7.5, ((DecimalFormItem) restoredRow.getFormItem("Value")).getValue(), 0);
    }
}
