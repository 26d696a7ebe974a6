/*
 * Records a task's status and optional UUID inside the Value element or value object of
 * ValueDataItem, and getDisplayText shows the status. The XML and JSON readers treat missing input
 * differently: XML keeps the old status when none is given but clears the id, while JSON clears
 * the status but keeps the old id.
 */
package com.renvaro.business.forms.dataitems;

import com.renvaro.common.StringUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 
 * Task data item
 *
 */
public class TaskDataItem extends ValueDataItem {

    private String status;

    /**
     * Get the status of the created or modified task
     * @return Status
     */
    public String getStatus(){
        return this.status;
    }

    /**
     * Set the status of the task
     * @param value Status
     */
    public void setStatus(String value){
        this.status = value;
    }
    
    private UUID taskId;

    /**
     * Get the task id. If this is null then
     * it has not yet been assigned to a task
     * @return Task Id
     */
    public UUID getTaskId() {
        return this.taskId;
    }

    /**
     * Set the task id
     * @param newTaskId Task Id
     */
    public void setTaskId(UUID newTaskId) {
        this.taskId = newTaskId;
    }

    @Override
    public String toString() {
       
        if (taskId == null) {
            // With no id, an item named "job" with status "Open" prints as "job [task]: Open";
            // with an id, the UUID is added in brackets.
            return String.format("%1$s [%2$s]: %3$s", 
                this.getName(), this.getTypeName(), this.getStatus());
        } else {
            return String.format("%1$s [%2$s]: %3$s (%4$s)", this.getName(), 
                    this.getTypeName(), this.getStatus(), this.getTaskId().toString());
        }        
    }
    
    @Override
    protected void writeValueJson(JSONObject jsonValue) throws JSONException
    {
        jsonValue.put("status", this.status);
        // Null values are passed to put, which org.json treats as removing the key, so
        // readValueJson sees them as missing.
        jsonValue.put("taskId", this.taskId == null ? null : this.taskId.toString());
    }
    
    @Override
    protected void readValueJson(JSONObject jsonValue)
    {
        String statusString = null;
        // isNull is true for a missing key as well as for JSON null, so both cases leave the
        // status null.
        if (jsonValue.isNull("status") == false) {
            statusString = jsonValue.optString("status");
        }
        
        this.status = statusString;
        
        String taskId = null;
        
        if (jsonValue.isNull("taskId") == false) {
            taskId = jsonValue.optString("taskId");
        }
                
        if (StringUtils.isNullOrEmpty(taskId) == false) {
            // UUID.fromString throws IllegalArgumentException for text that is not a UUID.
            this.taskId = UUID.fromString(taskId);
        }
        
    }

    public String getTypeName() {
        return "task";
    }

    public String getDisplayText() {
        return this.getStatus();
    }

    @Override
    protected void readValueXml(Element valueElement) {
        final String status = valueElement.getAttribute("status");
        final String taskId = valueElement.getAttribute("taskId");
        if (!StringUtils.isNullOrEmpty(status)) {
            this.setStatus(status);
        }
        if (!StringUtils.isNullOrEmpty(taskId)) {
            this.setTaskId(UUID.fromString(taskId));
        } else {
            this.setTaskId((UUID)null);
        }
    }

    @Override
    protected void writeValueXml(Element valueElement) {
        valueElement.setAttribute("status", this.getStatus());
        // A null id is written as "", which readValueXml maps back to null.
        valueElement.setAttribute("taskId", this.getTaskId() != null ? this.getTaskId().toString(): "");
    }
}
