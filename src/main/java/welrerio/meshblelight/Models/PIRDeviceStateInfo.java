/*
 * Serializable settings for a motion-sensor light. Defaults are enabled, brightness 255,
 * sensitivity 1, and 0 for the light threshold, delay time and hold time. It does not extend
 * DeviceStateInfoBase, so its brightness is separate from that class's brightness. Setters store
 * values without any range checks.
 */
package welrerio.meshblelight.Models;

import java.io.Serializable;

public class PIRDeviceStateInfo implements Serializable {
    private boolean enabled = true;
    private int brightness = 255;
    private int lightThreshold = 0;
    private int delayTime = 0;
    private int holdTime = 0;
    /**
     * Starts at 1 while the other numeric settings besides brightness start at 0.
     */
    private int sensitivity = 1;

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setLightThreshold(int lightThreshold) {
        this.lightThreshold = lightThreshold;
    }

    public int getLightThreshold() {
        return this.lightThreshold;
    }

    public void setHoldTime(int holdTime) {
        this.holdTime = holdTime;
    }

    public int getHoldTime() {
        return this.holdTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getDelayTime() {
        return this.delayTime;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getSensitivity() {
        return this.sensitivity;
    }

}
