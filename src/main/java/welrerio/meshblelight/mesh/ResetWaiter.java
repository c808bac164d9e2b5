package welrerio.meshblelight.mesh;

import android.os.ParcelUuid;

import com.csr.csrmesh2.ConfigModelApi;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import welrerio.meshblelight.Common.Logger;

/**
 * Asks the mesh library to reset one device, then waits until a device advertises as unassociated
 * with the given UUID (event 5). The static LOCK allows one such wait at a time.
 */
public class ResetWaiter implements Observer {
    private int deviceId;
    private UUID uuid;
    private boolean result;
    static Object LOCK = new Object();
    public ResetWaiter(int deviceId) {
        this.deviceId = deviceId;
    }

    Object waiter;
    /**
     * Returns true once the device advertises again, false when 5000 ms pass first.
     */
    public boolean resetDevice(UUID uuid) throws Exception {
        waiter = new Object();
        synchronized (LOCK) {
            synchronized (waiter) {
                this.uuid = uuid;
                result = false;
                MeshControlCenter.getInstance().addObserver(this);
                ConfigModelApi.resetDevice(deviceId);
                Logger.debug("---------wait reset deviceNumber=" + deviceId);
                waiter.wait(5000);
                waiter = null;
            }

            MeshControlCenter.getInstance().deleteObserver(this);
            return result;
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
            if (dataEvent != null && dataEvent.type == 5) {
                ParcelUuid advertised = dataEvent.getData().getParcelable("UUID");
                if (uuid.equals(advertised.getUuid())) {
                    result = true;
                    MeshControlCenter.getInstance().deleteObserver(this);
                    waiter.notify();
                }
            }
        }
    }
}
