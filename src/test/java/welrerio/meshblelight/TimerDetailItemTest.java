/*
 * Checks how TimerDetailItem turns its flag byte, weekday mask, time fields and Parcel form into
 * values and back. Each test builds items directly or through createAfterMinutes, then compares
 * getters, isPending and a Parcel round trip against fixed bytes. The pending test reads the wall
 * clock, so its expected hour and minute come from a Calendar moved ten minutes ahead.
 */
package welrerio.meshblelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import welrerio.meshblelight.Models.TimerDetailItem;

@RunWith(RobolectricTestRunner.class)
public class TimerDetailItemTest {
    @Test
    public void flagsPackAndUnpack() {
        TimerDetailItem item = new TimerDetailItem();
        item.unpackFlags((byte) 0x4A);
        assertEquals(2, item.getAction());
        assertEquals(1, item.getRepeatMode());
        assertEquals(2, item.getGroup());
        assertEquals(0x4A, item.packFlags());

        // 0xE9 is over 0x7F, so packFlags gives a negative byte; the expected value is cast to
        // byte to match, while 0x4A above fits as a plain int.
        item.unpackFlags((byte) 0xE9);
        assertEquals(1, item.getAction());
        assertEquals(1, item.getRepeatMode());
        assertEquals(7, item.getGroup());
        assertEquals((byte) 0xE9, item.packFlags());
    }

    @Test
    public void weekdayFlagsTakeBitSevenAsSundayAndIgnoreBitZero() {
        TimerDetailItem item = new TimerDetailItem();
        // 0x83 sets bits 7, 1 and 0: bit 7 gives Sunday, bit 1 gives Monday, and bit 0 changes
        // nothing.
        item.setWeekdayMask((byte) 0x83);
        assertArrayEquals(new boolean[]{true, true, false, false, false, false, false}, item.getWeekdayFlags());
    }

    @Test
    public void pendingFollowsRepeatModeWeekdaysAndTime() {
        TimerDetailItem later = TimerDetailItem.createAfterMinutes((byte) 1, 10);
        TimerDetailItem earlier = TimerDetailItem.createAfterMinutes((byte) 1, -10);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MINUTE, 10);

        assertEquals(1, later.getRepeatMode());
        assertEquals(0, later.getGroup());
        assertEquals(expected.get(Calendar.HOUR_OF_DAY), later.getHour());
        assertEquals(expected.get(Calendar.MINUTE), later.getMinute());
        assertTrue(later.isPending());
        // Ten minutes ago with no weekdays is not pending, but the Monday bit 0x02 makes it
        // pending, and repeat mode 2 clears pending even for a future time.
        assertFalse(earlier.isPending());
        earlier.setWeekdayMask((byte) 0x02);
        assertTrue(earlier.isPending());
        later.setRepeatMode((byte) 2);
        assertFalse(later.isPending());
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        TimerDetailItem item = TimerDetailItem.createAfterMinutes((byte) 3, 90);
        item.setWeekdayMask((byte) 0x7E);
        item.setCommand((byte) 9);
        item.setEnabled((byte) 1);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        TimerDetailItem copy = TimerDetailItem.CREATOR.createFromParcel(parcel);

        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        // Equal marshalled bytes show that the copy writes out every field it read.
        assertArrayEquals(parcel.marshall(), again.marshall());
        assertEquals(item, copy);
    }
}
