/*
 * Drives DeviceCommands, DataRequest and the UUID requests against the MeshService from
 * TestHost.start, with one SimulatedLight at 0x8001. The tests set the light's fields and read
 * them back through the commands. Each request blocks until its reply or its time-out, so it runs
 * through TestHost.onWorker, or through waiting when the test must control when replies are
 * delivered. Failures go through assertFailed: code 0, a message with a given start and no data.
 * ABSENT is an address no light holds, used to make requests time out.
 */
package welrerio.meshblelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.csr.csrmesh2.MeshService;
import com.csr.csrmesh2.SimulatedLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import welrerio.meshblelight.Models.DeviceStateInfoBase;
import welrerio.meshblelight.Models.LedDeviceInfo;
import welrerio.meshblelight.Models.OperationResult;
import welrerio.meshblelight.Models.PIRDeviceStateInfo;
import welrerio.meshblelight.Models.TimerDetailItem;
import welrerio.meshblelight.mesh.ControlFactory;
import welrerio.meshblelight.mesh.DataRequest;
import welrerio.meshblelight.mesh.DeviceCommands;
import welrerio.meshblelight.mesh.MeshControlCenter;
import welrerio.meshblelight.mesh.UuidHighRequest;
import welrerio.meshblelight.mesh.UuidLowRequest;

