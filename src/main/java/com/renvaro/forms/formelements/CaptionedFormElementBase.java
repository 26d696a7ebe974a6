package com.renvaro.forms.formelements;

import android.os.Handler;
import android.os.Looper;

import com.renvaro.forms.controls.LabelControl;
import com.renvaro.forms.formelements.utils.ElementValidationError;
import com.renvaro.forms.formelements.utils.ElementValidator;
import com.renvaro.forms.formelements.utils.ItemUpdater;
import com.renvaro.forms.formelements.utils.interfaces.IInteractiveElement;
import com.renvaro.forms.structure.DataContainer;
import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

import java.util.Collection;

/**
 * Base class for elements that host interactive {@link LabelControl FormControl}s and have a caption.
 */
public abstract class CaptionedFormElementBase extends LabelFormElementBase
	implements FormItemHolder, DataElement, IInteractiveElement
{
	/**
	 * The XML name is the attribute read when loading; the property name is the one raised in
	 * change notifications.
	 */
	public static final String XML_NAME_READ_ONLY = "readOnly";
	public static final String PROP_NAME_READ_ONLY = "ReadOnly";

	private boolean readOnly;

	/** Handles data binding between this element and its associated form item. */
	private ItemUpdater<CaptionedFormElementBase> formDataBinder = new ItemUpdater<CaptionedFormElementBase>();

	/** Validation. */
	private ElementValidator<CaptionedFormElementBase> validator = new ElementValidator<CaptionedFormElementBase>();

	// region Constructor

	/**
	 * {@inheritDoc}
	 */
	protected CaptionedFormElementBase(ItemLookup itemLookup)
	{
		super(itemLookup);

		// Every captioned element starts with a caption width of 50. Subclasses can still change
		// it after construction.
		setCaptionWidth(50);
	}

	// endregion

	// region Properties

	/**
	 * Whether the user can modify the value.
	 *
	 * @see CaptionedFormElementBase#isControlReadOnly()
	 */
	@Override
	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Whether the user can modify the value.
	 *
	 * @param readOnly Whether the user can modify the value.
	 */
	@Override
	@ElementPropertySetter(xmlName = XML_NAME_READ_ONLY)
	public void setReadOnly(boolean readOnly)
	{
		// A notification is raised only on an actual change, so setting the same value twice
		// raises nothing.
		if (readOnly != this.readOnly)
		{
			this.readOnly = readOnly;
			onElementPropertyChanged(PROP_NAME_READ_ONLY);
		}
	}

	// endregion

	// region BaseFormElement overrides

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onElementPropertyChanged(String propertyName)
	{
		// The control is updated through a post to the main looper, so it is always changed on the
		// main thread, whichever thread changed the property.
		if ((getControl() != null) && PROP_NAME_READ_ONLY.equals(propertyName))
		{
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// This uses the effective state, so a formula-driven item stays read-only even
					// when the readOnly property is false.
					getControl().setReadOnly(isControlReadOnly());
				}
			});
		}

		super.onElementPropertyChanged(propertyName);
	}

	// endregion

	// region Control

	@Override
	public abstract LabelControl getControl();

	// endregion

	// region IInteractiveElement implementation

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean canReceiveFocus()
	{
		return ((getControl() != null) && isVisible() && !isControlReadOnly());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isControlReadOnly()
	{
		// True when the readOnly property is set or the item's value comes from a formula.
		return (isReadOnly() || isItemValueFormulaDefined());
	}

	@Override
	public boolean isItemValueFormulaDefined()
	{
		return false;
	}

	// endregion

	// region DataElement implementation

	@Override
	public final void setFormDataContainer(DataContainer container)
	{
		formDataBinder.setItemFromContainer(this, container);
	}

	@Override
	public final void clearFormDataContainer()
	{
		formDataBinder.refreshItem(this);
	}

	// endregion

	// region Validation

	@Override
	public boolean isReadyForValidation()
	{
		// Read-only controls, including formula-driven ones, are skipped by validation.
		return !isControlReadOnly();
	}

	@Override
	public final void validate(Collection<ElementValidationError> errors)
	{
		// The validator's result becomes the control's error, so a control must be bound when this
		// is called.
		getControl().setError(validator.validateElement(this, errors));
	}

	// endregion
}
