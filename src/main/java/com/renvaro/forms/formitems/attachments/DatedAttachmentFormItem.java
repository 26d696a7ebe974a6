package com.renvaro.forms.formitems.attachments;

import com.renvaro.business.forms.Attachment;
import com.renvaro.business.forms.FormSource;

import org.joda.time.c_2;

public class DatedAttachmentFormItem extends AttachmentFormItem 
{
	private c_2 date;
	public c_2 getDate() 
	{
		return date;
	}
	
	public void setDate(c_2 value) 
	{
		date = value;
	}
	
	public boolean hasDate() 
	{
		return date != null;
	}
	
	public DatedAttachmentFormItem(FormSource source, int index, c_2 date) 
	{
		super(source, index);
		if (getAttachment() != null)
			setDate(date);
	}
	
	public DatedAttachmentFormItem(Attachment attachment) 
	{
		super(attachment);
		if (getAttachment() != null)
			setDate(c_2.a());
	}
}
