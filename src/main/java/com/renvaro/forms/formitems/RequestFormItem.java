/*
 * Represents a form item that records whether a request message was sent and whether it succeeded,
 * on top of the message behaviour it inherits. Two settings, mustBeAttempted and mustSucceed, are
 * read through applyProperty and written by createPropertiesElement. The send time and outcome are
 * restored from a RequestDataItem through setValue and saved to one through saveValue. Validation
 * is delegated to RequestValidator.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.ObjectHelper;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.forms.formitems.data.RequestDataItem;
import com.renvaro.forms.formitems.validators.RequestValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Element;

public class RequestFormItem extends MessageFormItem {
	//region Static Fields

	public static final String DisplayName = "Request";
	public static final String FormItemType = DisplayName;
	public static final String MustSucceedPropertyName = "MustSucceed";
	public static final String MustBeAttemptedPropertyName = "MustBeAttempted";
	public static final String SucceededPropertyName = "Succeeded";

	//endregion

	// //////// Fields

	private boolean mustSucceed;
	private boolean mustBeAttempted;
	/**
	 * Null means no outcome has been recorded; TRUE and FALSE are the two recorded outcomes.
	 */
	private Boolean succeeded;

	// //////// Constructors

	public RequestFormItem(String name, ItemLookup parent) {
		super(name, parent);
	}

	// //////// Properties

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
		return "request";
	}

	public boolean isMustBeAttempted() {
		return this.mustBeAttempted;
	}

	public void setMustBeAttempted(boolean value) {
		if (value != this.mustBeAttempted) {
			this.mustBeAttempted = value;

			this.firePropertyChanged(MustBeAttemptedPropertyName);
		}
	}

	public boolean isMustSucceed() {
		return this.mustSucceed;
	}

	public void setMustSucceed(boolean value) {
		if (value != this.mustSucceed) {
			this.mustSucceed = value;

			this.firePropertyChanged(MustSucceedPropertyName);
		}
	}

	public Boolean isSucceeded() {
		return this.succeeded;
	}

	public void setSucceeded(Boolean value) {
		if (!ObjectHelper.nullSafeEquals(value, this.succeeded)) {
			this.succeeded = value;

			this.firePropertyChanged(SucceededPropertyName);
		}
	}

	public boolean hasBeenSentSuccessfully() {
		// True only when an outcome is recorded and it is TRUE; null counts as not sent
		// successfully.
		return this.succeeded != null && this.succeeded;
	}

	@Override
	public void setValue(NamedDataItem value) {
		// Empty items are ignored. A record missing either the outcome or the send time is also
		// ignored, so a partial record never overwrites existing state. The send time is set
		// before the outcome.
		if (!value.isEmpty()) {
			RequestDataItem requestItem = new RequestDataItem(
					checkValueType(value));

			if (requestItem.getSucceeded() != null
					&& requestItem.getSentAt() != null) {
				this.setSentAt(requestItem.getSentAt());
				this.setSucceeded(requestItem.getSucceeded());
			}
		}
	}

	@Override
	public NamedDataItem saveValue() {
		// Writes the same two fields that setValue reads back, keyed by this item's name.
		return new RequestDataItem(this.getName(), this.getSentAt(),
				this.isSucceeded());
	}

	@Override
	protected String getValueString() {
		// Shows the send time with the pattern yyyy/MM/dd HH:mm:ss, or an empty string when no
		// send time is set.
		return this.getSentAt() != null ? this.getSentAt().toString(
				DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "";
	}

	@Override
	protected Validator createValidator() {
		return new RequestValidator(this);
	}

	// //////// Methods

	@Override
	protected void applyProperty(String name, String value) {
		super.applyProperty(name, value);

		// Only the two flags are handled here; other names are left to the superclass.
		if (name.equals("mustBeAttempted"))
			this.setMustBeAttempted(Boolean.parseBoolean(value));
		else if (name.equals("mustSucceed"))
			this.setMustSucceed(Boolean.parseBoolean(value));
	}

	@Override
	protected Element createPropertiesElement() {
		Element element = super.createPropertiesElement();

		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"mustBeAttempted", Boolean.toString(this.isMustBeAttempted())));
		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"mustSucceed", Boolean.toString(this.isMustSucceed())));

		return element;
	}

	@Override
	public FormItem clone() {
		RequestFormItem clonedItem = (RequestFormItem) super.clone();

		// This override sets only the two flags; send time and outcome are not set here.
		clonedItem.setMustBeAttempted(this.isMustBeAttempted());
		clonedItem.setMustSucceed(this.isMustSucceed());

		return clonedItem;
	}
}
