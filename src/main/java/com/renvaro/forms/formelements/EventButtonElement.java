/*
 * A button that submits the event described by its EventFormItem through TaskEventManager when
 * clicked. The submission uses the item's message name, business container and form data as XML,
 * and stamps the item with the send time. A single-use event disables the button after a
 * successful send and starts disabled once it has been sent. Item binding and validation are
 * handed to ItemUpdater and ElementValidator, and saveValue has nothing to store.
 */
package com.renvaro.forms.formelements;

import android.content.Context;

import com.renvaro.business.tasks.TaskEventManager;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.ButtonControl;
import com.renvaro.forms.controls.ControlMarker;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlButtonListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formelements.utils.ElementValidator;
import com.renvaro.forms.formelements.utils.ItemUpdater;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithValidation;
import com.renvaro.forms.formitems.EventFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;
import com.renvaro.services.taskqueue.DataFormat;

import java.util.Collection;

@FormElementType(name = "EventButton")
public class EventButtonElement extends ButtonFormElementBase implements
		FormControlButtonListener, FormItemHolder, DataElement,
		IElementWithValidation {

	private EventFormItem eventFormItem;

	private ButtonControl control;

	/**
	 * Shared helpers that bind the item from a data container and validate this element.
	 */
	private ItemUpdater<EventButtonElement> itemUpdater = new ItemUpdater<EventButtonElement>();
	private ElementValidator<EventButtonElement> elementValidator = new ElementValidator<EventButtonElement>();

	public EventButtonElement(Block formPage) {
		super(formPage.getContainer());
	}

	@Override
	public Class<?> getControlType() {

		return ButtonControl.class;
	}

	public ButtonControl getControl() {
		return this.control;
	}

	@Override
	public void setControl(FormElement control,
			ControlBinding dataContainer) {
		if (!(control instanceof ButtonControl)) {
			throw new IllegalArgumentException(
					"The control is not of the expected type");
		}

		// The binding argument is not kept, unlike in the other elements.
		this.control = (ButtonControl) control;
		prepareControl();
	}

	/**
	 * The control must still be set, because its click listener is removed before the reference is
	 * cleared.
	 */
	public void clearControl() {
		control.removeButtonClickedListener(this);
		this.control = null;
	}

	public void show() {
		checkControl();

		// The button is enabled only when the element is enabled and the event can still be sent.
		control.setEnabled(isEnabled() && canSend());
		control.setColour(this.getColour());
		control.addButtonClickedListener(this);
		control.show();
	}

	public void hide() {
		checkControl();
		control.hide();
	}

	public FormItem getItem() {
		return eventFormItem;
	}

	public void setItem(FormItem item) {
		if (!(item instanceof EventFormItem))
			throw new IllegalArgumentException(
					"EventButtonElement expects an event form item");
		eventFormItem = ((EventFormItem) item);
	}

	public final void setFormDataContainer(DataContainer formDataContainer) {
		itemUpdater.setItemFromContainer(this, formDataContainer);
	}

	public final void clearFormDataContainer() {
		itemUpdater.refreshItem(this);
	}

	public void saveValue() {
	}

	public void validate(
			Collection<ElementValidationError> validationErrors) {
		elementValidator.validateElement(this, validationErrors);
	}

	public void onFormControlButtonClicked(ControlMarker marker, Context context) {
		if (canSend()) {
			// The same timestamp is stored on the item and passed to submitEvent, so both record
			// the same moment.
			org.joda.time.DateTime sentAt = org.joda.time.DateTime.now();
			eventFormItem.setSentAt(sentAt);

			try {
				TaskEventManager.Instance.submitEvent(
						eventFormItem.getMessageName(),
						eventFormItem.getDataContainer().getBusinessContainer(),
						eventFormItem.getFormData(), DataFormat.Xml, sentAt);

				// The button is disabled only after a successful submit, and only for single-use
				// events.
				if (eventFormItem.isSingleUse())
					control.setEnabled(false);
			} catch (Exception e) {
				String title = DialogUtils.getErrorTitle(context);
				DialogUtils.showAlertDialog(context, e.getMessage(), title,
						DialogUtils.AlertStyle.Error);
			}
		}
	}

	// A single-use event can be sent only once
	private boolean canSend() {
		// For example, a repeatable event always returns true, and a single-use event returns true
		// until isSent reports it has gone out.
		return !eventFormItem.isSingleUse() || !eventFormItem.isSent();
	}

	/**
	 * Disabled buttons are left out of validation.
	 */
	public boolean isReadyForValidation() {
		return isEnabled();
	}

  @Override
  public void prepareControl() {

    // Alignment is applied before the base class preparation runs.
    getControl().setAlignment(this.getAlignment());

    super.prepareControl();

  }

	
}
