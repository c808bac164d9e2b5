/*
 * Holds one group with its number, name, image name, device type, expanded and visible flags, and
 * an in-memory list of devices. GroupDao stores every field except visible and the device list,
 * which GroupManager fills after loading. Groups with the same number are equal.
 */
package welrerio.meshblelight.data;

import java.util.ArrayList;

import welrerio.meshblelight.Models.LedDeviceInfo;

public class Group
{
    int groupNumber;
    String groupName;
    String imageName;
    int deviceType;
    boolean expanded; // false when collapsed
    /**
     * Not stored in GroupInfo, so every loaded group starts visible; only the default group from
     * GroupManager is set hidden.
     */
    boolean visible;

    public Group() {
        groupName = "";
        imageName = "";
        groupNumber = 0;
        deviceType = 0xff;
        visible = true;
        devices = new ArrayList<LedDeviceInfo>();
        expanded = true;
    }

    // group info
    public int getGroupNumber() {
        return groupNumber;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }
    public String getGroupName() {
        return groupName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
    public String getImageName() {
        return imageName;
    }
    public int getDeviceType() {
        return deviceType;
    }
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Two Groups are equal when they share a group number; null or an object of another class is
     * never equal, and otherwise the check falls back to identity.
     */
    public boolean equals(Object o) {
        Group obj = null;

        if (o == null) {
            return false;
        } else if (o != null && (o.getClass() != this.getClass())) {
            return false;
        }
        obj = (Group)o;
        if (obj != null) {
            if (obj.getGroupNumber() == groupNumber) {
                return true;
            }
        }

        return super.equals(o);
    }

    public boolean isVisible() {
        return visible;
    }

    // device info
    public ArrayList<LedDeviceInfo> getDevices() {
        return devices;
    }


    /**
     * Matches equals, which compares group numbers only.
     */
    @Override
    public int hashCode() {
        return groupNumber;
    }


    ArrayList<LedDeviceInfo> devices;
}
