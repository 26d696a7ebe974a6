/*
 * Creates Task objects directly through Task's constructors. It can build a task from a record
 * plus serialized data, from a record alone, or from a form task placed under a parent task.
 * Loading from a record alone declares I/O, authentication and cryptography exceptions, and this
 * class passes them on unchanged.
 */
package com.renvaro.business.tasks;

import com.renvaro.business.AuthenticationException;
import com.renvaro.business.EncryptionUnavailableException;
import com.renvaro.business.forms.FormTask;
import com.renvaro.business.tasks.exceptions.FailedToLoadTaskException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class TaskFactory implements com.renvaro.business.tasks.ITaskFactory {

    @Override
    public Task loadTaskFromData(TaskRecord parent, String taskData) throws FailedToLoadTaskException {
        return new Task(parent, taskData);
    }

    @Override
    public Task loadTask(TaskRecord parent) throws AuthenticationException, EncryptionUnavailableException, FailedToLoadTaskException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
        return new Task(parent);
    }

    @Override
    public Task createTask(FormTask formTask, Task parent) {
        return new Task(formTask, parent);
    }

}