@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {
    private static final int ABSENT = 0x8099;
    private final UUID uuid = UUID.randomUUID();
    private SimulatedLight light;

    @Before
    public void start() {
        MeshService service = TestHost.start();
        // A fresh light at 0x8001 is added before each test, with the UUID the UUID test compares
        // against.
        light = service.addLight(0x8001, uuid);
    }

    /**
     * Only the start of the message is compared, so "request time out" also matches "request time
     * out to Group:5". The full message is passed as the assertion text, so a failing check shows
     * it.
     */
    private static void assertFailed(OperationResult<?> result, String message) {
        assertEquals(0, result.getCode());
        assertTrue(result.getMessage(), result.getMessage().startsWith(message));
        assertNull(result.getData());
    }

    @Test
    public void stateIsReadAndAnAbsentLightTimesOut() throws Exception {
        light.powerOn = true;
        light.brightness = 200;
        light.colorMode = 2;
        light.temperature = 40;

        // The same light is read twice: power is checked on the first result, and brightness, mode
        // and temperature on the second.
        DeviceStateInfoBase state = TestHost.onWorker(() -> DeviceCommands.getDeviceState(0x8001)).getData();
        LedDeviceInfo info = TestHost.onWorker(() -> DeviceCommands.getLedInfo(0x8001)).getData();

        assertTrue(state.isPowerOn());
        assertEquals(200, info.getBrightness());
        assertEquals(2, info.getMode());
        assertEquals(40, info.getTemperature());
        // A request to an address with no light ends with the time-out message and no data.
        assertFailed(TestHost.onWorker(() -> DeviceCommands.getDeviceState(ABSENT)), "request time out");
        // Setting lostOctets to 1 makes the present light fail the same way as the absent one.
        light.lostOctets = 1;
        assertFailed(TestHost.onWorker(() -> DeviceCommands.getDeviceState(0x8001)), "request time out");
    }

    /**
     * Starts a request on a worker thread and returns once it waits, with its question sent and
     * the answer queued on the main looper.
     */
    private static <T> FutureTask<T> waiting(Callable<T> call) throws InterruptedException {
        // The loop ends when the thread is in a timed wait, or when the task finishes early, for
        // example by throwing. So a request that never waits cannot hang the test.
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        thread.start();
        while (thread.getState() != Thread.State.TIMED_WAITING && !task.isDone()) Thread.sleep(1);
        return task;
    }

    @Test
    public void aReplyAfterTheTimeOutIsDropped() throws Exception {
        // A UUID request and a plain data request are run the same way, each with a 100 ms
        // time-out.
        for (Callable<?> call : List.<Callable<?>>of(
                () -> new UuidHighRequest(0x8001).getUuidHighWithTimeout(100),
                () -> new DataRequest(0x8001)
                        .sendAndWaitWithTimeout(ControlFactory.buildQueryStateCommand(), 100))) {
            // When this returns, the request is already waiting, so the observer added next is
            // registered after the request's own.
            FutureTask<?> task = waiting(call);
            // Told before the request, this observer holds the reply until the request has timed out.
            MeshControlCenter.getInstance().addObserver((o, event) -> {
                while (!task.isDone()) Thread.onSpinWait();
            });

            // Idling delivers the queued reply, but the spinning observer holds up that delivery
            // until the task is done.
            TestHost.idle();

            // The request ends with an exception, not a value, so the late reply was not taken as
            // its answer.
            assertThrows(ExecutionException.class, task::get);
        }
    }

    @Test
    public void uuidRequestsTakeOnlyTheirDevicesHalf() throws Exception {
        // A second light at 0x8002 joins the running service.
        MeshControlCenter.getInstance().getService().addLight(0x8002, UUID.randomUUID());
        // A late answer from another light, and the other half of this light's UUID, come first.
        assertThrows(Exception.class, () -> new UuidHighRequest(0x8002).getUuidHighWithTimeout(50));
        // The low and high requests for the same light wait at the same time, so each is told of
        // the other's reply as well as its own.
        FutureTask<Long> low = waiting(() -> new UuidLowRequest(0x8001).getUuidLow());
        FutureTask<Long> high = waiting(() -> new UuidHighRequest(0x8001).getUuidHigh());

        // Replies keep being delivered until both tasks are done, in whatever order they finish.
        TestHost.idleUntil(() -> low.isDone() && high.isDone());

        // The low request yields the UUID's least significant 64 bits, and the high request its
        // most significant 64 bits.
        assertEquals(uuid.getLeastSignificantBits(), (long) low.get());
        assertEquals(uuid.getMostSignificantBits(), (long) high.get());
    }

    @Test
    public void togglePowerFlipsTheLight() throws Exception {
        // A new light reads as off.
        assertEquals(Boolean.FALSE, TestHost.onWorker(() -> DeviceCommands.getPowerState(0x8001)).getData());

        // togglePower returns the state after the flip, here TRUE, and the light's own field
        // agrees.
        assertEquals(Boolean.TRUE, TestHost.onWorker(() -> DeviceCommands.togglePower(0x8001)).getData());

        assertTrue(light.powerOn);
        assertEquals(Boolean.TRUE, TestHost.onWorker(() -> DeviceCommands.getPowerState(0x8001)).getData());
    }

    @Test
    public void timersAndClockAreRead() throws Exception {
        // Timers 1 and 2 are given as raw six-byte records; the assertions below give the fields
        // getTimerDetail reads from them.
        light.timers[1] = new byte[]{73, 7, 30, (byte) 0x82, 5, 1};
        light.timers[2] = new byte[]{17, 9, 15, 0x7E, 3, 1};
        Calendar clock = Calendar.getInstance();
        clock.set(2030, Calendar.MAY, 6, 7, 8, 9);
        // The offset is the gap between the chosen calendar time and now, so the light's clock
        // shows that time. Only fields down to the minute are checked, because seconds pass before
        // the read.
        light.clockOffset = clock.getTimeInMillis() - System.currentTimeMillis();

        TimerDetailItem timer = TestHost.onWorker(() -> DeviceCommands.getTimerDetail(0x8001, 1)).getData();
        TimerDetailItem flagsOnly = TestHost.onWorker(() -> DeviceCommands.getTimerDetail(0x8001, 2)).getData();
        Calendar time = TestHost.onWorker(() -> DeviceCommands.getDeviceTime(0x8001)).getData();

        assertEquals(1, timer.getAction());
        assertEquals(1, timer.getRepeatMode());
        assertEquals(2, timer.getGroup());
        assertEquals(7, timer.getHour());
        assertEquals(30, timer.getMinute());
        assertEquals((byte) 0x82, timer.getWeekdayMask());
        assertEquals(5, timer.getCommand());
        assertEquals(1, timer.getEnabled());
        assertEquals(2, flagsOnly.getRepeatMode());
        assertEquals(1, flagsOnly.getAction());
        assertEquals(0, flagsOnly.getHour());
        assertEquals(0, flagsOnly.getWeekdayMask());
        assertEquals(2030, time.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, time.get(Calendar.MONTH));
        assertEquals(6, time.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(8, time.get(Calendar.MINUTE));
    }

    @Test
    public void syncSetsTheGroup() throws Exception {
        // The group comes first and the device second; on success the result is TRUE and the
        // light's group becomes 5.
        assertEquals(Boolean.TRUE, TestHost.onWorker(() -> DeviceCommands.sendSyncCommand(5, 0x8001, 3)).getData());

        assertEquals(5, light.group);
        // For an absent light, the time-out message names the group.
        assertFailed(TestHost.onWorker(() -> DeviceCommands.sendSyncCommand(5, ABSENT, 1)), "request time out to Group:5");
    }

    @Test
    public void resetLeavesTheLightUnassociated() throws Exception {
        assertEquals(Boolean.TRUE, TestHost.onWorker(() -> DeviceCommands.resetDevice(0x8001)).getData());

        // The reset leaves the light with deviceId 0.
        assertEquals(0, light.deviceId);
        // So a second reset fails at the UUID request, with 0x8001 printed in decimal as 32769.
        assertFailed(TestHost.onWorker(() -> DeviceCommands.resetDevice(0x8001)), "request uuid failed deviceNumber=32769");
    }

    @Test
    public void pirSettingsAreRead() throws Exception {
        light.pirEnabled = false;
        light.pirSensitivity = 3;
        // 0xC8 must come back as 200, not as a negative byte value.
        light.pirBrightness = 0xC8;
        light.lightThreshold = 40;
        light.delayTime = 5;
        light.holdTime = 60;

        PIRDeviceStateInfo pir = TestHost.onWorker(() -> DeviceCommands.getPirState(0x8001)).getData();

        assertFalse(pir.isEnabled());
        assertEquals(3, pir.getSensitivity());
        assertEquals(200, pir.getBrightness());
        assertEquals(40, pir.getLightThreshold());
        assertEquals(5, pir.getDelayTime());
        assertEquals(60, pir.getHoldTime());
        // An absent light's PIR query fails with the time-out message too.
        assertFailed(TestHost.onWorker(() -> DeviceCommands.getPirState(ABSENT)), "request time out");
    }
}
