/*
 * Tells the base ServiceTypeListMarshaller how to read and write attachment lists: the
 * ArrayOfAttachmentInfo element maps to AttachmentInfoArray, and each AttachmentInfo child maps to
 * AttachmentInfo. The list and its items share one namespace.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceTypeList;
import com.renvaro.services.ServiceTypeListMarshaller;

public class AttachmentInfoArrayInfo extends
		ServiceTypeListMarshaller<AttachmentInfo> {

	@Override
	protected String getNamespace() {
		return "http://tempuri.org/";
	}

	@Override
	protected String getListName() {
		return "ArrayOfAttachmentInfo";
	}

	@Override
	protected Class<? extends ServiceTypeList<AttachmentInfo>> getListType() {
		return AttachmentInfoArray.class;
	}

	@Override
	protected String getItemNamespace() {
		return "http://tempuri.org/";
	}

	@Override
	protected String getItemName() {
		return "AttachmentInfo";
	}

	@Override
	protected Class<AttachmentInfo> getItemType() {
		return AttachmentInfo.class;
	}

}
