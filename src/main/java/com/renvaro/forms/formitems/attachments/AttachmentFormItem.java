/*
 * Base class for form items that hold a single Attachment. The attachment is taken from a form
 * source by index or passed in directly, and subclasses read it through getAttachment.
 */
package com.renvaro.forms.formitems.attachments;

import com.renvaro.common.Preconditions;
import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.FormSource;

public abstract class AttachmentFormItem 
{
	private Attachment attachment;
	public Attachment getAttachment() 
	{
		return attachment;
	}
	
	/**
	 * Unlike the other constructor, this one does not check the fetched attachment for null.
	 */
	public AttachmentFormItem(FormSource source, int index) 
	{
		this.attachment = source.getAttachment(index);
	}
	
	public AttachmentFormItem(Attachment attachment) 
	{
		Preconditions.checkNotNull(attachment, "attachment");
		this.attachment = attachment;
	}
}
