/*
 * Form item holding the execution state of a branch, driven as a form controller through start and
 * complete. The state begins at NotStarted; start only moves it to Started from NotStarted, while
 * complete always sets Completed. setStatus fires the Value change event and calls
 * notifyValueChanged, whereas loading through setValue assigns the state directly without either.
 * The state is stored and restored as the enum constant's name.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.StringUtils;
import com.renvaro.business.forms.FormController;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.validators.BranchValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.ExecutionState;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import org.w3c.dom.Element;

public class BranchFormItem extends ValuedFormItem implements FormController
{
	public static final String FormItemType = "Branch";

	public static final String DisplayName = "Branch Status";

	public static final String IsMandatoryPropertyName = "IsMandatory";

	public static final String BranchNamePropertyName = "BranchName";

	public BranchFormItem(String name, ItemLookup parentContainer)
	{
		super(name, parentContainer);
	}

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
		return "string";
	}

	private String branchName;

	public String getBranchName()
	{
		return this.branchName;
	}

	public void setBranchName(String value)
	{
		this.branchName = value;
	}

	@Override
	public void setValue(NamedDataItem item)
	{
		// Empty data items leave the current state untouched rather than resetting it to
		// NotStarted.
		if (!item.isEmpty())
		{
			XmlDataItem xmlItem = checkValueType(item);
			// Assigning the field directly means loading raises no Value change event and no value
			// notification.
			this.status = parseStatus(xmlItem.getValue());
		}
	}

	@Override
	protected String getValueString()
	{
		return this.status.toString();
	}

	@Override
	public String toString()
	{
		return this.status.toString();
	}

	@Override
	protected Validator createValidator()
	{
		return new BranchValidator(this);
	}

	private ExecutionState status = ExecutionState.NotStarted;

	@Override
	public Object getValueObject()
	{
		return this.status;
	}

	@Override
	public void setValueObject(Object value)
	{
		// value must be non-null, since its toString text is parsed as a state name.
		setStatus(parseStatus(value.toString()));
	}

	private ExecutionState parseStatus(String value)
	{
		// Null or empty text means NotStarted; any other text must be an exact ExecutionState
		// constant name, or Enum.valueOf throws IllegalArgumentException.
		return ((StringUtils.isNullOrEmpty(value)) ? ExecutionState.NotStarted : ExecutionState.valueOf(value));
	}

	private void setStatus(ExecutionState value)
	{
		// Events fire only on a real change, so repeated complete calls are silent.
		if (value != status)
		{
			status = value;
			firePropertyChanged("Value");
			notifyValueChanged();
		}
	}

	@Override
	public void complete()
	{
		setStatus(ExecutionState.Completed);
	}

	@Override
	public void start()
	{
		// Calling start after completion keeps Completed instead of moving back to Started.
		if (status == ExecutionState.NotStarted)
			setStatus(ExecutionState.Started);
	}

	public boolean isStarted()
	{
		// True for both Started and Completed.
		return status != ExecutionState.NotStarted;
	}

	public boolean isComplete()
	{
		return status == ExecutionState.Completed;
	}

	private boolean mandatory = false;

	public boolean isMandatory()
	{
		return this.mandatory;
	}

	public void setMandatory(boolean value)
	{
		if (value != this.mandatory)
		{
			this.mandatory = value;
			this.firePropertyChanged(IsMandatoryPropertyName);
		}
	}

	@Override
	public Class<?> getValueType()
	{
		return String.class;
	}

	@Override
	protected void applyProperty(String name, String value)
	{
		super.applyProperty(name, value);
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
		BranchFormItem result = (BranchFormItem) super.clone();
		result.setMandatory(isMandatory());
		return result;
	}

}
