/*
 * Holds the string key name used for a device address.
 */
package com.renvaro.business.bluetooth;

public class BluetoothKeys
{
    public static String DEVICE_ADDRESS = "device_address";
}
