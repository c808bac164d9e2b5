/*
 * Static entry points that combine DeviceDao and GroupDao. Each call builds fresh DAOs from the
 * given Context, reads or writes the two tables, and converts DeviceRecords into LedDeviceInfo for
 * callers. listGroupsWithDevices and loadGroup attach devices to groups by matching each device's
 * group number. Devices with no matching group are gathered into an unsaved default group. No
 * state is kept between calls.
 */
package welrerio.meshblelight.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import welrerio.meshblelight.Models.LedDeviceInfo;

public class GroupManager {
    public static ArrayList<LedDeviceInfo> listDevices(Context context) {
        DeviceDao deviceDao = new DeviceDao(context);
        ArrayList<DeviceRecord> devices = deviceDao.listDevices();
        ArrayList<LedDeviceInfo> retDevices = new ArrayList<LedDeviceInfo>();

        for(DeviceRecord record: devices) {
            retDevices.add(toDeviceInfo(record));
        }

        return retDevices;
    }

    /**
     * Copies record fields into the setters named below as they stand: the group number goes to
     * setMode, the device type to setBrightness and the LED version to setTemperature. Code
     * reading the result must use the same pairing.
     */
    private static LedDeviceInfo toDeviceInfo(DeviceRecord record) {
        LedDeviceInfo device = new LedDeviceInfo();

        device.setDeviceNumber(record.getDeviceNumber());
        device.setMode(record.getGroupNumber());
        device.setBrightness(record.getDeviceType());
        device.setTemperature(record.getLedVersionNum());
        device.setDeviceName(record.getDeviceName());

        return device;
    }

    public static DeviceRecord getDevice(int deviceNumber, Context context) {
        DeviceDao deviceDao = new DeviceDao(context);
        return deviceDao.findDevice(deviceNumber);
    }

    /**
     * This group 0 is not saved; it is built only to hold devices whose group number matches no
     * stored group, and it is hidden and expanded.
     */
    private static Group createDefaultGroup() {
        Group defGroup = new Group();

        defGroup.setGroupNumber(0);
        defGroup.setGroupName("");
        defGroup.setImageName("");
        defGroup.setDeviceType(255);
        defGroup.setVisible(false);
        defGroup.setExpanded(true);

        return defGroup;
    }

    private static Group findGroupByNumber(int groupNumber, ArrayList<Group> groups) {
        for(Group grp: groups) {
            if (grp.getGroupNumber() == groupNumber)
                return grp;
        }

        return null;
    }

    /**
     * Returns null when the group row is missing, in which case the device rows are read but
     * discarded; otherwise the group's devices are appended in table order.
     */
    public static Group loadGroup(Context context, int groupNumber) {
        GroupDao groupDao = new GroupDao(context);
        DeviceDao deviceDao = new DeviceDao(context);
        ArrayList<DeviceRecord> devices  = deviceDao.listGroupDevices(groupNumber);
        Group groupToLoad = groupDao.findGroup(groupNumber);

        if (groupToLoad != null) {
            for (DeviceRecord record: devices) {
                LedDeviceInfo deviceInfo = toDeviceInfo(record);
                groupToLoad.getDevices().add(deviceInfo);
            }
        }

        return groupToLoad;
    }

    /**
     * Picks one more than the highest stored number, so stored groups 1 and 3 give 4 and an empty
     * table gives 1, then saves the group at once; it starts expanded and visible from the Group
     * constructor.
     */
    public static Group createGroup(String groupName, Context context) {
        GroupDao groupDao = new GroupDao(context);
        int maxGroupNumber = groupDao.maxGroupNumber();
        Group newGroup = new Group();

        newGroup.setGroupNumber(maxGroupNumber + 1);
        newGroup.setGroupName(groupName);
        newGroup.setImageName("");
        newGroup.setDeviceType(255);

        groupDao.save(newGroup);

        return newGroup;
    }

    /**
     * Does nothing when the device is not stored; the target group is not checked to exist.
     */
    public static void moveDevice(int deviceNumber, int newGroupNumber, Context context) {
        DeviceDao deviceDao = new DeviceDao(context);

        DeviceRecord record = deviceDao.findDevice(deviceNumber);
        if (record != null) {
            record.setGroupNumber(newGroupNumber);
            deviceDao.save(record);
        }
    }

