/*
 * Marks a page break in a form's layout. It keeps whatever control it is given and reports its
 * layout type as PageBreak, with no visible content, value, height or focus.
 */
package com.renvaro.forms.formelements;

import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.PageBreakControl;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.navigation.LayoutItem;
import com.renvaro.forms.navigation.LayoutType;
import com.renvaro.forms.structure.Block;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import org.w3c.dom.Element;

@FormElementType(name = "PageBreak")
public class PageBreakElement extends BaseFormElement implements LayoutItem {
    private FormElement control;

    public PageBreakElement(Block block)
    {
        super(block.getContainer());
    }

    @Override
    public Class<?> getControlType(){
        return PageBreakControl.class;
    }

    @Override
    public FormElement getControl()
    {
        return control;
    }

    /**
     * Stores the control as given, with no type check and without keeping the binding.
     */
    @Override
    public void setControl(FormElement value, ControlBinding controlBinding) {
        this.control = value;
    }

    @Override
    public void clearControl(){
        control = null;
    }

    @Override
    public void show()
    {

    }

    @Override
    public void hide()
    {

    }

    /**
     * The break asks for no vertical space.
     */
    public int getRequiredControlHeight(){
        return 0;
    }

    @Override
    public boolean canReceiveFocus()
    {
        return false;
    }

    /**
     * The break has no XML settings to read.
     */
    @Override
    public void loadFromXml(Element elem) {

    }

    @Override
    public LayoutType getLayoutType(){
        return LayoutType.PageBreak;
    }
}
