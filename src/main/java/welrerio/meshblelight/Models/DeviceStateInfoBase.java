/*
 * Serializable base for light state, holding power (default off), brightness (default 255), color
 * mode and speed. Subclasses add their own fields. Speed has no accessor here.
 */
package welrerio.meshblelight.Models;

import java.io.Serializable;

public class DeviceStateInfoBase implements Serializable {
    protected boolean powerOn = false;
    protected int brightness = 255;
    protected int colorMode = 0;
    protected int speed = 0;

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    public boolean isPowerOn() {
        return this.powerOn;
    }

    public void setColorMode(int value) {
        colorMode = value;
    }

}