    /**
     * Inserts or updates the device row. Then, for a group number above 0, it inserts or updates
     * that group, copying the device's type onto it and setting its name only when the stored name
     * is empty or null.
     */
    public static void saveDevice(int number, String name, int deviceType, int versionNumber, int groupId, String groupName, Context context) {
        DeviceDao deviceDao = new DeviceDao(context);

        DeviceRecord record = deviceDao.findDevice(number);
        if (record == null) {
            record = new DeviceRecord();
        }

        record.setDeviceType(deviceType);
        record.setGroupNumber(groupId);
        record.setDeviceNumber(number);
        record.setLedVersionNum(versionNumber);
        record.setDeviceName(name);

        deviceDao.save(record);

        if (groupId > 0) { // 0 = no group
            // see if we need to update the group name
            GroupDao groupDao = new GroupDao(context);

            // A group not yet stored starts with an empty name, so it always takes groupName; a
            // stored group named "A" keeps that name even when groupName is "B".
            Group groupInfo = groupDao.findGroup(groupId);
            if (groupInfo == null) {
                groupInfo = new Group();
                groupInfo.setGroupNumber(groupId);
            }

            groupInfo.setDeviceType(record.getDeviceType());

            if (groupInfo.getGroupName() == null || groupInfo.getGroupName().isEmpty()) {
                groupInfo.setGroupName(groupName);
            }

            groupDao.save(groupInfo);
        }
    }

    public static void renameDevice(int deviceNumber, String newDeviceName, Context context) {
        DeviceDao deviceDao = new DeviceDao(context);

        DeviceRecord record = deviceDao.findDevice(deviceNumber);
        if (record != null) {
            record.setDeviceName(newDeviceName);
            deviceDao.save(record);
        }
    }

    /**
     * Removes only the GroupInfo row; devices keep their group number, so listGroupsWithDevices
     * then places them in the default group.
     */
    public static void deleteGroup(Group group, Context context) {
        GroupDao groupDao = new GroupDao(context);
        groupDao.deleteByKey(String.valueOf(group.getGroupNumber()));
    }

    /**
     * Changes the caller's Group in place, then saves all of its stored fields.
     */
    public static void renameGroup(Group group, String newName, Context context) {
        GroupDao groupDao = new GroupDao(context);

        group.setGroupName(newName);
        groupDao.save(group);
    }

    public static ArrayList<Group> listGroups(Context context) {
        GroupDao groupDao = new GroupDao(context);
        return groupDao.listGroups();
    }

    public static ArrayList<DeviceRecord> listDevicesInGroup(Context context, int groupNumber) {
        DeviceDao deviceDao = new DeviceDao(context);
        return deviceDao.listGroupDevices(groupNumber);
    }

    public static void saveGroup(Group group, Context context) {
        GroupDao groupDao = new GroupDao(context);
        groupDao.save(group);
    }

    public static void deleteDevice(int deviceNumber, Context context) {
        DeviceDao deviceDao = new DeviceDao(context);
        deviceDao.deleteDevice(deviceNumber);
    }

    /**
     * Loads all groups and all devices, orders the devices by device type and then device number,
     * and appends each one to its group or to the ungrouped list. Because the appends follow the
     * sorted order, every list ends up in that order: devices (type 1, number 5), (1, 3) and (0,
     * 9) come out as (0, 9), (1, 3), (1, 5).
     */
    public static ArrayList<Group> listGroupsWithDevices(Context context) {
        GroupDao groupDao = new GroupDao(context);
        DeviceDao deviceDao = new DeviceDao(context);

        ArrayList<DeviceRecord> devices     = deviceDao.listDevices();             // everything
        ArrayList<Group> groups = groupDao.listGroups();
        ArrayList<LedDeviceInfo> ungroupedDevices = new ArrayList<LedDeviceInfo>();

        Collections.sort(devices, new Comparator<DeviceRecord>() {
            @Override
            public int compare(DeviceRecord device1, DeviceRecord device2) {
                return device1.getDeviceType() == device2.getDeviceType() ? device1.getDeviceNumber() - device2.getDeviceNumber() : device1.getDeviceType() - device2.getDeviceType();
            }
        });
        Collections.sort(ungroupedDevices, new Comparator<LedDeviceInfo>() {
            @Override
            public int compare(LedDeviceInfo device1, LedDeviceInfo device2) {
                return device1.getBrightness() == device2.getBrightness() ? device1.getDeviceNumber() - device2.getDeviceNumber() : device1.getBrightness() - device2.getBrightness();
            }
        });

        // here we need to find the devices to add to the groups
        for(DeviceRecord record: devices) {
            LedDeviceInfo deviceInfo = toDeviceInfo(record);
            Group groupInfo = findGroupByNumber(record.getGroupNumber(), groups);
            if (groupInfo != null) {
                groupInfo.getDevices().add(deviceInfo);
            } else {
                ungroupedDevices.add(deviceInfo);
            }
        }

        // add in the default group
        if (ungroupedDevices.size() > 0) {
            Group defGrp = createDefaultGroup();
            for(LedDeviceInfo devItem: ungroupedDevices) {
                defGrp.getDevices().add(devItem);
            }
            groups.add(defGrp);
        }
        return groups;
    }

    public static void clearAll(Context context) {
        DeviceDao deviceDao = new DeviceDao(context);
        deviceDao.clearDevices();
        GroupDao groupDao = new GroupDao(context);
        groupDao.clearGroups();
    }
}
