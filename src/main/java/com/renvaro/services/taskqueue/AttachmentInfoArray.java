/*
 * A typed list of AttachmentInfo named ArrayOfAttachmentInfo; its two overrides give the base list
 * the element name and the class to use for each entry.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceType;
import com.renvaro.services.ServiceTypeList;

public class AttachmentInfoArray extends
		ServiceTypeList<AttachmentInfo> {

	public AttachmentInfoArray() {
		super("ArrayOfAttachmentInfo");
	}

	@Override
	protected String getElementName() {
		return "AttachmentInfo";
	}

	@Override
	protected Class<? extends ServiceType> getElementType() {
		return AttachmentInfo.class;
	}

}
