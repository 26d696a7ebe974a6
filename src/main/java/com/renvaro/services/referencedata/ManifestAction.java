package com.renvaro.services.referencedata;

/**
 * The action to be applied by this item to the file on the client.
 * 
 * Add = 0, Update = 1, Delete = 2
 * 
 *
 */
public enum ManifestAction {

    Add,

    Update,

    Delete,
}
