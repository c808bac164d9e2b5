/*
 * Puts a mesh device into a group and blocks until the device confirms or a timeout passes.
 * setGroupWithTimeout issues the request through GroupModelApi, keeps the request id it returns,
 * and waits on a per-call monitor. update wakes it when a group-set event (type 10) carries both
 * the same device id and the same request id. The static LOCK lets only one group request wait at
 * a time.
 */
package welrerio.meshblelight.mesh;

import com.csr.csrmesh2.GroupModelApi;

import java.util.Observable;
import java.util.Observer;

import welrerio.meshblelight.Common.Logger;

/**
 * 设置分组
 */
public class GroupRequest implements Observer {
    private int deviceId;
    private boolean result;
    /**
     * Id returned by setModelGroupId; confirmations are matched against it.
     */
    private int requestId = -1;
    static Object LOCK = new Object();
    public GroupRequest(int deviceNumber) {
        this.deviceId = deviceNumber;
    }

    Object waiter;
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

        // Cleared so a caller woken here takes the time-out path.
        result = false;
        MeshControlCenter.getInstance().deleteObserver(this);
    }


    public boolean setGroup(int group,int groupId) throws Exception {
        // Uses a 5000 ms timeout.
        return setGroupWithTimeout(group, 5000,groupId);
    }

    public boolean setGroupWithTimeout(int group, int timeout,int groupId) throws Exception {
        waiter = new Object();
        synchronized (LOCK) {
            synchronized (waiter) {
                result = false;
                MeshControlCenter.getInstance().addObserver(this);
                // groupId goes second and group last; the confirmation must come from deviceId
                // with the id returned here.
                requestId = GroupModelApi.setModelGroupId(deviceId, groupId, 0, 0, group);
                Logger.debug("---------wait lock to Group:" + group);
                waiter.wait(timeout);
                waiter = null;
            }

            // Only update sets result to true, so a wake by cancel or by the timeout ends in this
            // exception.
            if (!result) {
                MeshControlCenter.getInstance().deleteObserver(this);
                throw new Exception("request time out to Group:" + group);
            }

            // On this path the returned value is always true.
            boolean ret = result;
            MeshControlCenter.getInstance().deleteObserver(this);
            return ret;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        MeshEvent dataEvent = (MeshEvent) data;
        // An event that arrives after the wait has ended finds no waiter and is dropped.
        Object waiter = this.waiter;
        if (waiter == null)
            return;

        synchronized (waiter) {
            if (dataEvent != null && dataEvent.type == 10) {

                int deviceId = dataEvent.getData().getInt("DeviceIdSrc");
                int messageId = dataEvent.getData().getInt("MESHREQUESTID");
                // Events from other devices or for other requests leave the caller waiting.
                if (deviceId == this.deviceId && messageId == requestId) {
                    result = true;
                    MeshControlCenter.getInstance().deleteObserver(this);
                    waiter.notify();
                }

            }
        }
    }
}
