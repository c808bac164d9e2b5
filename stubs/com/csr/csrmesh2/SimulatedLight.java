/*
 * Part of the mesh stand-in: one simulated light and the state that the app's commands read and
 * change. Device id 0 means not associated.
 */
package com.csr.csrmesh2;

import java.util.UUID;

public class SimulatedLight {
    public int deviceId;
    public final UUID uuid;
    public boolean powerOn = false;
    public int brightness = 255;
    public int colorMode = 0;
    public int temperature = 0;
    /**
     * The kind of light, reported in its status frame.
     */
    public int mode = 1;
    public int version = 1;
    public int group = 0;
    /**
     * Each timer as the six bytes of the timer reply: flags, hour, minute, weekdays, command and
     * enabled.
     */
    public final byte[][] timers = new byte[8][6];
    /**
     * The light's clock runs this many milliseconds ahead of the host's.
     */
    public long clockOffset = 0;
    public boolean pirEnabled = true;
    public int pirSensitivity = 1;
    public int pirBrightness = 255;
    public int lightThreshold = 0;
    public int delayTime = 0;
    public int holdTime = 0;
    /**
     * This many octets at the end of each reply are lost on the way to the bridge.
     */
    public int lostOctets = 0;

    public SimulatedLight(int deviceId, UUID uuid) {
        this.deviceId = deviceId;
        this.uuid = uuid;
    }

    /**
     * The 31-bit hash of the UUID that the light advertises with.
     */
    public int uuidHash() {
        return uuid.hashCode() & 0x7FFFFFFF;
    }
}
