/*
 * Parcelable timer record made of twelve bytes. Action, repeat mode and group pack into one flags
 * byte through packFlags and unpackFlags. The date is stored as years since 2000, month 1 to 12,
 * day, hour and minute, alongside a weekday bitmask, command, enabled and extra bytes.
 * createAfterMinutes and setTimeOfDay fill the date from the current clock, and isPending checks
 * whether the timer is still ahead. writeToParcel and CREATOR move all twelve bytes in one fixed
 * order, and equality uses action only.
 */
package welrerio.meshblelight.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;

public class TimerDetailItem implements Parcelable {
    private byte action = 0;
    /**
     * Starts at 2, a value isPending always treats as not pending.
     */
    private byte repeatMode = 2;
    private byte group = 0;
    /**
     * Calendar year minus 2000, so it fits a signed byte; isPending adds 2000 back.
     */
    private byte year = 0;
    private byte month = 0;
    private byte day = 0;
    private byte hour = 0;
    private byte minute = 0;
    private byte weekdayMask = 0;
    private byte command = 0;
    private byte enabled = 0;
    private byte extra = 0;

    public TimerDetailItem() {
    }

    public TimerDetailItem(byte action) {
        this.action = action;
    }

    /**
     * Sets repeat mode 1 and group 0 with the date rolled forward by Calendar, so 90 minutes from
     * 23:00 lands at 00:30 on the next day; seconds are dropped.
     */
    public static TimerDetailItem createAfterMinutes(byte action, int minutes) {
        Calendar now = Calendar.getInstance();
        now.add(MINUTE, minutes);

        TimerDetailItem item = new TimerDetailItem(action);
        item.setRepeatMode((byte) 1);
        item.setGroup((byte) 0);
        item.setYear((byte) (now.get(YEAR) - 2000));
        // Calendar.MONTH is zero-based, so 1 is added to store 1 to 12.
        item.setMonth((byte) (now.get(MONTH) + 1));
        item.setDay((byte) now.get(DAY_OF_MONTH));
        item.setHour((byte) now.get(HOUR_OF_DAY));
        item.setMinute((byte) now.get(MINUTE));

        return item;
    }

    /**
     * Bits 0-2 hold the action, bits 3-4 the repeat mode and bits 5-7 the group. For example, 75
     * (binary 01001011) gives action 3, repeat 1 and group 2. Masking before shifting discards the
     * sign extension of negative bytes, so 0x80 gives group 4.
     */
    public void unpackFlags(byte value) {
        this.action = (byte) (value & 7);
        this.repeatMode = (byte) ((value & 24) >> 3);
        this.group = (byte) ((value & 224) >> 5);
    }

    /**
     * Schedules the next occurrence of hours:minutes: today if that moment is still ahead,
     * otherwise tomorrow. The new calendar keeps the current seconds, so asking for the current
     * minute counts as passed. At 14:30, (14,30) moves to tomorrow while (15,0) stays today. All
     * date fields are then rewritten from the result.
     */
    public void setTimeOfDay(byte hours, byte minutes) {
        this.hour = hours;
        this.minute = minutes;

        Calendar calendarTime = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        calendarTime.set(HOUR_OF_DAY, this.hour);
        calendarTime.set(MINUTE, this.minute);

        if (calendarTime.getTimeInMillis() <= now.getTimeInMillis()) {
            calendarTime.add(DAY_OF_MONTH, 1);
        }

        this.year = (byte) (calendarTime.get(YEAR) - 2000);
        this.month = (byte) (calendarTime.get(MONTH) + 1);
        this.day = (byte) calendarTime.get(DAY_OF_MONTH);
        this.hour = (byte) calendarTime.get(HOUR_OF_DAY);
        this.minute = (byte) calendarTime.get(MINUTE);
    }

    /**
     * Bits 1-6 map to result[1] to result[6], bit 7 maps to result[0], and bit 0 is ignored. For
     * bit 7, (byte)128.0 is -128 and the masked value is also -128, so the test still works. A
     * mask of binary 10000010 sets result[0] and result[1].
     */
    public boolean[] getWeekdayFlags() {
        boolean[] result = new boolean[7];

        result[1] = ((byte) (weekdayMask & (byte) (Math.pow(2, 1)))) == (byte) (Math.pow(2, 1));
        result[2] = ((byte) (weekdayMask & (byte) (Math.pow(2, 2)))) == (byte) (Math.pow(2, 2));
        result[3] = ((byte) (weekdayMask & (byte) (Math.pow(2, 3)))) == (byte) (Math.pow(2, 3));
        result[4] = ((byte) (weekdayMask & (byte) (Math.pow(2, 4)))) == (byte) (Math.pow(2, 4));
        result[5] = ((byte) (weekdayMask & (byte) (Math.pow(2, 5)))) == (byte) (Math.pow(2, 5));
        result[6] = ((byte) (weekdayMask & (byte) (Math.pow(2, 6)))) == (byte) (Math.pow(2, 6));
        result[0] = ((byte) (weekdayMask & (byte) (Math.pow(2, 7)))) == (byte) (Math.pow(2, 7));

        return result;
    }

