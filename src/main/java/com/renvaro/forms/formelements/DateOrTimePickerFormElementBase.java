package com.renvaro.forms.formelements;

import com.renvaro.forms.structure.ItemLookup;
import com.renvaro.selfservice.forms.annotations.ElementPropertySetter;

/** Base for elements with a date or time picker. */
public abstract class DateOrTimePickerFormElementBase extends CaptionedFormElementBase
{
	/** Name of public TimeIncrement property. */
	public static final String PROP_NAME_TIME_INCREMENT = "TimeIncrement";

	/**
	 * This is zero until set. The setter accepts any int and raises no property-changed
	 * notification.
	 */
	private int timeIncrement;

	// region Constructor

	public DateOrTimePickerFormElementBase(ItemLookup itemLookup)
	{
		super(itemLookup);
	}

	// endregion

	// region Properties

	/**
	 * Time increment for time picker. */
	public int getTimeIncrement()
	{
		return timeIncrement;
	}

	/**
	 * Time increment for time picker.
	 *
	 * @param timeIncrement Time increment for time picker.
	 */
	@ElementPropertySetter(xmlName = "timeIncrement")
	public void setTimeIncrement(int timeIncrement)
	{
		this.timeIncrement = timeIncrement;
	}

	// endregion
}
