package com.renvaro.forms.formitems;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvaro.forms.structure.FormStructureBase;
import com.renvaro.forms.structure.TestForms;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormItemValidationTest {

    private FormStructureBase items;

    @Before
    public void loadForm() throws Exception {
        items = TestForms.siteVisit().getStructure();
    }

    @Test
    public void requiredTextNeedsAValue() {
        StringFormItem name = (StringFormItem) items.findFormItem("Name");

        assertEquals("A value is required", name.validate().getText());
        name.setValue("Ann");
        assertNull(name.validate());
    }

    @Test
    public void integerMustLieBetweenItsLimits() {
        IntegerFormItem age = (IntegerFormItem) items.findFormItem("Age");

        age.setValue(121);
        assertEquals("Value must be less than or equal to 120", age.validate().getText());
        age.setValue(-1);
        assertEquals("Value must be greater than or equal to 0", age.validate().getText());
        age.setValue(42);
        assertNull(age.validate());
    }

    @Test
    public void decimalBelowItsMinimumIsRefused() {
        DecimalFormItem price = (DecimalFormItem) items.findFormItem("Price");

        price.setValue(-0.5);
        assertEquals("Value must be greater than or equal to 0.0", price.validate().getText());
        price.setValue(3.25);
        assertNull(price.validate());
    }

    @Test
    public void dateIsRequiredAndBounded() {
        DateFormItem visitDate = (DateFormItem) items.findFormItem("VisitDate");

        assertEquals("Value is required", visitDate.validate().getText());
        visitDate.setValue(new DateTime(2031, 1, 1, 0, 0));
        assertEquals(0, visitDate.validate().getText().indexOf("Value must be less than or equal to"));
        visitDate.setValue(new DateTime(2024, 5, 1, 0, 0));
        assertNull(visitDate.validate());
    }

    @Test
    public void optionOutsideTheListIsNotKept() {
        OptionListFormItem outcome = (OptionListFormItem) items.findFormItem("Outcome");

        outcome.setValue("Maybe");
        assertEquals("Value is required", outcome.validate().getText());
        outcome.setValue("Refer");
        assertNull(outcome.validate());
    }
}
