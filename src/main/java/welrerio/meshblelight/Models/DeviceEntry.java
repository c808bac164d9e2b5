/*
 * Pairs a device's LED settings with its latest scan result. Equality and hashing come only from
 * the scan info's hashCode, which is its device id. deviceInfo plays no part in equality. Both
 * entries must have a non-null scanInfo, or equals and hashCode throw NullPointerException.
 */
package welrerio.meshblelight.Models;

public class DeviceEntry {
    private LedDeviceInfo deviceInfo;
    private BleScanInfo scanInfo;

    public BleScanInfo getScanInfo() {
        return scanInfo;
    }

    public void setDeviceInfo(LedDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setScanInfo(BleScanInfo scanInfo) {
        this.scanInfo = scanInfo;
    }

    public LedDeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;

        if (this == other) {
            result = true;
        } else if (other == null) {
            result = false;
        } else if (!(other instanceof DeviceEntry)) {
            result = false;
        }else {
            DeviceEntry entry = (DeviceEntry) other;

            // Compares hash codes, which for BleScanInfo are device ids, so this matches
            // BleScanInfo.equals.
            if(entry.scanInfo.hashCode() != this.scanInfo.hashCode())
                result = false;

        }

        return result;
    }

    @Override
    public int hashCode() {
        return scanInfo.hashCode();
    }
}
