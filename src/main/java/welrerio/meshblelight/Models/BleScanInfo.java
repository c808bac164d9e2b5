/*
 * Holds one BLE scan result: a numeric device id, service UUID, name, signal strength and raw scan
 * bytes. Identity rests on deviceId alone. Two results with the same id are equal even if their
 * name, signal, UUID or data differ. A HashSet or HashMap therefore keeps only one entry per
 * device id, and hashCode returns that id to stay consistent with equals.
 */
package welrerio.meshblelight.Models;

import android.os.ParcelUuid;

public class BleScanInfo {
    private int deviceId;
    private ParcelUuid serviceUuid;
    private String name;
    private int signalStrength;
    /**
     * Has only a setter here; the stored array is kept as passed in.
     */
    private byte[] scanData;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setServiceUuid(ParcelUuid serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScanData(byte[] scanData) {
        this.scanData = scanData;
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }

    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getName() {
        return name;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;

        if (this == other) {
            result = true;
        } else if (other == null) {
            result = false;
        } else if (!(other instanceof BleScanInfo)) {
            result = false;
        } else {
            BleScanInfo info = (BleScanInfo) other;

            // Only deviceId is compared, so a fresh scan of the same device replaces or matches an
            // older one.
            if (info.deviceId != this.deviceId)
                result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        return this.deviceId;
    }
}
