package com.renvaro.forms.formula;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;

import com.renvaro.forms.evaluator.ExpressionEvaluator;
import com.renvaro.forms.formitems.IntegerFormItem;
import com.renvaro.forms.formitems.StringFormItem;
import com.renvaro.forms.structure.TaskDataLoader;
import com.renvaro.forms.structure.TestForms;

import net.sourceforge.jeval.Evaluator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FormulaConditionTest {

    @Test
    public void conditionPicksTheSummaryAndFollowsTheItemItReads() throws Exception {
        ExpressionEvaluator.setEvaluator(new Evaluator());
        TestForms.useNoScriptEngine();
        TaskDataLoader data = new TaskDataLoader(TestForms.source(TestForms.siteVisit()), false);
        data.loadElement(TestForms.noData(), false);

        IntegerFormItem age = (IntegerFormItem) data.getFormItem("Age");
        StringFormItem category = (StringFormItem) data.getFormItem("Category");

        age.setValue(20);
        assertEquals("Adult", category.getValue());
        age.setValue(10);
        assertEquals("Minor", category.getValue());
    }
}
