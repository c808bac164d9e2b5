/*
 * Exercises GroupManager's stored devices and groups through App's context. The tests save, list,
 * rename, move and delete devices, number new groups, and build the group list, which gains a
 * default group for devices whose group is not stored. Each test saves its own records and reads
 * them back through GroupManager's queries.
 */
package welrerio.meshblelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import welrerio.meshblelight.Common.App;
import welrerio.meshblelight.Models.LedDeviceInfo;
import welrerio.meshblelight.data.DeviceRecord;
import welrerio.meshblelight.data.Group;
import welrerio.meshblelight.data.GroupManager;

@RunWith(RobolectricTestRunner.class)
public class GroupManagerTest {
    private final Context context = App.getInstance();

    @Test
    public void devicesAreSavedRenamedMovedAndDeleted() {
        // The fifth argument is the group number and the sixth its name, as loadGroup(3) shows.
        GroupManager.saveDevice(0x8001, "Desk", 7, 2, 3, "Kitchen", context);
        // Saving the device again with another group name leaves group 3 named Kitchen.
        GroupManager.saveDevice(0x8001, "Desk", 7, 2, 3, "Other", context);
        // Group 0 is not stored as a group, so only one group is listed.
        GroupManager.saveDevice(0x8002, "Lamp", 7, 2, 0, "Unused", context);

        assertEquals("Kitchen", GroupManager.loadGroup(context, 3).getGroupName());
        assertEquals(1, GroupManager.listGroups(context).size());
        LedDeviceInfo desk = GroupManager.listDevices(context).get(0);
        assertEquals(3, desk.getMode());
        // Brightness 7 and temperature 2 come from the third and fourth save arguments.
        assertEquals(7, desk.getBrightness());
        assertEquals(2, desk.getTemperature());

        GroupManager.renameDevice(0x8001, "Shelf", context);
        GroupManager.moveDevice(0x8001, 4, context);
        DeviceRecord moved = GroupManager.getDevice(0x8001, context);
        assertEquals("Shelf", moved.getDeviceName());
        assertEquals(4, moved.getGroupNumber());
        // Moving the device takes it out of group 3's list and into group 4's.
        assertTrue(GroupManager.listDevicesInGroup(context, 3).isEmpty());
        assertEquals(1, GroupManager.listDevicesInGroup(context, 4).size());

        GroupManager.deleteDevice(0x8001, context);
        assertNull(GroupManager.getDevice(0x8001, context));
        // Only 0x8002 is left.
        assertEquals(1, GroupManager.listDevices(context).size());
    }

    @Test
    public void groupsAreNumberedLoadedRenamedAndDeleted() {
        // The first group created gets number 1. After saveDevice has created group 5, the next
        // one gets 6, one past it.
        Group first = GroupManager.createGroup("One", context);
        GroupManager.saveDevice(0x8001, "Desk", 7, 2, 5, "Five", context);
        Group next = GroupManager.createGroup("Six", context);
        assertEquals(1, first.getGroupNumber());
        assertEquals(6, next.getGroupNumber());

        GroupManager.renameGroup(first, "Hall", context);
        Group loaded = GroupManager.loadGroup(context, 1);
        assertEquals("Hall", loaded.getGroupName());
        // Group 1 holds no devices, while group 5 holds the one saved into it.
        assertTrue(loaded.getDevices().isEmpty());
        assertEquals(1, GroupManager.loadGroup(context, 5).getDevices().size());
        // The flag is changed on the object and written with saveGroup, and the reload then reads
        // false.
        first.setExpanded(false);
        GroupManager.saveGroup(first, context);
        assertFalse(GroupManager.loadGroup(context, 1).isExpanded());

        GroupManager.deleteGroup(loaded, context);
        assertNull(GroupManager.loadGroup(context, 1));
        // Groups 5 and 6 remain.
        assertEquals(2, GroupManager.listGroups(context).size());
    }

    @Test
    public void devicesOfNoStoredGroupGoToTheDefaultGroupUntilClearAll() {
        GroupManager.saveDevice(0x8003, "C", 2, 0, 5, "Five", context);
        GroupManager.saveDevice(0x8002, "B", 1, 0, 0, "", context);
        GroupManager.saveDevice(0x8001, "A", 2, 0, 0, "", context);
        GroupManager.saveDevice(0x8004, "D", 1, 0, 5, "Five", context);
        // Devices C and D now name a group that is no longer stored.
        GroupManager.deleteGroup(GroupManager.loadGroup(context, 5), context);
        GroupManager.saveDevice(0x8005, "E", 1, 0, 6, "Six", context);

        ArrayList<Group> groups = GroupManager.listGroupsWithDevices(context);

        // Only Six is a stored group. The default group, number 0 and not visible, comes last and
        // gathers the devices of group 0 and of the deleted group 5.
        assertEquals(2, groups.size());
        assertEquals("Six", groups.get(0).getGroupName());
        Group defaultGroup = groups.get(1);
        assertEquals(0, defaultGroup.getGroupNumber());
        assertFalse(defaultGroup.isVisible());
        ArrayList<String> names = new ArrayList<>();
        for (LedDeviceInfo device : defaultGroup.getDevices()) names.add(device.getDeviceName());
        // The order fits sorting by the third save argument, 1 before 2, and then by device
        // number: B (0x8002) before D (0x8004), and A (0x8001) before C (0x8003).
        assertEquals(java.util.List.of("B", "D", "A", "C"), names);

        GroupManager.clearAll(context);
        // clearAll removes devices as well as groups, so not even the default group is built.
        assertTrue(GroupManager.listGroupsWithDevices(context).isEmpty());
    }
}
