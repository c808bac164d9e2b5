/*
 * Stand-in for the mesh library's group model: puts a model of a device in a group through the
 * bound MeshService stand-in.
 */
package com.csr.csrmesh2;

public class GroupModelApi {
    /**
     * Returns the request id that the acknowledgement (message 204) carries.
     */
    public static int setModelGroupId(int deviceId, int model, int groupIndex, int instance, int groupId) {
        return MeshService.current.setModelGroupId(deviceId, groupIndex, groupId);
    }
}