    /**
     * Reverses unpackFlags only while action < 8, repeatMode < 4 and group < 8, because the parts
     * are added rather than masked; action 3, repeat 1 and group 2 give 3 + 8 + 64 = 75.
     */
    public byte packFlags() {
        return (byte) (this.action + (this.repeatMode << 3) + (this.group << 5));
    }

    public byte getAction() {
        return action;
    }

    public byte getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(byte repeatMode) {
        this.repeatMode = repeatMode;
    }

    public byte getGroup() {
        return group;
    }

    public void setGroup(byte group) {
        this.group = group;
    }

    public void setYear(byte year) {
        this.year = year;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMinute() {
        return minute;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public byte getWeekdayMask() {
        return weekdayMask;
    }

    public void setWeekdayMask(byte value) {
        this.weekdayMask = value;
    }

    public byte getCommand() {
        return command;
    }

    public void setCommand(byte command) {
        this.command = command;
    }

    public byte getEnabled() {
        return enabled;
    }

    public void setEnabled(byte enabled) {
        this.enabled = enabled;
    }

    public byte getExtra() {
        return extra;
    }

    @Override
    public boolean equals(Object other) {
        // Only action is compared, so two timers with different times or weekdays are equal;
        // getClass also keeps subclasses from matching.
        boolean result = true;

        if (this == other) {
            result = true;
        } else if (other == null || getClass() != other.getClass()) {
            result = false;
        } else {
            TimerDetailItem item = (TimerDetailItem) other;

            if (this.action != item.action) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return this.action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Repeat mode 2 is never pending. Otherwise any non-zero weekday mask counts as pending
     * without looking at the date. Failing that, the stored date at second 0 must lie after now.
     */
    public boolean isPending() {
        boolean result = false;

        if (repeatMode != 2) {
            if(weekdayMask != 0) {
                result = true;
            } else {
                Calendar now = Calendar.getInstance();
                Calendar itemTime = Calendar.getInstance();

                itemTime.set(YEAR, year + 2000);
                // Converts the stored 1 to 12 month back to Calendar's zero-based month.
                itemTime.set(MONTH, month - 1);
                itemTime.set(DAY_OF_MONTH, day);
                itemTime.set(HOUR_OF_DAY, hour);
                itemTime.set(MINUTE, minute);
                // Milliseconds are left at the current value, so a timer set for the current
                // minute is already at or before now and counts as not pending.
                itemTime.set(SECOND, 0);

                if(itemTime.getTimeInMillis() > now.getTimeInMillis()) {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte order here must match readItem exactly, or every field after a mismatch is read
        // into the wrong member.
        dest.writeByte(action);
        dest.writeByte(repeatMode);
        dest.writeByte(group);
        dest.writeByte(year);
        dest.writeByte(month);
        dest.writeByte(day);
        dest.writeByte(hour);
        dest.writeByte(minute);
        dest.writeByte(weekdayMask);
        dest.writeByte(command);
        dest.writeByte(enabled);
        dest.writeByte(extra);
    }

    /**
     * createFromParcel and newArray delegate to readItem and newItemArray.
     */
    static public final Creator<TimerDetailItem> CREATOR = new Creator<TimerDetailItem>() {
        // Reads the bytes in writeToParcel's order and assigns the private fields directly, which
        // the nested class may do.
        public TimerDetailItem readItem(Parcel in) {
            TimerDetailItem item = new TimerDetailItem();
            item.action = in.readByte();
            item.repeatMode = in.readByte();
            item.group = in.readByte();
            item.year = in.readByte();
            item.month = in.readByte();
            item.day = in.readByte();
            item.hour = in.readByte();
            item.minute = in.readByte();
            item.weekdayMask = in.readByte();
            item.command = in.readByte();
            item.enabled = in.readByte();
            item.extra = in.readByte();
            return item;
        }

        public TimerDetailItem[] newItemArray(int size) {
            return new TimerDetailItem[size];
        }

        @Override
        public TimerDetailItem createFromParcel(Parcel source) {
            return readItem(source);
        }

        @Override
        public TimerDetailItem[] newArray(int size) {
            return newItemArray(size);
        }
    };
}
