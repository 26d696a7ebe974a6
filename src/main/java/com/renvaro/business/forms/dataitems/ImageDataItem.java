/*
 * Adds the time an image was taken to the attachment item, written after the base fields as a
 * takenAt attribute or key in yyyy/MM/dd HH:mm:ss form, with "" standing for no time. The pattern
 * holds no zone or milliseconds, so those are not kept across a round trip.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 
 * Image data item
 *
 */
public class ImageDataItem extends AttachmentDataItem {

	@Override
	public String getTypeName() {
		return "image";
	}

    private DateTime takenAt;
    
	/**
	 * Get the date and time that the image was taken
	 * @return Date and time
	 */
    public DateTime getTakenAt() {
        return this.takenAt;
    }

    /**
     * Set the date and time the image was taken
     * @param dateTime Date and time
     */
    public void setTakenAt(DateTime dateTime){
        this.takenAt = dateTime;
    }
    
    @Override
    protected void writeValueXml(Element valueElement) {
        super.writeValueXml(valueElement);
        valueElement.setAttribute("takenAt", this.getTakenAt() != null ? this.getTakenAt().toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "");
    }
    
    protected void readValueXml(Element valueElement) {
        super.readValueXml(valueElement);
        String takenAtString = valueElement.getAttribute("takenAt");
        if (takenAtString != null) {
            // An empty or absent attribute leaves takenAt unchanged.
            if (!StringUtils.isNullOrEmpty(takenAtString)) {
                this.setTakenAt(org.joda.time.DateTime.parse(takenAtString, org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")));
            }
        }
    }
    
    protected void writeValueJson(JSONObject jsonValue) throws JSONException
    {
        super.writeValueJson(jsonValue);
        // Writing "" instead of null keeps the key present, which readValueJson needs because
        // getString throws JSONException for a missing key.
        jsonValue.put("takenAt", this.takenAt == null ? "" : this.takenAt.toString("yyyy/MM/dd HH:mm:ss"));
    }
    
    protected void readValueJson(JSONObject jsonValue) throws JSONException
    {
        super.readValueJson(jsonValue);
        
        String takenAtString = jsonValue.getString("takenAt");
        // An empty string skips parsing and keeps the current takenAt.
        if (StringUtils.isNullOrEmpty(takenAtString) == false) {
            takenAt = DateTime.parse(takenAtString, org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
        }
    }
    
}
