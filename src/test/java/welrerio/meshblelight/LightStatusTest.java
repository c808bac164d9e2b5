/*
 * Checks how MeshControlCenter handles the lights' status frames. After sendCommand and idling,
 * each light on the MeshService is stored through GroupManager with a generated name and group,
 * and the highest device id seen is kept in CurrentMaxDeviceId. start seeds that preference and
 * records the type of every event the center publishes. A frame posted straight to the center's
 * private handler must change nothing, and sendPacket is checked against a light directly.
 */
package welrerio.meshblelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.csr.csrmesh2.MeshService;
import com.csr.csrmesh2.SimulatedLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import welrerio.meshblelight.Common.App;
import welrerio.meshblelight.Common.PreferenceStore;
import welrerio.meshblelight.data.DeviceRecord;
import welrerio.meshblelight.data.Group;
import welrerio.meshblelight.data.GroupManager;
import welrerio.meshblelight.mesh.ControlFactory;
import welrerio.meshblelight.mesh.MeshControlCenter;
import welrerio.meshblelight.mesh.MeshEvent;

@RunWith(RobolectricTestRunner.class)
public class LightStatusTest {
    private final List<Integer> events = new ArrayList<>();

    private MeshService start() {
        MeshService service = TestHost.start();
        // 32768 is 0x8000, below both light ids, so the value after the frames shows the highest
        // id seen.
        PreferenceStore.getInstance().putInt("CurrentMaxDeviceId", 32768);
        MeshControlCenter.getInstance().addObserver((o, event) -> events.add(((MeshEvent) event).type));
        return service;
    }

    @Test
    public void statusFramesStoreDevicesAndGroups() {
        MeshService service = start();
        service.addLight(0x8001, UUID.randomUUID()).temperature = 0xA0;
        service.addLight(0x8003, UUID.randomUUID()).mode = 2;

        MeshControlCenter.getInstance().sendCommand();
        TestHost.idle();

        // One event of type 4 per light.
        assertEquals(List.of(4, 4), events);
        // 0x8003, the higher of the two ids, replaces the seeded 0x8000.
        assertEquals(0x8003, PreferenceStore.getInstance().getInt("CurrentMaxDeviceId", 0));
        ArrayList<Group> groups = GroupManager.listGroupsWithDevices(App.getInstance());
        // The two lights land in two groups. Their names, Light 1 for 0x8001 and Light 3 for
        // 0x8003, match the id less 0x8000.
        assertEquals(2, groups.size());
        assertEquals("Group 1", groups.get(0).getGroupName());
        assertEquals("Light 1", groups.get(0).getDevices().get(0).getDeviceName());
        assertEquals("Light 3", groups.get(1).getDevices().get(0).getDeviceName());
        DeviceRecord record = GroupManager.getDevice(0x8001, App.getInstance());
        assertEquals(15, record.getDeviceType());
        assertEquals(10, record.getLedVersionNum());

        // A second round of frames must keep a name already changed instead of writing Light 1
        // again.
        GroupManager.renameDevice(0x8001, "Desk", App.getInstance());
        MeshControlCenter.getInstance().sendCommand();
        TestHost.idle();
        assertEquals("Desk", GroupManager.getDevice(0x8001, App.getInstance()).getDeviceName());
    }

    @Test
    public void statusFrameWithBadChecksumIsDropped() throws Exception {
        start();
        // The handler is private, so reflection is used to post a message to it without going
        // through the service.
        Field field = MeshControlCenter.class.getDeclaredField("handler");
        field.setAccessible(true);
        Bundle data = new Bundle();
        data.putInt("DeviceIdSrc", 0x8001);
        data.putByteArray("DatagramOctets", new byte[]{0x06, 0, 0x0F, 0x01, (byte) 0x80, 1, 1, 0x12});
        Message message = Message.obtain((Handler) field.get(MeshControlCenter.getInstance()), 213);
        message.setData(data);

        message.sendToTarget();
        TestHost.idle();

        // No event is published and no device is stored, so the frame was dropped before reaching
        // GroupManager.
        assertTrue(events.isEmpty());
        assertTrue(GroupManager.listDevices(App.getInstance()).isEmpty());
    }

    @Test
    public void sendPacketReachesALight() {
        SimulatedLight light = start().addLight(0x8001, UUID.randomUUID());

        // The light is on right after the call, with no idling in between.
        MeshControlCenter.getInstance().sendPacket(0x8001, ControlFactory.buildPowerCommand(true));
        assertTrue(light.powerOn);
        // A null packet returns 0 and leaves the light as it was.
        assertEquals(0, MeshControlCenter.getInstance().sendPacket(0x8001, null));
        assertTrue(light.powerOn);
        // These sends publish no event of type 2.
        assertFalse(events.contains(2));
    }
}
