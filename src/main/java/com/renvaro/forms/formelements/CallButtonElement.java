/*
 * Binds a button control to a CallFormItem so that a click can start a phone call. setControl
 * attaches the button and prepares it, show pushes colour and enabled state and registers this
 * element as click listener, and clearControl removes that listener and drops the control. On
 * click, the device's telephony state decides between a dial or call intent and an alert showing
 * the number; both paths stamp the current time on the item. Data binding and validation are
 * handed to an ItemUpdater and an ElementValidator.
 */
package com.renvaro.forms.formelements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.renvaro.resources.R;
import com.renvaro.forms.controls.ButtonControl;
import com.renvaro.forms.controls.ControlMarker;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.utils.DialogUtils;
import com.renvaro.forms.controls.utils.FormControlButtonListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formelements.utils.ElementValidator;
import com.renvaro.forms.formelements.utils.ItemUpdater;
import com.renvaro.forms.formelements.utils.interfaces.IElementWithValidation;
import com.renvaro.forms.formitems.CallFormItem;
import com.renvaro.forms.structure.Block;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import java.util.Collection;

import org.joda.time.DateTime;

/** Element that can initiate a telephone call. */
@FormElementType(name = "Call Button")
public class CallButtonElement extends CallButtonFormElementBase
	implements FormControlButtonListener, FormItemHolder, DataElement, IElementWithValidation
{
	/**
	 * Null until setControl and again after clearControl; show and hide call checkControl before
	 * using it.
	 */
	private ButtonControl control;
	/** Associated item. */
	private CallFormItem item;

	/** Handles data binding between this element and its associated form item. */
	private ItemUpdater<CallButtonElement> formDataBinder = new ItemUpdater<CallButtonElement>();

	/** Validation. */
	private ElementValidator<CallButtonElement> validator = new ElementValidator<CallButtonElement>();

	/**
	 * Instantiate a new CallButtonElement.
	 *
	 * @param block The parent block.
	 */
	public CallButtonElement(Block block)
	{
		super(block.getContainer());
	}

	// region Control handling

	@Override
	public Class<?> getControlType()
	{
		return ButtonControl.class;
	}

	@Override
	public ButtonControl getControl()
	{
		return control;
	}

	@Override
	public void setControl(FormElement control, ControlBinding binding)
	{
		// Any control other than a ButtonControl is rejected before the field changes, so a failed
		// call leaves the previous control in place.
		if (!(control instanceof ButtonControl))
		{
			throw new IllegalArgumentException("The control is not of the expected type");
		}
		this.control = (ButtonControl) control;
		// Runs only after the field is assigned, because prepareControl reads the control through
		// getControl.
		prepareControl();
	}

	@Override
	public void clearControl()
	{
		// The control is dereferenced directly, so this relies on setControl having been called
		// first.
		control.removeButtonClickedListener(this);
		control = null;
	}

	@Override
	public void show()
	{
		checkControl();

		// Colour and enabled state are copied from the element each time it is shown.
		control.setColour(getColour());
		control.setEnabled(isEnabled());

		// The listener registered here is the one clearControl removes.
		control.addButtonClickedListener(this);

		control.show();
	}

	@Override
	public void hide()
	{
		checkControl();
		control.hide();
	}

	// endregion

	// region FormItemHolder implementation

	@Override
	public FormItem getItem()
	{
		return item;
	}

	@Override
	public void setItem(FormItem item)
	{
		// Same type guard as setControl: only a CallFormItem is accepted.
		if (!(item instanceof CallFormItem))
		{
			throw new IllegalArgumentException("CallButtonElement expects a CallFormItem");
		}
		this.item = (CallFormItem) item;
	}

	// endregion

	// region DataElement implementation

	@Override
	public final void setFormDataContainer(DataContainer container)
	{
		// The ItemUpdater does the binding, receiving this element and the container.
		formDataBinder.setItemFromContainer(this, container);
	}

	@Override
	public final void clearFormDataContainer()
	{
		formDataBinder.refreshItem(this);
	}

	// endregion

	// region Saving

	@Override
	public void saveValue()
	{
		// Nothing to do here.
	}

	// endregion

	// region Validation

	@Override
	public void validate(Collection<ElementValidationError> errors)
	{
		validator.validateElement(this, errors);
	}

	@Override
	public boolean isReadyForValidation()
	{
		// A disabled button is never validated.
		return isEnabled();
	}

	// endregion

	// region FormControlButtonListener implementation

	@Override
	public void onFormControlButtonClicked(ControlMarker control, Context context)
	{
		// Attempt to start a call to the specified number.

		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A call is attempted only when the SIM reports ready and the phone type is not
		// PHONE_TYPE_NONE; a device without a telephony radio takes the alert path.
		boolean canMakeCall = ((telMgr.getSimState() == TelephonyManager.SIM_STATE_READY)
			&& (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));

		if (canMakeCall)
		{
			// A prompting element opens the dialer with the number filled in for the user to
			// confirm (ACTION_DIAL), while otherwise ACTION_CALL places the call directly.
			Intent callIntent = new Intent(isPrompt() ? Intent.ACTION_DIAL : Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + getTelephoneNumber()));
			context.startActivity(callIntent);

			// The time recorded is when the intent is started, not when the call connects.
			item.setCalledAt(DateTime.now());
		}
		else
		{
			DialogUtils.showAlertDialog(context,
				String.format("Please Call %s.", getTelephoneNumber()),
				context.getResources().getString(R.string.dialog_title_makecall),
				DialogUtils.AlertStyle.Exclamation);

			// The call time is recorded even when only the alert with the number was shown.
			item.setCalledAt(DateTime.now());
		}
	}

	// endregion

	// region BaseFormElement overrides

	@Override
	public void prepareControl()
	{
		// Alignment is applied before the base class prepares the control.
		getControl().setAlignment(getAlignment());
		super.prepareControl();
	}

	// endregion
}
