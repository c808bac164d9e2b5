/*
 * Stand-in for the mesh library's data model: sends a datagram to a device, or to 0 for every
 * device, through the bound MeshService stand-in.
 */
package com.csr.csrmesh2;

public class DataModelApi {
    public static final int MODEL_NUMBER = 23;

    /**
     * Returns the request id, or 0 while no service is bound.
     */
    public static int sendData(int deviceId, byte[] data, boolean reliable) {
        MeshService service = MeshService.current;
        return service == null ? 0 : service.sendData(deviceId, data);
    }
}
