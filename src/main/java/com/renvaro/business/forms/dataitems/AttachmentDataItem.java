/*
 * Holds an attachment's raw data text and optional numeric id, and serialises both inside the
 * Value element or value object that ValueDataItem creates. Subclasses call these write and read
 * methods through super first and then add their own attributes or keys, so the shared fields
 * always travel alongside theirs. A new instance starts with data set to "" and no id.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Attachment data item
 * 
 */
public abstract class AttachmentDataItem extends ValueDataItem {
    private String data;

    /**
     * Get the raw data.
     * 
     * @return Raw data
     */
    public String getData() {
        return this.data;
    }

    /**
     * Set the raw data.
     * @param value Value
     */
    public void setData(String value) {
        this.data = value;
    }

    public Integer attachmentId;

    /**
     * Get the attachment id
     * @return Attachment id
     */
    public Integer getAttachmentId() {
        return this.attachmentId;
    }

    /**
     * Set the attachment id
     * @param newAttachmentId Attachment id
     */
    public void setAttachmentId(Integer newAttachmentId) {
        this.attachmentId = newAttachmentId;
    }    

    @Override
    protected void writeValueXml(Element valueElement) {
        // A null id is written as an empty attribute, so readValueXml can recognise it and skip
        // parsing.
        valueElement.setAttribute("attachmentId", this.getAttachmentId() != null ? this.getAttachmentId().toString() : "");
        valueElement.setTextContent(this.getData());
    }

    @Override
    protected void readValueXml(Element valueElement) {
        String idString = valueElement.getAttribute("attachmentId");
        if (idString != null)
        {
            // DOM returns "" for a missing attribute, so an absent or empty id leaves the current
            // id unchanged rather than clearing it.
            if (!StringUtils.isNullOrEmpty(idString)) {
                this.setAttachmentId(Integer.valueOf(idString));
            }
        }
        this.setData(valueElement.getTextContent());
    }
    
    protected void writeValueJson(JSONObject jsonValue) throws JSONException
    {
        // org.json drops a key whose value is null, so a missing id is written as an absent key,
        // which readValueJson turns back into null.
        jsonValue.put("attachmentId", this.attachmentId);
        jsonValue.put("data", data);
    }
    
    protected void readValueJson(JSONObject jsonValue) throws JSONException
    {
        if (jsonValue.has("attachmentId")) {
            // A value that reads as the text "null" is handled the same as no value.
            if (!"null".equals(jsonValue.getString("attachmentId"))) {
                this.attachmentId = jsonValue.getInt("attachmentId");
            } else {
                this.attachmentId = null;
            }
        } else {
            this.attachmentId = null;
        }
        if (jsonValue.has("data")) {
            if (!"null".equals(jsonValue.getString("data"))) {
                this.data = jsonValue.getString("data");
            } else {
                this.data = null;
            }
        } else {
            this.data = null;
        }
    }

    /**
     * Constructor for AttachmentDataItem.
     */
    public AttachmentDataItem() {
        this.setData("");
    }

}
