/*
 * Form item that records the time a call was made, exposed as a Joda DateTime value. The time is
 * set through setCalledAt, which setValue uses when data is loaded; setValueObject always throws.
 * Loading and saving use the same yyyy/MM/dd HH:mm:ss pattern, so a saved value parses back to the
 * same second. A null time means no call yet and serializes as an empty string.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.validators.CallValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Element;

public class CallFormItem extends ValuedFormItem
{
	public static final String FormItemType = "Call";

	public static final String DisplayName = "Call";

	public static final String IsMandatoryPropertyName = "IsMandatory";

	public static final String CalledAtPropertyName = "CalledAt";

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
		return "dateTime";
	}

	private boolean mandatory;

	public boolean isMandatory()
	{
		return mandatory;
	}

	public void setMandatory(boolean value)
	{
		if (value != this.mandatory)
		{
			this.mandatory = value;
			this.firePropertyChanged(IsMandatoryPropertyName);
		}
	}

	public CallFormItem(String name, ItemLookup parentContainer)
	{
		super(name, parentContainer);
	}

	private DateTime calledAt;

	public DateTime getCalledAt()
	{
		return this.calledAt;
	}

	public void setCalledAt(DateTime value)
	{
		// value must be non-null because equals is called on it, so this setter cannot reset the
		// time to null; events fire only when the time changes.
		if (!value.equals(this.calledAt))
		{
			this.calledAt = value;
			this.firePropertyChanged(CalledAtPropertyName);
			notifyValueChanged();
		}
	}

	public boolean hasCalled()
	{
		return this.calledAt != null;
	}

	@Override
	protected Validator createValidator()
	{
		return new CallValidator(this);
	}

	@Override
	public void setValue(NamedDataItem item)
	{
		if (!item.isEmpty())
		{
			XmlDataItem xmlItem = checkValueType(item);
			// Empty text is ignored and keeps any earlier time; non-empty text that does not match
			// the pattern makes DateTime.parse throw.
			if (!StringUtils.isNullOrEmpty(xmlItem.getValue()))
			{
				setCalledAt(DateTime.parse(xmlItem.getValue(), DateTimeFormat.forPattern(/*
																 * No
																 * NLS
																 */"yyyy/MM/dd HH:mm:ss")));
			}
		}
	}

	@Override
	protected String getValueString()
	{
		// Formats with the same pattern setValue parses, giving an empty string when no call has
		// been recorded.
		return this.calledAt != null ? this.calledAt.toString(DateTimeFormat.forPattern(/*
																 * No NLS
																 */"yyyy/MM/dd HH:mm:ss")) : /*
																 * No NLS
																 */
		"";
	}

	@Override
	public Object getValueObject()
	{
		return this.calledAt;
	}

	@Override
	public void setValueObject(Object value)
	{
		throw new UnsupportedOperationException("Value cannot be set programmatically");
	}

	@Override
	public Class<?> getValueType()
	{
		return DateTime.class;
	}

	@Override
	protected void applyProperty(String name, String value)
	{
		super.applyProperty(name, value);
		// The stored property key is the lower-case isMandatory, distinct from the IsMandatory
		// event name.
		if (name.equals("isMandatory"))
		{
			setMandatory(Boolean.parseBoolean(value));
		}
	}

	@Override
	protected Element createPropertiesElement()
	{
		Element element = super.createPropertiesElement();
		element.appendChild(createPropertyElement(element.getOwnerDocument(), "isMandatory",
				Boolean.toString(isMandatory())));
		return element;
	}

	@Override
	public FormItem clone()
	{
		CallFormItem result = (CallFormItem) super.clone();
		result.setMandatory(isMandatory());
		return result;
	}

}
