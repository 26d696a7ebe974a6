package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import org.joda.time.c_2;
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

    private c_2 takenAt;
    
	/**
	 * Get the date and time that the image was taken
	 * @return Date and time
	 */
    public c_2 getTakenAt() {
        return this.takenAt;
    }

    /**
     * Set the date and time the image was taken
     * @param dateTime Date and time
     */
    public void setTakenAt(c_2 dateTime){
        this.takenAt = dateTime;
    }
    
    @Override
    protected void writeValueXml(Element valueElement) {
        super.writeValueXml(valueElement);
        valueElement.setAttribute("takenAt", this.getTakenAt() != null ? this.getTakenAt().a(org.joda.time.d.a.a("yyyy/MM/dd HH:mm:ss")) : "");
    }
    
    protected void readValueXml(Element valueElement) {
        super.readValueXml(valueElement);
        String takenAtString = valueElement.getAttribute("takenAt");
        if (takenAtString != null) {
            if (!StringUtils.isNullOrEmpty(takenAtString)) {
                this.setTakenAt(org.joda.time.c_2.a(takenAtString, org.joda.time.d.a.a("yyyy/MM/dd HH:mm:ss")));
            }
        }
    }
    
    protected void writeValueJson(JSONObject jsonValue) throws JSONException
    {
        super.writeValueJson(jsonValue);
        jsonValue.a("takenAt", this.takenAt == null ? "" : (Object) this.takenAt.b("yyyy/MM/dd HH:mm:ss"));
    }
    
    protected void readValueJson(JSONObject jsonValue) throws JSONException
    {
        super.readValueJson(jsonValue);
        
        String takenAtString = jsonValue.h("takenAt");
        if (StringUtils.isNullOrEmpty(takenAtString) == false) {
            takenAt = c_2.a(takenAtString, org.joda.time.d.a.a("yyyy/MM/dd HH:mm:ss"));
        }
    }
    
}
