package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 
 * Request data item
 *
 */
public class RequestDataItem extends ValueDataItem {
    /**
     * sentAt and succeeded are both null until markSent sets them together.
     */
    private DateTime sentAt;
    private Boolean succeeded;
    /**
     * Get whether the data item has been sent to the server yet. A request
     * starts off as null until it has been marked as sent.
     * 
     * @return Whether the request succeeded, or null
     */
    public Boolean getSucceeded() {
        return this.succeeded;
    }

    /**
     * If the data item has been sent to the server return the date
     * and time when it was sent else return null
     * 
     * @return Date and time when sent, or null
     */
    public DateTime getSentAt() {
        return this.sentAt;
    }

    /**
     * Set that the successful or unsuccessful update of the data item to the
     * server has been completed
     * 
     * @param newSentAt
     *            Date and time when data item was successfully sent
     * @param sentOk
     *            Whether the request has been successfully sent to the server
     */
    public void markSent(DateTime newSentAt, boolean sentOk) {
        this.sentAt = newSentAt;
        this.succeeded = sentOk;
    }

    @Override
    protected void readValueXml(Element valueElement) {
        String sentAtString = valueElement.getAttribute("sentAt");
        String succeededString = valueElement.getAttribute("succeeded");

        // The local shadows the field; the field changes only through markSent.
        DateTime sentAt = null;
        if (sentAtString != null) {
            if (!StringUtils.isNullOrEmpty(sentAtString)) {
                sentAt = DateTime.parse(sentAtString, org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
            }
        }

        Boolean succeeded = null;
        if (succeededString != null) {
            if (!StringUtils.isNullOrEmpty(succeededString)) {
                // Boolean.valueOf gives true only for "true" in any case; any other text gives
                // false.
                succeeded = Boolean.valueOf(succeededString);
            }
        }

        // Both attributes must be present. If only one is, the item stays unsent.
        if ((sentAt != null) && (succeeded != null)) {
            this.markSent(sentAt, succeeded.booleanValue());
        }
    }

    @Override
    protected void writeValueXml(Element valueElement) {
        // Unset values are written as "", which readValueXml reads back as unsent.
        valueElement.setAttribute("sentAt", this.getSentAt() != null ? this.getSentAt()
                .toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss")) : "");
        valueElement.setAttribute("succeeded", this.getSucceeded() != null ? this.getSucceeded().toString() : "");
    }

    /**
     * Get the text which will be shown in activities and dashboards. This
     * returns the date and time when the request was sent
     * 
     */
    public String getDisplayText() {
        // Empty until the request has been marked sent.
        return this.sentAt == null ? "" : this.sentAt.toString("yyyy/MM/dd HH:mm:ss");
    }

    @Override
    public String getTypeName() {
        return "request";
    }

    protected void writeValueJson(JSONObject jsonValue) throws JSONException
    {
        // org.json drops a key whose value is null, so an unsent item has no sentAt key.
        jsonValue.put("sentAt", 
            this.sentAt == null ? null : this.sentAt.toString("yyyy/MM/dd HH:mm:ss"));
        
        if (this.succeeded == null) {
            // The cast selects the Object overload of put. Null removes the key.
            jsonValue.put("succeeded", (JSONObject)null);
        } else {
            jsonValue.put("succeeded", this.succeeded.booleanValue());
        }
    }
    
    protected void readValueJson(JSONObject jsonValue)
    {
        String sentAtString = null;
        // isNull is true for both a missing key and JSON null.
        if (jsonValue.isNull("sentAt") == false) {
            sentAtString = jsonValue.optString("sentAt");
        }
        
        // Missing or empty sentAt leaves the current value; it is not cleared.
        if(StringUtils.isNullOrEmpty(sentAtString) == false) {
            this.sentAt = DateTime.parse(sentAtString, org.joda.time.format.DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss"));
        }
        
        if (jsonValue.has("succeeded") == true){
            try {
                // Accepts JSON booleans or the strings "true"/"false" in any case. Other values
                // throw JSONException, are ignored, and leave succeeded unchanged.
                this.succeeded = jsonValue.getBoolean("succeeded");
            } catch (JSONException e) {
            }
        }
    }
}
