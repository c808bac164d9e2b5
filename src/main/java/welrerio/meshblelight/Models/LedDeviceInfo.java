/*
 * Serializable description of one light: name, brightness (default 255), temperature, mode, device
 * number and a selected flag. Equality and hashing use deviceNumber only. Two entries with the
 * same number but different names or settings are therefore equal. Every new instance starts at
 * number 0, so unnumbered instances all compare equal until setDeviceNumber is called.
 */
package welrerio.meshblelight.Models;

import java.io.Serializable;

public class LedDeviceInfo implements Serializable {
    private int brightness = 255;
    private String deviceName;
    private int temperature = 0;
    private int deviceNumber = 0;
    private int mode = 0;
    /**
     * Public and mutable, and left out of equals and hashCode, so toggling it never changes how
     * the item matches in sets or lists.
     */
    public boolean selected = false;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public LedDeviceInfo() {

    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;

        if (this == other) {
            result = true;
        } else if (other == null) {
            result = false;
        } else if (!(other instanceof LedDeviceInfo)) {
            result = false;
        } else {
            LedDeviceInfo item = (LedDeviceInfo) other;

            // Only the number decides equality; name, brightness, temperature, mode and selection
            // are ignored.
            if (item.deviceNumber != this.deviceNumber)
                result = false;

        }
        return result;
    }

    @Override
    public int hashCode() {
        return this.deviceNumber;
    }

    @Override
    public String toString() {
        // A fresh instance prints "deviceName=null, deviceNumber=0".
        return "deviceName=" + deviceName + ", deviceNumber=" + deviceNumber;
    }
}
