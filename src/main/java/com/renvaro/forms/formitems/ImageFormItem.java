/*
 * Form item for an image attachment that also records when the image was taken. The attachment is
 * held as a DatedAttachmentFormItem. It is set either from a saved ImageDataItem in setValue or
 * from an Attachment through setAttachmentData, and saveValue writes it back out under the item's
 * name.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.dataitems.NamedDataItem;
import com.renvaro.forms.formitems.attachments.DatedAttachmentFormItem;
import com.renvaro.forms.formitems.data.ImageDataItem;
import com.renvaro.forms.formitems.validators.ImageValidator;
import com.renvaro.forms.formitems.validators.Validator;
import com.renvaro.forms.structure.ItemLookup;

import org.joda.time.DateTime;

public class ImageFormItem extends AttachmentFormItem {

	public static final String DisplayName = "Image";
	public static final String FormItemType = "Image";

	private DatedAttachmentFormItem imageData;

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
		return "image";
	}

	public ImageFormItem(String name, ItemLookup parent) {
		super(name, parent);
	}

	@Override
	com.renvaro.forms.formitems.attachments.AttachmentFormItem getAttachment() {
		return this.imageData;
	}

	/**
	 * A null attachment clears the image. Any other value must be a DatedAttachmentFormItem, or
	 * the cast throws ClassCastException.
	 */
	@Override
	void setAttachment(com.renvaro.forms.formitems.attachments.AttachmentFormItem attachment) {
		if (attachment == null) {
			this.imageData = null;
		} else {
			this.imageData = (DatedAttachmentFormItem) attachment;
		}
	}

	/**
	 * Returns false both when there is no image and when the image has no date.
	 */
	public boolean isTaken() {
		return this.imageData != null ? this.imageData.hasDate() : false;
	}

	public DateTime getTakenAt() {
		return this.imageData != null ? this.imageData.getDate() : null;
	}

	/**
	 * Ignored when no image is held, since the date is stored on the attachment.
	 */
	public void setTakenAt(DateTime value) {
		if (this.imageData != null) {
			this.imageData.setDate(value);
		}
	}

	/**
	 * An empty value leaves the current image unchanged. A non-empty value without an attachment
	 * id clears the image; otherwise a new attachment is built from the id and the taken-at date.
	 */
	@Override
	public void setValue(NamedDataItem value) {
		if (value.isEmpty() == false) {
			ImageDataItem image = toImageValue(value);

			if (image.getAttachmentId() != null) {
				this.imageData = new DatedAttachmentFormItem(
						this.getDataContainer().getBusinessContainer(),
						image.getAttachmentId().intValue(),
						image.getTakenAt());
			} else {
				this.imageData = null;
			}

		}
	}

	/**
	 * Values that are not already an ImageDataItem are checked and wrapped, so setValue can read
	 * an attachment id from any accepted data item.
	 */
	ImageDataItem toImageValue(NamedDataItem value) {
		if (!(value instanceof ImageDataItem)) {
			value = new ImageDataItem(this.checkValueType(value));
		}

		return (ImageDataItem) value;
	}

	@Override
	protected void setAttachmentData(Attachment attachment) {
		this.setAttachment(new DatedAttachmentFormItem(attachment));
	}

	@Override
	public NamedDataItem saveValue() {
		return new ImageDataItem(this.getName(), this.imageData);
	}

	@Override
	protected Validator createValidator() {
		return new ImageValidator(this);
	}

	@Override
	public String toString() {
		return "[Image]";
	}
}
