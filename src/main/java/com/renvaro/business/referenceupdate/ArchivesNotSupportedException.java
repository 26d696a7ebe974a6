/*
 * Checked exception raised when the server refuses to send reference data as an archive.
 */
package com.renvaro.business.referenceupdate;

class ArchivesNotSupportedException extends Exception
{
    public ArchivesNotSupportedException(String message)
    {
        super(message);
    }
}
