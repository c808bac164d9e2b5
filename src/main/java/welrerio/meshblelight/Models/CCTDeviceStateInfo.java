/*
 * Adds temperature, mode, scene and timer state, with timer starting at -1.
 */
package welrerio.meshblelight.Models;

public class CCTDeviceStateInfo extends DeviceStateInfoBase {
    protected int temperature = 31;
    protected int mode = 0;
    protected int scene = 0;
    protected int timer = -1;
}
