/*
 * Checked exception for reference items the server does not recognise; archive downloads catch it
 * and skip the item.
 */
package com.renvaro.business.referenceupdate;

class UnknownReferenceDataItemException extends Exception
{
    public UnknownReferenceDataItemException()
    {
    }
}
