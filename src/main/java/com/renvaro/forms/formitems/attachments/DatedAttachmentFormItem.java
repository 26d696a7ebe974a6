/*
 * Attachment form item that also carries an optional date. The date is set only when an attachment
 * is present, and hasDate reports whether one was stored.
 */
package com.renvaro.forms.formitems.attachments;

import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.FormSource;

import org.joda.time.DateTime;

public class DatedAttachmentFormItem extends AttachmentFormItem 
{
	private DateTime date;
	public DateTime getDate() 
	{
		return date;
	}
	
	public void setDate(DateTime value) 
	{
		date = value;
	}
	
	public boolean hasDate() 
	{
		return date != null;
	}
	
	public DatedAttachmentFormItem(FormSource source, int index, DateTime date) 
	{
		super(source, index);
		// The date is stored only when the source supplied an attachment, so hasDate stays false
		// otherwise.
		if (getAttachment() != null)
			setDate(date);
	}
	
	public DatedAttachmentFormItem(Attachment attachment) 
	{
		super(attachment);
		// When an attachment is present, it is stamped with the current time at construction
		// instead of a supplied date.
		if (getAttachment() != null)
			setDate(DateTime.now());
	}
}
