/*
 * Names the two payload encodings, Xml and Json, which the task types send and read back as their
 * enum names.
 */
package com.renvaro.services.taskqueue;

public enum DataFormat
{
    Xml,
    Json
    ;
}
