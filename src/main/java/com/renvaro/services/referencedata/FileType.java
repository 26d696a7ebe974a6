/*
 * File kinds for manifest items, written and parsed by constant name.
 */
package com.renvaro.services.referencedata;

public enum FileType {

    Binary,

    Database,

    Resource,
    
    LaunchWidget,
    
    Archive,
}
