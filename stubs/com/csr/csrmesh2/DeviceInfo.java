/*
 * Stand-in for the mesh library's DeviceInfo: the kinds of device information that the app asks
 * for, as far as it asks.
 */
package com.csr.csrmesh2;

public enum DeviceInfo {
    UUID_LOW,
    UUID_HIGH
}
