/*
 * Sends a byte payload to one mesh device and blocks the caller until that device's reply, which
 * can span several frames, has been gathered or a timeout passes. The request registers as an
 * observer of the MeshControlCenter singleton. update builds the reply from datagram events (type
 * 2) and closes it on an end-of-data event (type 3). It then wakes the caller through the per-call
 * waiter monitor. The class-wide LOCK lets only one sendAndWaitWithTimeout wait at a time across
 * all instances, so two replies never share the one buffer logic.
 */
package welrerio.meshblelight.mesh;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import smb.util.HexCodec;
import welrerio.meshblelight.Common.Logger;

public class DataRequest implements Observer {
    /**
     * Shared by every DataRequest and held across the send, the wait and the result check.
     */
    static Object LOCK = new Object();
    Object waiter;
    private int deviceId;
    /**
     * Length announced by the first frame of a reply; -1 when no reply is open or once end-of-data
     * has accepted it.
     */
    private int expectedLength = -1;
    /**
     * Reply bytes gathered so far; null until a frame with StreamSN 0 arrives from this device.
     */
    private ArrayList<Byte> response;
    public DataRequest(int deviceNumber) {
        this.deviceId = deviceNumber;
    }

    /**
     * Wakes a caller blocked in sendAndWaitWithTimeout before its timeout, then drops gathered
     * bytes and stops event delivery.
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

        response = null;
        expectedLength = -1;

        MeshControlCenter.getInstance().deleteObserver(this);
    }

    public byte[] sendAndWait(byte[] data) throws Exception {
        return sendAndWaitWithTimeout(data, 6000);
    }

    public byte[] sendAndWaitWithTimeout(byte[] data, int timeout) throws Exception {
        // A fresh monitor for each call; wait releases it so update can take it while the caller
        // blocks.
        waiter = new Object();
        synchronized (LOCK) {
            synchronized (waiter) {
                // Cleared before the observer is added, so leftover frames cannot seed this reply.
                response = null;
                MeshControlCenter.getInstance().addObserver(this);
                // Payloads longer than 10 bytes are sent with the reliable flag, shorter ones
                // without it; send uses the same rule.
                if(data.length > 10) {
                    MeshControlCenter.sendData(deviceId, data, true);
                } else {
                    MeshControlCenter.sendData(deviceId, data, false);
                }

                Logger.debug("---------wait lock:" + data);
                // Returns on a notify from update or cancel, or after timeout milliseconds.
                waiter.wait(timeout);
                // Nulled while the monitor is still held, so any later update call returns at
                // once.
                waiter = null;
            }

            // The data-end event sets expectedLength back to -1 once the reply is complete, so a
            // reply still short of it when the wait ends counts as a time-out too.
            if(response == null || expectedLength != -1) {
                expectedLength = -1;
                MeshControlCenter.getInstance().deleteObserver(this);
                throw new Exception("request time out:" + data +"!");
            }

            byte[] result = new byte[response.size()];
            for(int i=0;i<response.size();i++) {
                result[i] = response.get(i);
            }
            Logger.debug("---------response:" + HexCodec.toHexString(result));
            response = null;
            expectedLength = -1;
            MeshControlCenter.getInstance().deleteObserver(this);
            return result;
        }
    }


    /**
     * Same reliability rule as sendAndWaitWithTimeout, but no observer is added and nothing waits
     * for a reply.
     */
    public void send(byte[] data) {
        if(data.length > 10) {
            MeshControlCenter.sendData(deviceId, data, true);
        } else {
            MeshControlCenter.sendData(deviceId, data, false);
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
            if (dataEvent == null || dataEvent.type != 2) {
                if (dataEvent == null || dataEvent.type != 3) {
                    return;
                }

                // end of data stream
                int deviceId = dataEvent.getData().getInt("DeviceIdSrc");
                int dataLength = dataEvent.getData().getInt("_ Data length");
                if (deviceId == this.deviceId) {
                    // Wakes the caller only if a reply was started and has reached the announced
                    // length. Example: a 5-byte first frame announcing 5 yields 3 bytes, and a
                    // 2-byte second frame brings it to 5, so the end event completes it.
                    if (response != null && response.size() >= expectedLength) {
                        expectedLength = -1;
                        MeshControlCenter.getInstance().deleteObserver(this);
                        waiter.notify();
                    }
                }

                return;
            }

            int deviceId = dataEvent.getData().getInt("DeviceIdSrc");
            byte[] dataBytes = dataEvent.getData().getByteArray("DatagramOctets");
            int startingSn = dataEvent.getData().getInt("StreamSN");
            if (deviceId == this.deviceId) {
                // Only a StreamSN 0 frame with no reply open starts one; frames arriving before
                // that start are discarded.
                if (response == null && startingSn == 0) {
                    //new data
                    response = new ArrayList<>();
                    // Byte 1 is read unsigned (0..255) as the length; byte 0 is skipped and
                    // payload begins at byte 2.
                    expectedLength = (dataBytes[1] & 0xFF);
                    for (int i = 2; i < dataBytes.length; i++)
                        response.add(dataBytes[i]);
                } else {
                    if (response != null) {
                        //append data
                        for (int i = 0; i < dataBytes.length; i++)
                            response.add(dataBytes[i]);
                    }
                }
            }
        }
    }
}
