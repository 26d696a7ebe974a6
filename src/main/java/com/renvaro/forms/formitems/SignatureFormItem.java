/*
 * Represents a form item that captures a signature and can be marked mandatory. The signature is
 * held as SignatureData, which is created empty on first access so readers never get null.
 * setValue replaces it whenever a non-empty data item arrives, and its toString supplies the value
 * string. The only setting is the mandatory flag: applyProperty reads it, createPropertiesElement
 * writes it and clone copies it.
 */
package com.renvaro.forms.formitems;

import com.renvaro.common.SignatureData;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.business.forms.dataitems.XmlDataItem;
import com.renvaro.forms.formitems.validators.SignatureValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import org.w3c.dom.Element;

public class SignatureFormItem extends FormItem {
	//region Static Fields

	public static final String DisplayName = "Signature";
	public static final String FormItemType = DisplayName;
	public static final String IsMandatoryPropertyName = "IsMandatory";

	//endregion

	//region Fields

	private boolean mandatory;
	/**
	 * May be null until first read through getSignature or set from data, so read it through
	 * getSignature rather than directly.
	 */
	private SignatureData signature;

	//endregion

	//region Properties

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
		return "signature";
	}

	public boolean isMandatory() {
		return this.mandatory;
	}

	public void setMandatory(boolean value) {
		if (value != this.mandatory) {
			this.mandatory = value;

			this.firePropertyChanged(IsMandatoryPropertyName);
		}
	}

	//endregion

	//region Constructors

	public SignatureFormItem(String name, ItemLookup parent) {
		super(name, parent);
	}

	//endregion

	//region Properties

	public SignatureData getSignature() {
		// Lazily creates an empty signature so that isEmpty and getValueString work before any
		// data has been loaded.
		if (this.signature == null)
			this.signature = new SignatureData();
		return this.signature;
	}

	//endregion

	//region Properties

	public boolean isEmpty() {
		return this.getSignature().isEmpty();
	}

	//endregion

	//region Methods

	@Override
	public void setValue(NamedDataItem value) {
		// An empty data item leaves the existing signature in place instead of clearing it.
		if (!value.isEmpty()) {
			XmlDataItem sourceItem = checkValueType(value);

			this.signature = new SignatureData(sourceItem.getValue());
		}
	}

	@Override
	protected String getValueString() {
		return this.getSignature().toString();
	}

	@Override
	public String toString() {
		// Returns the type name rather than the signature content; getValueString gives the
		// content.
		return FormItemType;
	}

	//endregion

	//region Overridden Members

	@Override
	protected Validator createValidator() {
		return new SignatureValidator(this);
	}

	@Override
	protected void applyProperty(String name, String value) {
		super.applyProperty(name, value);

		if (name.equals("isMandatory"))
			this.setMandatory(Boolean.parseBoolean(value));
	}

	@Override
	protected Element createPropertiesElement() {
		Element element = super.createPropertiesElement();

		element.appendChild(createPropertyElement(element.getOwnerDocument(),
				"isMandatory", Boolean.toString(this.isMandatory())));

		return element;
	}

	@Override
	public FormItem clone() {
		SignatureFormItem item = (SignatureFormItem) super.clone();

		// Only the mandatory flag is set here; this override does not set the signature.
		item.setMandatory(this.isMandatory());

		return item;
	}

	//endregion
}
