package com.renvaro.forms.structure;

import com.renvaro.android.app.TestApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.renvaro.forms.FormElementFactory;
import com.renvaro.forms.formelements.DecimalBoxElement;
import com.renvaro.forms.formelements.FormElement;
import com.renvaro.forms.formelements.GroupElement;
import com.renvaro.forms.formelements.LabelElement;
import com.renvaro.forms.formelements.TextBoxElement;
import com.renvaro.forms.formitems.GroupFormItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BranchTest {

    @Test
    public void blocksCreateTheirElementsByTagAndSetTheirProperties() throws Exception {
        FormElementFactory.initialize(RuntimeEnvironment.getApplication(),
                Collections.singletonList("com.renvaro.forms.formelements"));
        FormDefinition form = TestForms.siteVisit();
        FormStructureBase structure = form.getStructure();
        GroupFormItem readings = (GroupFormItem) structure.findFormItem("Readings");

        Branch main = form.getMainBranch();
        List<FormElement> elements = main.getFirstBlock().getElements();
        assertEquals(4, elements.size());
        TextBoxElement name = (TextBoxElement) elements.get(0);
        assertSame(structure.findFormItem("Name"), name.getItem());
        assertEquals("txtName", name.getId());
        assertEquals("Visitor name", name.getCaption());
        assertSame(readings, ((GroupElement) elements.get(3)).getItem());

        LabelElement followUp = (LabelElement) main.getBranch("Followup").getFirstBlock().getElements().get(0);
        assertEquals("Book a follow-up visit", followUp.getCaption());

        DecimalBoxElement reading = (DecimalBoxElement) readings.getGroup().getRootBranch().getFirstBlock()
                .getElements().get(1);
        assertSame(readings.getTemplateFormItems().get(1), reading.getItem());
    }
}
