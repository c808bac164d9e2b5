/*
 * Checks the text and styling that TimerListAdapter puts on each timer row, for several adapter
 * modes. The timer helper makes repeating 07:05 timers from a group, weekday mask, command and
 * enabled byte. The rows helper builds each row with no view to reuse, and the tests then read
 * tvTime, tvMode and tvDate. The last check passes an existing row back in, to see that a reused
 * view loses its old text.
 */
package welrerio.meshblelight;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ryan.meshblelight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import welrerio.meshblelight.Common.App;
import welrerio.meshblelight.Models.TimerDetailItem;
import welrerio.meshblelight.adapter.TimerListAdapter;

@RunWith(RobolectricTestRunner.class)
public class TimerListTest {
    private static TimerDetailItem timer(int group, int weekdays, int command, int enabled) {
        TimerDetailItem item = new TimerDetailItem();
        item.setRepeatMode((byte) 1);
        item.setGroup((byte) group);
        item.setHour((byte) 7);
        item.setMinute((byte) 5);
        item.setWeekdayMask((byte) weekdays);
        item.setCommand((byte) command);
        item.setEnabled((byte) enabled);
        return item;
    }

    private static View[] rows(int mode, TimerDetailItem... timers) {
        TimerListAdapter adapter = new TimerListAdapter(App.getInstance(), Arrays.asList(timers), mode);
        View[] rows = new View[timers.length];
        for (int i = 0; i < timers.length; i++) rows[i] = adapter.getView(i, null, null);
        return rows;
    }

    private static TextView view(View row, int id) {
        return row.findViewById(id);
    }

    private static String text(View row, int id) {
        return view(row, id).getText().toString();
    }

    @Test
    public void rowsDescribeTimeDaysAndAction() {
        TimerDetailItem oneShot = timer(0, 0, 0, 0);
        oneShot.setHour((byte) 0);
        oneShot.setMinute((byte) 0);
        oneShot.setRepeatMode((byte) 0);
        // Expected in mode 0: group 1 reads as turn on and group 0 as turn off, group 2 with
        // command 128 reads as Warm 50%, group 3 with command 2 reads as Green, and group 3 with
        // command 0 gives no text.
        View[] rows = rows(0, timer(1, 0xFE, 0, 0), oneShot, timer(2, 0x82, 128, 0), timer(3, 0x82, 2, 0), timer(3, 0xFE, 0, 0));

        assertEquals("07:05", text(rows[0], R.id.tvTime));
        assertEquals("Will turn on", text(rows[0], R.id.tvMode));
        assertEquals("Every day", text(rows[0], R.id.tvDate));
        assertEquals(1.0f, view(rows[0], R.id.tvMode).getAlpha(), 0);
        assertEquals("Will turn off", text(rows[1], R.id.tvMode));
        assertEquals("Tomorrow", text(rows[1], R.id.tvDate));
        // The one-shot midnight timer is labelled Tomorrow and dimmed to half alpha, while the
        // daily timer stays at full alpha.
        assertEquals(0.5f, view(rows[1], R.id.tvMode).getAlpha(), 0);
        assertEquals("Warm 50%", text(rows[2], R.id.tvMode));
        assertEquals("Su Mo Tu We Th Fr Sa ", text(rows[2], R.id.tvDate));
        Spanned days = (Spanned) view(rows[2], R.id.tvDate).getText();
        // Mask 0x82 leaves Tuesday to Saturday unset: five colour spans, none over the first five
        // characters "Su Mo".
        assertEquals(5, days.getSpans(0, days.length(), ForegroundColorSpan.class).length);
        assertEquals(0, days.getSpans(0, 5, ForegroundColorSpan.class).length);
        assertEquals("Green", text(rows[3], R.id.tvMode));
        assertEquals("", text(rows[4], R.id.tvMode));
    }

    @Test
    public void otherModesWordTheirActions() {
        View[] ir = rows(3, timer(0, 0xFE, 0, 0), timer(1, 0xFE, 0, 0));
        View[] cct = rows(1, timer(2, 0xFE, 128, 191));

        assertEquals("IR turn off", text(ir[0], R.id.tvMode));
        assertEquals("IR turn on", text(ir[1], R.id.tvMode));
        // In mode 1, enabled byte 191 adds Cool 75% after Warm 50%.
        assertEquals("Warm 50% Cool 75%", text(cct[0], R.id.tvMode));

        new TimerListAdapter(App.getInstance(), Arrays.asList(timer(3, 0xFE, 2, 0)), 1).getView(0, ir[1], null);

        // Reusing the IR row for a mode 1 group 3 timer clears its old tvMode text, whereas the
        // same timer gave Green in mode 0.
        assertEquals("", text(ir[1], R.id.tvMode));
    }
}
