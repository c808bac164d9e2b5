/*
 * Adds effect, hue and saturation, with hue and saturation starting at -1.
 */
package welrerio.meshblelight.Models;

public class RGBDeviceStateInfo extends DeviceStateInfoBase {
    protected int effect = 31;
    protected int hue = -1;
    protected int saturation = -1;
}
