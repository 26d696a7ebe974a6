/*
 * Treats the time an event was sent as the form value, stored through the inherited setSentAt and
 * getSentAt, and adds a mandatory flag. Incoming data items carry "yyyy/MM/dd HH:mm:ss" text,
 * which setValue(NamedDataItem) parses and getValueString writes back in the same form.
 * Persistence adds only isMandatory to what the base class reads and writes.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.validators.EventValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Element;

public class EventFormItem extends MessageFormItem
{
	public EventFormItem(
			final String id,
			final ItemLookup itemLookup)
	{
		super(id, itemLookup);
	}
	
	// region FormItem
	
	@Override
	public String getTypeName()
	{
		return FormItemType;
	}

	@Override
	public String getDisplayTypeName()
	{
		return DisplayName;
	}
	
	@Override
	public String getUnderlyingTypeName()
	{
		return "event";
	}

	@Override
	public void setValue(final NamedDataItem value)
	{
		/* You can't modify the value of a received event value. */
		if (!value.isFlag())
		{
			// Unlike the valued items, no formula check is made here; only the incoming item's
			// flag decides whether sentAt is updated.
			final XmlDataItem internalValue = checkValueType(value);

			// Empty text leaves sentAt unchanged; text that does not match the pattern makes
			// DateTime.parse throw IllegalArgumentException.
			if (!StringUtils.isNullOrEmpty(internalValue.getValue()))
			{
				this.setSentAt(DateTime.parse(
						internalValue.getValue(),
						DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
			}
		}
	}

	@Override
	protected String getValueString()
	{
		// Uses the same pattern as setValue(NamedDataItem), so the text reads back to the same
		// second.
		return this.getSentAt() != null
			? this.getSentAt().toString(DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"))
			: "";
	}

	@Override
	protected Validator createValidator()
	{
		return new EventValidator(this);
	}

	// endregion
	
	// region Properties
	
	public static final String IsMandatoryPropertyName = "IsMandatory";
	
	public boolean isMandatory()
	{
		return this.mandatory;
	}

	public void setMandatory(final boolean mandatory)
	{
		// Fires IsMandatoryPropertyName only when the flag actually changes.
		if (mandatory != this.mandatory)
		{
			this.mandatory = mandatory;
			this.firePropertyChanged(IsMandatoryPropertyName);			
		}
	}
	
	private boolean mandatory;

	// endregion
	
	// region Cloneable
	
	@Override
	public FormItem clone()
	{
		final EventFormItem clone = (EventFormItem)super.clone();

		// Base state comes from super.clone; this adds only the mandatory flag, set through its
		// setter.
		clone.setMandatory(this.isMandatory());

		return clone;
	}
	
	// endregion

	// region Deserialisation & Serialisation
	
	@Override
	protected void applyProperty(final String name, final String value)
	{
		super.applyProperty(name, value);

		// Other names are left to the base class call above.
		if (name.equals("isMandatory"))
		{
			this.setMandatory(Boolean.parseBoolean(value));
		}
	}

	@Override
	protected Element createPropertiesElement()
	{
		final Element propertiesElement = super.createPropertiesElement();

		propertiesElement.appendChild(
				createPropertyElement(
						propertiesElement.getOwnerDocument(),
						"isMandatory",
						Boolean.toString(this.isMandatory())));

		return propertiesElement;
	}

	// endregion

	// region Identifiers

	public static final String FormItemType = "Event";

	public static final String DisplayName = "Event";
	
	// endregion
}
