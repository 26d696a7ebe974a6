/*
 * Form item that records the completion state of a linked sub-task, together with the task's id, a
 * form type name and a mandatory flag. setValue unpacks a TaskDataItem into the id and status, and
 * saveValue packs them back into a new TaskDataItem under the item's name, so the stored value
 * makes a round trip through that class. The status supplies the item's string value and answers
 * the started, created and complete queries. The form type name and the mandatory flag travel
 * through applyProperty and createPropertiesElement as the XML properties "formTypeName" and
 * "isMandatory", and clone copies both of them.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.Constants;
import com.renvaro.business.forms.FormSource;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.forms.formitems.data.TaskDataItem;
import com.renvaro.forms.formitems.validators.SubTaskValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.CompletionState;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import java.util.UUID;

import org.w3c.dom.Element;

public class SubTaskFormItem extends ValuedFormItem {
	public static final String TaskIdPropertyName = "TaskId";
	public static final String FormTypeNamePropertyName = "FormTypeName";
	public static final String DisplayName = "Sub-task Status";
	public static final String FormItemType = "SubTask";
	public static final String IsMandatoryPropertyName = "IsMandatory";

	private UUID taskId;

	/**
	 * Null until setValue receives a non-empty item or completeTask runs.
	 */
	private CompletionState status;

	private String formTypeName;

	private FormSource task;

	private boolean mandatory;

	public SubTaskFormItem(String name, ItemLookup itemLookup) {
		super(name, itemLookup);
		setMandatory(false);
	}

	@Override
	public String getTypeName() {
		return FormItemType;
	}

	@Override
	public String getDisplayTypeName() {
		return DisplayName;
	}

	@Override
	public String getUnderlyingTypeName() {
		return "task";
	}

	public FormSource getTask() {
		if (task == null && !taskId.equals(Constants.EMPTY_UUID)) {
		}
		return task;
	}

	/**
	 * An empty item is ignored and the id and status stay as they were. Otherwise checkValueType
	 * checks the item and TaskDataItem parses its XML. The id goes through setTaskId, which fires
	 * TaskId and value-change notifications, while the status is assigned to the field directly.
	 */
	@Override
	public void setValue(NamedDataItem dataItem) {
		if (!dataItem.isEmpty()) {
			TaskDataItem value = new TaskDataItem(checkValueType(dataItem));
			setTaskId(value.getTaskId());
			status = value.getStatus();
			if (status == CompletionState.Started) {
			}
		}
	}

	@Override
	public NamedDataItem saveValue() {
		// The TaskDataItem constructor serialises the id and status into its XML value text, which
		// is the reverse of setValue.
		return new TaskDataItem(getName(), this.getTaskId(), this.status);
	}

	@Override
	protected String getValueString() {
		return status.toString();
	}

	@Override
	public String toString() {
		return this.status.toString();
	}

	@Override
	protected Validator createValidator() {
		return new SubTaskValidator(this);
	}

	public UUID getTaskId() {
		return taskId;
	}

	private void setTaskId(UUID taskId) {
		if (taskId != this.taskId) {
			this.taskId = taskId;
			this.firePropertyChanged(TaskIdPropertyName);
			this.notifyValueChanged();
		}
	}

	/**
	 * Fires the shared Value property name because the status is this item's value. Value
	 * listeners then receive getValueObject, which is the status string.
	 */
	private void setStatus(CompletionState status) {
		if (status != this.status) {
			this.status = status;
			this.firePropertyChanged(ValuePropertyName);
			this.notifyValueChanged();
		}
	}

	@Override
	public Object getValueObject() {
		return this.getValue();
	}

	/**
	 * The status changes only through setValue with a data item or through completeTask, so any
	 * direct set throws.
	 */
	@Override
	public void setValueObject(Object value) {
		throw new UnsupportedOperationException("Cannot set the value of a SubTask form item directly");
	}

	public String getValue() {
		return this.status.toString();
	}

	public void completeTask() {
		this.setStatus(CompletionState.Completed);
	}

	public boolean isStarted() {
		// For example, Started or Completed gives true, while NotStarted or PrePopulated gives
		// false.
		return this.status != CompletionState.NotStarted && this.status != CompletionState.PrePopulated;
	}

	public boolean isTaskCreated() {
		// Unlike isStarted, PrePopulated counts as created here, so a prepopulated task is created
		// but not started.
		return this.status != CompletionState.NotStarted;
	}

	public boolean isComplete() {
		return this.status == CompletionState.Completed;
	}

	public String getFormTypeName() {
		return formTypeName;
	}

	public void setFormTypeName(String formTypeName) {
		// Calls equals on the argument, so the argument must not be null. An equal name fires no
		// event.
		if (!formTypeName.equals(this.formTypeName)) {
			this.formTypeName = formTypeName;
			firePropertyChanged(FormTypeNamePropertyName);
		}
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		if (mandatory != this.mandatory) {
			this.mandatory = mandatory;
			this.firePropertyChanged(IsMandatoryPropertyName);
		}
	}

	@Override
	public Class<?> getValueType() {
		return String.class;
	}

	@Override
	protected void applyProperty(String propertyName, String propertyValue) {
		// The base class applies its own properties first. The names matched here are the
		// lower-camel-case keys written by createPropertiesElement, not the PropertyName constants
		// used for change events.
		super.applyProperty(propertyName, propertyValue);

		if (propertyName.equals("formTypeName")) {
			this.setFormTypeName(propertyValue);
		} else if (propertyName.equals("isMandatory")) {
			// parseBoolean gives true only for "true" in any letter case. Any other text,
			// including empty text, gives false.
			this.setMandatory(Boolean.parseBoolean(propertyValue));
		}
	}

	@Override
	protected Element createPropertiesElement() {
		Element properties = super.createPropertiesElement();
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "formTypeName", this.getFormTypeName()));
		properties.appendChild(createPropertyElement(properties.getOwnerDocument(), "isMandatory", Boolean.toString(this.isMandatory())));
		return properties;
	}

    @Override
    public FormItem clone() {
    	SubTaskFormItem copy = (SubTaskFormItem)super.clone();
    	// Applies the configured properties to the copy through their setters.
    	copy.setFormTypeName(this.getFormTypeName());
    	copy.setMandatory(this.isMandatory());
    	return copy;
    }

}
