/*
 * Reads the UUID_LOW info value of one mesh device and blocks until it arrives or a timeout
 * passes. getUuidLowWithTimeout queries through ConfigModelApi.getInfo, observes the
 * MeshControlCenter singleton and waits on a per-call monitor. update takes the value from a
 * matching device-info event (type 11) and wakes it. -1 marks an absent value. The static LOCK
 * serializes UUID_LOW queries only; UuidHighRequest keeps a separate one, and both share the type
 * 11 events, filtered by info kind.
 */
package welrerio.meshblelight.mesh;

import com.csr.csrmesh2.ConfigModelApi;
import com.csr.csrmesh2.DeviceInfo;

import java.util.Observable;
import java.util.Observer;

import welrerio.meshblelight.Common.Logger;

public class UuidLowRequest implements Observer {
    private int deviceId;
    /**
     * Reply value, or -1 while no matching reply has been seen.
     */
    private long uuid;
    static Object LOCK = new Object();
    public UuidLowRequest(int deviceId) {
        this.deviceId = deviceId;
    }

    Object waiter;
    public long getUuidLow() throws Exception {
        // Uses a 3000 ms timeout.
        return getUuidLowWithTimeout(3000);
    }

    public long getUuidLowWithTimeout(int timeout) throws Exception {
        waiter = new Object();
        synchronized (LOCK) {
            synchronized (waiter) {
                // Reset before asking so an old value cannot end this wait.
                uuid = -1;
                MeshControlCenter.getInstance().addObserver(this);
                ConfigModelApi.getInfo(deviceId, DeviceInfo.UUID_LOW);
                Logger.debug("---------wait request uuid  deviceNumber=" + deviceId);
                waiter.wait(timeout);
                waiter = null;
            }

            // A value of -1 here covers both the timeout and a cancel; the observer is removed
            // before throwing.
            if (uuid == -1) {
                MeshControlCenter.getInstance().deleteObserver(this);
                throw new Exception("request uuid failed deviceNumber=" + deviceId);
            }

            long ret = uuid;
            // Reset after reading so the next call starts clean.
            uuid = -1;
            MeshControlCenter.getInstance().deleteObserver(this);
            return ret;
        }
    }



    /**
     * Wakes any caller blocked in getUuidLowWithTimeout early, resets the value marker and stops
     * event delivery.
     */
    public synchronized void cancel()
    {
        try
        {
            if (waiter != null)
                synchronized (waiter) {
                    waiter.notify();
                }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        uuid = -1;

        MeshControlCenter.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        MeshEvent dataEvent = (MeshEvent) data;
        // An event that arrives after the wait has ended finds no waiter and is dropped.
        Object waiter = this.waiter;
        if (waiter == null)
            return;

        synchronized (waiter) {
            if (dataEvent != null && dataEvent.type == 11) {
                int deviceId = dataEvent.getData().getInt("DeviceIdSrc");
                DeviceInfo info = DeviceInfo.values()[dataEvent.getData().getByte("Info")];
                Logger.debug("CSRDeviceUUIDRequest update:" + info);
                // Only this device's UUID_LOW reply is taken.
                if (deviceId == this.deviceId && info == DeviceInfo.UUID_LOW) {
                    uuid = dataEvent.getData().getLong("Information");
                }

                // Because uuid is -1 when each wait begins, this wakes the caller only after a
                // matching reply.
                if (uuid != -1) {
                    MeshControlCenter.getInstance().deleteObserver(this);
                    waiter.notify();
                }

            }
        }
    }
}
