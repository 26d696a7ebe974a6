/*
 * Declares three ways to obtain a Task: build it from in-memory form data under an optional
 * parent, parse it from a serialized string, or load it from a stored record. The stored-record
 * path can fail with authentication, encryption, cipher or I/O exceptions.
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

public interface ITaskFactory {
    /**
     * Task passes itself here as parentTask when it builds each of its sub-tasks.
     */
    Task createTask(FormTask formData, Task parentTask);

    Task loadTaskFromData(TaskRecord taskInfo, String taskData) throws FailedToLoadTaskException;

    Task loadTask(TaskRecord taskInfo) throws AuthenticationException, EncryptionUnavailableException, FailedToLoadTaskException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException;
}
