/*
 * Checked, messageless exception raised when a reference data retrieval reports itself cancelled.
 */
package com.renvaro.business.referenceupdate;

class DownloadCancelledException extends Exception
{
    public DownloadCancelledException()
    {
    }
}
