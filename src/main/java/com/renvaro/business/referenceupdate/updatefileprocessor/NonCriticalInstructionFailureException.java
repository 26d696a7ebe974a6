package com.renvaro.business.referenceupdate.updatefileprocessor;

/**
 * An exception thrown by an instruction to tell us it failed, but we can
 * continue processing anyway
 */
public class NonCriticalInstructionFailureException extends InstructionException
{
}
