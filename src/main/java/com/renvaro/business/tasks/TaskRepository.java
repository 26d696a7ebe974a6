/*
 * Declares converting form data to and from its string form, serializing tasks and form data, and
 * reporting the data format in use. It also declares storing task records, editing task attributes
 * in XML, keeping navigation history and reading task state.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.forms.FormTask;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;
import com.renvaro.business.tasks.exceptions.FailedToSaveTaskException;
import com.renvaro.business.tasks.exceptions.FailedToStoreNavigationHistoryException;
import com.renvaro.services.taskqueue.DataFormat;

public interface TaskRepository {

    /**
     * Reports parse failures as FailedToLoadTaskException, the checked type that Task's loading
     * constructors pass on.
     */
    FormTask loadFormData(String source) throws FailedToLoadTaskException;

    String formDataToString(FormTask formData);

    String serializeTask(Task task);

    String serializeFormData(FormTask formData);

    DataFormat getDataFormat();

    void storeNavigationHistory(TaskRecord taskInfo, NavigationHistory navigationHistory) throws FailedToStoreNavigationHistoryException;

    NavigationHistory getNavigationHistory();

    String saveTask(TaskRecord taskInfo) throws FailedToSaveTaskException;

    String setTaskInfoAttribute(String xml, String name, String value) throws FailedToSaveTaskException;

    void readTaskState(TaskAccessor taskAccessor, String taskXml);
}
