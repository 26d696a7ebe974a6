/*
 * Holds one numbered attachment as raw bytes and presents it as two indexed properties: index 0
 * carries the bytes as Base64 text under the element name Content, and index 1 carries the integer
 * Index.
 */
package com.renvaro.services.taskqueue;

import com.renvaro.services.ServiceType;

import java.util.Hashtable;

import org.ksoap2.repackage.a.g;

public class AttachmentInfo extends ServiceType {
	private int index = 0;
	private byte[] content = null;

	public AttachmentInfo() {
		super("AttachmentInfo");
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	@Override
	public Object getProperty(int index) {
		// Index 0 turns the byte array into Base64 text with the default flags, so 3 bytes become
		// 4 characters.
		switch (index) {
		case 0:
			return android.util.Base64.encodeToString(content,
					android.util.Base64.DEFAULT);
		case 1:
			return this.index;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, g info) {
		switch (index) {
		case 0:
			info.h = "Content";
			info.l = g.b;
			break;
		case 1:
			info.h = "Index";
			info.l = g.c;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			// Decodes the incoming text with the same default flags used when writing, so a value
			// produced by getProperty reads back to the same bytes.
			this.content = android.util.Base64.decode((String) value,
					android.util.Base64.DEFAULT);
			break;
		case 1:
			this.index = (Integer) value;
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}
}
