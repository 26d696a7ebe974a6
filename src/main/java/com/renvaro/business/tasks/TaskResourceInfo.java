package com.renvaro.business.tasks;

import java.util.Date;

/**
 * Tracks one task resource's download: its name, state, progress and a timestamp. A new instance
 * starts NotDownloaded with progress 0 and the date set to the moment of construction. Callers
 * change state, progress and date through the setters.
 */
public class TaskResourceInfo {
    private String resourceName;
    private ResourceState state;
    private int progress;
    private Date date;

    public TaskResourceInfo(String resourceName) {
        this.resourceName = resourceName;
        this.state = ResourceState.NotDownloaded;
        this.progress = 0;
        this.date = new Date();
    }

    public String getResourceName() {
        return this.resourceName;
    }

    public ResourceState getState() {
        return this.state;
    }

    public void setState(ResourceState state) {
        this.state = state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
