package com.renvaro.forms.formelements;

import com.renvaro.common.PropertyChangedListener;
import com.renvaro.forms.controls.ColumnBreakControl;
import com.renvaro.forms.controls.ComboBoxControl;
import com.renvaro.forms.controls.FormControl;
import com.renvaro.forms.controls.FormElement;
import com.renvaro.forms.controls.utils.FormControlValueListener;
import com.renvaro.forms.display.ControlBinding;
import com.renvaro.forms.navigation.LayoutItem;
import com.renvaro.forms.navigation.LayoutType;
import com.renvaro.forms.structure.Block;
import com.renvaro.selfservice.forms.annotations.FormElementType;

import org.w3c.dom.Element;

/** A visual separator between columns in a horizontal row. */
@FormElementType(name = "ColumnBreak")
public class ColumnBreakElement extends BaseFormElement implements LayoutItem
{
	/**
	 * This is kept as a plain FormElement with no type check, because the break has no behaviour
	 * of its own.
	 */
	private FormElement control;

	/**
	 * Instantiate a new column break.
	 *
	 * @param block The parent block.
	 */
	public ColumnBreakElement(Block block)
	{
		super(block.getContainer());
	}

	@Override
	public Class<?> getControlType()
	{
		return ColumnBreakControl.class;
	}

	@Override
	public FormElement getControl()
	{
		return control;
	}

	@Override
	public void setControl(FormElement control, ControlBinding binding)
	{
		this.control = control;
	}

	@Override
	public void clearControl()
	{
		control = null;
	}

	@Override
	public void show()
	{
		// Nothing to do here.
	}

	@Override
	public void hide()
	{
		// Nothing to do here.
	}

	@Override
	public boolean canReceiveFocus()
	{
		// A column break is only a layout marker and is never a focus target.
		return false;
	}

	@Override
	public void loadFromXml(Element doc)
	{
		// Nothing to load.
	}

	// region LayoutItem implementation

	@Override
	public LayoutType getLayoutType()
	{
		// This identifies the item to the layout as a column break.
		return LayoutType.ColumnBreak;
	}

	// endregion

	/** Abstract ComboBox implementation. */
	public static abstract class ComboBoxCommonImpl extends CaptionedFormElementBase
		implements PropertyChangedListener, FormControlValueListener
	{
		/** Combo Box control. */
		private ComboBoxControl control;

		// region Constructor

		/**
		 * @param block The parent block.
		 */
		protected ComboBoxCommonImpl(Block block)
		{
			super(block.getContainer());
		}

		// endregion

		// region Control handling

		@Override
		public Class<?> getControlType()
		{
			return ComboBoxControl.class;
		}

		@Override
		public ComboBoxControl getControl()
		{
			return control;
		}

		/**
		 * This is shared by subclass setControl and clearControl. Null detaches, and any control
		 * that is not a ComboBoxControl is rejected before the field changes.
		 */
		protected void assignControl(FormElement control)
		{
			if (control == null)
			{
				this.control = null;
			}
			else
			{
				if (!(control instanceof ComboBoxControl))
				{
					throw new IllegalArgumentException("The control is not of the expected type");
				}
				this.control = (ComboBoxControl) control;
			}
		}

		@Override
		public void show()
		{
			checkControl();

			ComboBoxControl control = getControl();
			control.setValue(getItemValue());

			// The item must already be set, since getItem() is dereferenced here.
			getItem().registerPropertyChangedListener(this);
			control.addValueChangedListener(this);

			control.show();
		}

		@Override
		public void hide()
		{
			checkControl();
			getControl().hide();
		}

		// endregion

		// region Saving

		@Override
		public void saveValue()
		{
			// Hidden or read-only combos never write back, so a formula-driven value is not
			// overwritten on save.
			if (isVisible() && !isControlReadOnly())
			{
				setItemValue(getControl().getValue());
			}
		}

		// endregion

		// region FormControlValueListener implementation

		@Override
		public void onFormControlValueChanged(FormControl control)
		{
			// Every selection made in the UI is written to the item at once, not only on save.
			setItemValue(getControl().getValue());
		}

		// endregion

		/** The current value of the item. */
		protected abstract String getItemValue();

		/** Stores the given value in the item. */
		protected abstract void setItemValue(String value);
	}
}
