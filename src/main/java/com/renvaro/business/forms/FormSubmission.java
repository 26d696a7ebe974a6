/*
 * Pairs a submission UUID with its FormTask and serialises both to JSON.
 */
package com.renvaro.business.forms;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FormSubmission {

    private UUID id;

    private FormTask task;

    public FormTask getTask() {
        return task;
    }

    /**
     * id must be set or toString throws. A missing task is written as an explicit JSON null rather
     * than omitted.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id.toString());
        if (task == null) {
            json.put("task", (JSONObject)null);
        } else {
            json.put("task", task.toJson());
        }
        return json;
    }

}
