/*
 * Holds one GroupDevice row in memory: its number, name, group, type and LED version, each with a
 * getter and setter and no checks.
 */
package welrerio.meshblelight.data;

public class DeviceRecord {
    /**
     * These starting values last only until the setters run; GroupManager.saveDevice sets every
     * field of a new record before saving it.
     */
    int deviceNumber = 0x8001;
    String deviceName = "";
    int groupNumber = 0;
    int deviceType = 0xff;
    int ledVersionNum = 0;


    public int getLedVersionNum() {
        return ledVersionNum;
    }

    public void setDeviceName(String n) {
        deviceName = n;
    }

    public void setLedVersionNum(int n) {
        ledVersionNum = n;
    }
    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
    public int getDeviceType() {
        return deviceType;
    }
    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }
    public int getGroupNumber() {
        return groupNumber;
    }
    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }
    public int getDeviceNumber() {
        return deviceNumber;
    }
}
