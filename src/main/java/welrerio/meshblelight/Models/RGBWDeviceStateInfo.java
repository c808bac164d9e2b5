/*
 * Adds a white channel, starting at 0, to the RGB state.
 */
package welrerio.meshblelight.Models;

public class RGBWDeviceStateInfo extends RGBDeviceStateInfo {
    protected int white = 0;
}
