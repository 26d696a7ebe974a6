package com.renvaro.forms.structure;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvaro.forms.formitems.DecimalFormItem;
import com.renvaro.forms.formitems.GroupFormItem;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.formitems.OptionListFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.formitems.ValuedFormItem;

import net.sourceforge.jeval.Evaluator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormDefinitionTest {

    @Test
    public void definitionIsParsedIntoItemsGroupsAndFormulas() throws Exception {
        FormDefinition form = TestForms.siteVisit();
        FormStructureBase structure = form.getStructure();

        assertEquals("Site visit", form.getName());
        assertEquals(3, form.getVersion());
        assertEquals(9, form.getFormItems().size());
        assertTrue(structure.findFormItem("Age") instanceof IntegerFormItem);
        assertTrue(((StringFormItem) structure.findFormItem("Name")).isMandatory());
        assertEquals(3, ((OptionListFormItem) structure.findFormItem("Outcome")).getItems().size());
        assertTrue(form.hasFormula());
        assertTrue(((ValuedFormItem) structure.findFormItem("Category")).isValueFormulaDefined());

        GroupFormItem readings = (GroupFormItem) structure.findFormItem("Readings");
        List<FormItem> rowItems = readings.getTemplateFormItems();
        assertEquals("Meter", rowItems.get(0).getName());
        assertTrue(rowItems.get(1) instanceof DecimalFormItem);
    }

    @Test
    public void rowsOfARepeatingGroupAreSavedAndLoadedBack() throws Exception {
        FormDefinition form = TestForms.siteVisit();
        TestForms.useNoScriptEngine();
        com.renvaro.forms.evaluator.ExpressionEvaluator.setEvaluator(new Evaluator());

        TaskDataLoader data = new TaskDataLoader(TestForms.source(form), false);
        GroupFormItem readings = (GroupFormItem) data.getFormItem("Readings");
        ItemGroup row = readings.createItemGroup();
        ((StringFormItem) row.getFormItem("Meter")).setValue("Gas");
        ((DecimalFormItem) row.getFormItem("Value")).setValue(12.5);
        readings.add(row);

        TaskDataLoader restored = new TaskDataLoader(TestForms.source(form), false);
        restored.loadElement(data.toXml(), false);

        GroupFormItem restoredReadings = (GroupFormItem) restored.getFormItem("Readings");
        assertEquals(1, restoredReadings.getItemGroupCount());
        ItemGroup restoredRow = restoredReadings.getItemGroups().get(0);
        assertEquals("Gas", ((StringFormItem) restoredRow.getFormItem("Meter")).getValue());
        assertEquals(12.5, ((DecimalFormItem) restoredRow.getFormItem("Value")).getValue(), 0);
    }
}
