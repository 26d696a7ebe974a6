/*
 * Declares what a form's source supplies: identity, name, descriptor, scheduling and sub-task
 * flags, attachments by integer id, and wrapping an element in a task element.
 */
package com.renvaro.business.forms;

import com.renvaro.business.forms.exceptions.UnknownFormException;

import java.io.IOException;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Form source interface
 */
public interface FormSource {
    Attachment getAttachment(int id);
	FormDescriptor getDescriptor() throws UnknownFormException, IOException;
	UUID getId();
	String getName();
	boolean isScheduled();
	boolean isSubTask();
	Attachment addAttachment(byte[] content);
	void removeAttachment(int value);
	Element wrapInTaskElement(Element element);
}
