/*
 * Stand-in for the mesh library's config model: device information and reset, through the bound
 * MeshService stand-in.
 */
package com.csr.csrmesh2;

public class ConfigModelApi {
    /**
     * The answer arrives as message 209.
     */
    public static void getInfo(int deviceId, DeviceInfo info) {
        MeshService.current.getInfo(deviceId, info);
    }

    /**
     * The device leaves the network and advertises again as unassociated (message 101).
     */
    public static void resetDevice(int deviceId) {
        MeshService.current.resetDevice(deviceId);
    }
}
