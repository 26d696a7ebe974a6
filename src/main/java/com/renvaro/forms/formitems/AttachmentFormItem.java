/*
 * Base form item for a file attachment whose bytes live in the business container of the item's
 * data container. Subclasses hold the reference through getAttachment and setAttachment, and
 * setAttachmentData receives each newly added attachment. Reads go through hasContent, which also
 * drops a reference whose stored attachment no longer exists, so getContent can throw for an item
 * that looked filled. The value string here is empty, and the mandatory flag is the only property
 * added to loading, saving and cloning.
 */
package com.renvaro.forms.formitems;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.forms.Attachment;
import com.renvaro.forms.structure.FormItem;
import com.renvaro.forms.structure.ItemLookup;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.w3c.dom.Element;

public abstract class AttachmentFormItem extends FormItem
{
	public static final String IsMandatoryPropertyName = "IsMandatory";

	private boolean mandatory;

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

	public AttachmentFormItem(String name, ItemLookup parentContainer)
	{
		super(name, parentContainer);
	}

	/**
	 * Calls hasContent first, which may remove a stale reference, and throws
	 * UnsupportedOperationException when nothing is stored; otherwise it reads the bytes through
	 * the nested attachment.
	 */
	public byte[] getContent() throws IOException, GeneralSecurityException, AuthenticationException
	{
		if (!hasContent())
		{
			throw new UnsupportedOperationException(String.format("%1$s form item %2$s does not have any content",
					getTypeName(), getName()));
		}

		return getAttachment().getAttachment().getContent();
	}

	public void saveContent(byte[] data) throws IOException, GeneralSecurityException
	{
		// With no reference yet, this adds a new attachment to the business container and hands it
		// to setAttachmentData; otherwise it overwrites the content of the existing one in place.
		if (getAttachment() == null)
		{
			setAttachmentData(getDataContainer().getBusinessContainer().addAttachment(data));
		}
		else
		{
			getAttachment().getAttachment().setContent(data);
		}
	}

	public void clearContent()
	{
		if (getAttachment() != null)
		{
			// The id is read through the reference, so removal has to happen before the reference
			// is cleared.
			getDataContainer().getBusinessContainer().removeAttachment(getAttachment().getAttachment().getId());
			setAttachment(null);
		}
	}

	public boolean hasContent()
	{
		if (getAttachment() != null && getAttachment().getAttachment() != null)
		{
			if (getAttachment().getAttachment().exists())
			{
				return true;
			}
			else
			{
				// The stored attachment is gone, so drop the stale reference
				getDataContainer().getBusinessContainer().removeAttachment(getAttachment().getAttachment().getId());
				setAttachment(null);
			}
		}

		return false;
	}

	@Override
	protected String getValueString()
	{
		return "";
	}

	protected abstract void setAttachmentData(Attachment attachment);

	abstract void setAttachment(com.renvaro.forms.formitems.attachments.AttachmentFormItem attachment);

	abstract com.renvaro.forms.formitems.attachments.AttachmentFormItem getAttachment();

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

		/* No NLS */
		element.appendChild(createPropertyElement(element.getOwnerDocument(), "isMandatory",
				Boolean.toString(isMandatory())));
		return element;
	}

	@Override
	public FormItem clone()
	{
		AttachmentFormItem result = (AttachmentFormItem) super.clone();
		result.setMandatory(isMandatory());
		return result;
	}
}
