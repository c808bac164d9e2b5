package welrerio.meshblelight.mesh;

import android.content.Context;

import com.ryan.meshblelight.R;

import java.util.Calendar;

import smb.controls.ControlItem;
import welrerio.meshblelight.Models.DeviceStateInfoBase;
import welrerio.meshblelight.Models.LedDeviceInfo;

/**
 * The lights' commands and the layouts of their replies. Every command is the frame
 * {0xEF, code, 0x77}; codes 0x03 and 0x04 are the PIR queries that DeviceCommands builds itself.
 * The lights answer in the reply layouts written here.
 */
public class ControlFactory {
    public static final int QUERY_STATE = 0x01;
    public static final int QUERY_TIME = 0x02;
    public static final int POWER_ON = 0x05;
    public static final int POWER_OFF = 0x06;
    /**
     * Timer n is queried with code QUERY_TIMER + n.
     */
    public static final int QUERY_TIMER = 0x10;

    /**
     * Names of the colour items, for the commands 1, 2, 3 and on.
     */
    private static final int[] COLOR_NAMES = {
            R.string.color_red, R.string.color_green, R.string.color_blue, R.string.color_yellow,
            R.string.color_cyan, R.string.color_purple, R.string.color_white};

    private static byte[] buildCommand(int code) {
        return new byte[]{(byte) 0xEF, (byte) code, (byte) 0x77};
    }

    public static byte[] buildQueryStateCommand() {
        return buildCommand(QUERY_STATE);
    }

    public static byte[] buildQueryTimeCommand() {
        return buildCommand(QUERY_TIME);
    }

    public static byte[] buildQueryTimerCommand(int timer) {
        return buildCommand(QUERY_TIMER + timer);
    }

    public static byte[] buildPowerCommand(boolean on) {
        return buildCommand(on ? POWER_ON : POWER_OFF);
    }

    /**
     * The state reply: power (1 on, 0 off), brightness, colour mode and temperature, one unsigned
     * byte each.
     */
    public static byte[] buildStateReply(boolean powerOn, int brightness, int colorMode, int temperature) {
        return new byte[]{(byte) (powerOn ? 1 : 0), (byte) brightness, (byte) colorMode, (byte) temperature};
    }

    /**
     * Returns null for anything but a four-byte state reply.
     */
    public static DeviceStateInfoBase parseDeviceState(byte[] bytes) {
        if (bytes == null || bytes.length != 4)
            return null;

        DeviceStateInfoBase state = new DeviceStateInfoBase();
        state.setPowerOn(bytes[0] == 1);
        state.setBrightness(bytes[1] & 0xFF);
        state.setColorMode(bytes[2] & 0xFF);
        return state;
    }

    /**
     * Reads the same state reply as parseDeviceState; the device number is left for the caller.
     */
    public static LedDeviceInfo parseLedDeviceInfo(byte[] bytes) {
        if (bytes == null || bytes.length != 4)
            return null;

        LedDeviceInfo info = new LedDeviceInfo();
        info.setBrightness(bytes[1] & 0xFF);
        info.setMode(bytes[2] & 0xFF);
        info.setTemperature(bytes[3] & 0xFF);
        return info;
    }

    /**
     * The time reply: year less 2000, month 1-12, day, hour, minute and second, as TimerDetailItem
     * keeps its dates.
     */
    public static byte[] buildTimeReply(Calendar time) {
        return new byte[]{(byte) (time.get(Calendar.YEAR) - 2000), (byte) (time.get(Calendar.MONTH) + 1),
                (byte) time.get(Calendar.DAY_OF_MONTH), (byte) time.get(Calendar.HOUR_OF_DAY),
                (byte) time.get(Calendar.MINUTE), (byte) time.get(Calendar.SECOND)};
    }

    public static Calendar parseDeviceTime(byte[] bytes) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(bytes[0] + 2000, bytes[1] - 1, bytes[2], bytes[3], bytes[4], bytes[5]);
        return time;
    }

    /**
     * Returns null for a command that names no colour item.
     */
    public static ControlItem getControlItem(byte command, Context context) {
        int index = (command & 0xFF) - 1;
        if (index < 0 || index >= COLOR_NAMES.length)
            return null;

        return new ControlItem(context.getString(COLOR_NAMES[index]));
    }
}
