/*
 * Binds a BranchFormItem to a BranchButtonControl. setItem accepts only branch items, and
 * setControl stores the control and prepares it with the target branch name and the inherited
 * button state. show registers this element as a listener on the item and displays the control;
 * clearControl unregisters it and drops the control. Because show and clearControl both
 * dereference the item, setItem must be called first. Data-container handling and validation are
 * delegated to the ItemUpdater and ElementValidator helpers.
 */
package com.renvaro.forms.formelements;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.BranchButtonControl;
import com.renvaro.forms.controls.ButtonControl;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formelements.utils.ElementValidator;
import com.renvaro.forms.formelements.utils.ItemUpdater;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithValidation;
import com.renvaro.forms.formitems.BranchFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.Collection;

@FormElementType(name = "BranchButton")
public class BranchButtonElement extends BranchButtonFormElementBase implements PropertyChangedListener, FormItemHolder,
							DataElement, IElementWithValidation
{
	private ItemUpdater<BranchButtonElement> containerHelper = new ItemUpdater<>();
	private ElementValidator<BranchButtonElement> validationHelper = new ElementValidator<>();

	private BranchButtonControl control;
	private BranchFormItem item;

	public BranchButtonElement(Block block)
	{
		super(block.getContainer());
	}

	@Override
	public Class<?> getControlType()
	{
		return BranchButtonControl.class;
	}

	@Override
	public ButtonControl getControl()
	{
		return control;
	}
	/**
	 * Set the branch button control associated with this element along with a data binding.
	 */
	@Override
	public void setControl(com.renvaro.forms.controls.FormElement baseControl, ControlBinding binding) {
		// The cast rejects a control of another type with a ClassCastException. A null argument
		// passes the cast and is caught by the check below.
		BranchButtonControl control = (BranchButtonControl)baseControl;
		if (control == null) {
			throw new IllegalArgumentException("The control is not of the expected type");
		}
		// The control must be stored before prepareControl, which reads it through getControl.
		this.control = control;
		prepareControl();
	}

	@Override
	public void prepareControl() {
		// The branch name is set first; the super call then applies width, typeface, caption text,
		// colour, read-only state and visibility.
		control.setBranchName(getTargetBranchName());

		super.prepareControl();
	}

	@Override
	public void clearControl() {
		// Precondition: setItem has been called, otherwise item is null here.
		item.unregisterPropertyChangedListener(this);
		control = null;
	}

	@Override
	public void show() {
		checkControl();
		// Registration happens on every show. hide does not unregister; only clearControl removes
		// the listener.
		item.registerPropertyChangedListener(this);
		control.show();
	}

	@Override
	public void hide() {
		checkControl();
		control.hide();
	}

	/**
	 * Empty, so item property notifications do not change this control.
	 */
	@Override
	protected void onItemPropertyChanged(String propertyName) {

	}

	@Override
	public FormItem getItem() {
		return item;
	}

	@Override
	public void setItem(FormItem item) {
		// A null item also fails instanceof and is rejected with the same message.
		if (!(item instanceof BranchFormItem)) {
			throw new IllegalArgumentException("BranchButtonElement expects a branch form item");
		}
		this.item = (BranchFormItem)item;
	}

	@Override
	public final void setFormDataContainer(DataContainer dataContainer)
	{
		containerHelper.setItemFromContainer(this, dataContainer);
	}

	@Override
	public final void clearFormDataContainer()
	{
		containerHelper.refreshItem(this);
	}

	@Override
	public void saveValue()
	{
	}

	@Override
	public void validate(Collection<ElementValidationError> errors)
	{
		validationHelper.validateElement(this, errors);
	}

	@Override
	public boolean isReadyForValidation()
	{
		// Validation applies only while the button is enabled. The enabled flag starts false until
		// setEnabled(true) is called.
		return isEnabled();
	}
}
