/*
 * Checked exception for a failed reference download, holding the cause and whether retrying may
 * succeed, taken from the retrieval's isExceptionRecoverable result.
 */
package com.renvaro.business.referenceupdate;

class DownloadFailedException extends Exception
{
    private boolean retryable;
    
    public boolean getRetryable()
    {
        return this.retryable;
    }

    public DownloadFailedException(String message, Throwable cause, boolean retryable)
    {
        super(message, cause);
        this.retryable = retryable;
    }
}
