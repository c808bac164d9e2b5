/*
 * Stand-in for the mesh library's MeshService, with the bridge and the lights that it would reach
 * over Bluetooth: a simulated bridge and simulated lights in this process. Every answer is worked
 * out from a light's state and reaches the app as a Message posted to the app's Handler, with the
 * codes and Bundle keys that the library uses. A test or the start puts lights on it with
 * addLight.
 */
package com.csr.csrmesh2;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import welrerio.meshblelight.mesh.ControlFactory;

public class MeshService extends Service {
    public static final String BRIDGE_ADDRESS = "00:1A:7D:DA:71:13";
    /**
     * The service that the model APIs reach: the one created last.
     */
    static MeshService current;

    private final IBinder binder = new LocalBinder();
    private final List<SimulatedLight> lights = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private Handler handler;
    /**
     * The connected bridge, null while none is.
     */
    private String bridgeAddress;
    private int lastRequestId = 0;

    public class LocalBinder extends Binder {
        public MeshService getService() {
            return MeshService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void post(int what, Bundle data) {
        Message message = handler.obtainMessage(what);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * No radio scans here; the simulated lights reach the service directly.
     */
    public void setLeScanCallback(BluetoothAdapter.LeScanCallback callback) {
    }

    public void setContinuousLeScanEnabled(boolean enabled) {
    }

    public void setMeshListeningMode(boolean listening, boolean relaying) {
    }

    public void processMeshAdvert(BluetoothDevice device, byte[] scanRecord, int rssi) {
    }

    /**
     * The bearer is ready at once: message 6.
     */
    public synchronized void setBluetoothBearerEnabled() {
        post(6, new Bundle());
    }

    public synchronized void setBluetoothBearerEnabled(int bearer) {
        post(6, new Bundle());
    }

    /**
     * The simulated bridge is always in reach, so an auto-connect finds it within its call and is
     * never left running.
     */
    public synchronized boolean isAutoConnectEnabled() {
        return false;
    }

    public synchronized void startAutoConnect(int bridges) {
        connect(BRIDGE_ADDRESS);
    }

    public synchronized void connectBridge(BluetoothDevice device) {
        connect(device.getAddress());
    }

    private void connect(String address) {
        bridgeAddress = address;
        Bundle data = new Bundle();
        data.putString("_ Device Address", address);
        post(1, data);
    }

    /**
     * Drops the bridge: message 2.
     */
    public synchronized void shutDown() {
        Bundle data = new Bundle();
        data.putInt("_Number bridges connected", 0);
        data.putString("_ Device Address", bridgeAddress);
        bridgeAddress = null;
        post(2, data);
    }

    /**
     * Puts a light on the mesh. With device id 0 it is not associated and advertises at once
     * (message 101).
     */
    public synchronized SimulatedLight addLight(int deviceId, UUID uuid) {
        SimulatedLight light = new SimulatedLight(deviceId, uuid);
        lights.add(light);
        if (deviceId == 0)
            advertise(light);
        return light;
    }

    private void advertise(SimulatedLight light) {
        Bundle data = new Bundle();
        data.putParcelable("UUID", new ParcelUuid(light.uuid));
        data.putInt("UUIDHASH31", light.uuidHash());
        data.putInt("RSSI", -60);
        data.putInt("TTL", 1);
        post(101, data);
    }

    private SimulatedLight findLight(int deviceId) {
        for (SimulatedLight light : lights) {
            if (deviceId != 0 && light.deviceId == deviceId)
                return light;
        }
        return null;
    }

    /**
     * Destination 0 takes the broadcast status request, to which each light reports its status
     * frame; a light takes the commands of ControlFactory and the PIR queries. A device id with
     * no light answers nothing.
     */
    synchronized int sendData(int deviceId, byte[] data) {
        int requestId = ++lastRequestId;
        if (deviceId == 0) {
            if (Arrays.equals(data, new byte[]{(byte) 0xD9, 0x01, (byte) 0x9D})) {
                for (SimulatedLight light : lights) {
                    if (light.deviceId != 0)
                        reportStatus(light);
                }
            }
            return requestId;
        }

        SimulatedLight light = findLight(deviceId);
        if (light == null || data.length != 3 || data[0] != (byte) 0xEF || data[2] != 0x77)
            return requestId;

        int code = data[1] & 0xFF;
        byte[] reply = null;
        if (code == ControlFactory.QUERY_STATE) {
            reply = ControlFactory.buildStateReply(light.powerOn, light.brightness, light.colorMode, light.temperature);
        } else if (code == ControlFactory.QUERY_TIME) {
            Calendar clock = Calendar.getInstance();
            clock.setTimeInMillis(System.currentTimeMillis() + light.clockOffset);
            reply = ControlFactory.buildTimeReply(clock);
        } else if (code == 0x03) {
            reply = new byte[]{(byte) 0xEE, onOff(light.pirEnabled), onOff(light.powerOn), (byte) light.pirSensitivity, (byte) 0xFF};
        } else if (code == 0x04) {
            reply = new byte[]{(byte) 0xEE, (byte) light.pirBrightness, (byte) light.lightThreshold,
                    (byte) light.delayTime, (byte) light.holdTime, (byte) 0xAA};
        } else if (code == ControlFactory.POWER_ON || code == ControlFactory.POWER_OFF) {
            light.powerOn = code == ControlFactory.POWER_ON;
        } else if (code >= ControlFactory.QUERY_TIMER && code < ControlFactory.QUERY_TIMER + light.timers.length) {
            reply = light.timers[code - ControlFactory.QUERY_TIMER].clone();
        }

        if (reply != null)
            stream(light, code, reply);
        return requestId;
    }

    private static byte onOff(boolean on) {
        return on ? (byte) 0x55 : (byte) 0xAA;
    }

    /**
     * A reply goes out as one datagram (message 213, StreamSN 0): the command code, the payload
     * length and the payload, which is never over 8 bytes here, less the light's lost octets.
     * Message 215 closes the stream.
     */
    private void stream(SimulatedLight light, int code, byte[] payload) {
        byte[] octets = new byte[2 + payload.length];
        octets[0] = (byte) code;
        octets[1] = (byte) payload.length;
        System.arraycopy(payload, 0, octets, 2, payload.length);
        datagram(light.deviceId, Arrays.copyOf(octets, octets.length - light.lostOctets), 0);

        Bundle end = new Bundle();
        end.putInt("DeviceIdSrc", light.deviceId);
        end.putInt("_ Data length", payload.length);
        post(215, end);
    }

    private void datagram(int deviceId, byte[] octets, int sn) {
        Bundle data = new Bundle();
        data.putInt("DeviceIdSrc", deviceId);
        data.putByteArray("DatagramOctets", octets);
        data.putInt("StreamSN", sn);
        post(213, data);
    }

    /**
     * The status frame: 0x06, 0, brightness in the low and temperature in the high nibble, the
     * device id low byte first, the kind of light, the version, and the byte sum of bytes 2-6.
     */
    private void reportStatus(SimulatedLight light) {
        byte[] frame = new byte[]{0x06, 0x00,
                (byte) ((light.temperature & 0xF0) | (light.brightness >> 4)),
                (byte) light.deviceId, (byte) (light.deviceId >> 8),
                (byte) light.mode, (byte) light.version, 0};
        for (int i = 2; i <= 6; i++) {
            frame[7] += frame[i];
        }
        datagram(light.deviceId, frame, 0);
    }

    /**
     * Returns the request id that message 204 carries.
     */
    synchronized int setModelGroupId(int deviceId, int groupIndex, int groupId) {
        int requestId = ++lastRequestId;
        SimulatedLight light = findLight(deviceId);
        if (light != null) {
            light.group = groupId;
            Bundle data = new Bundle();
            data.putByte("GroupIndex", (byte) groupIndex);
            data.putInt("GroupID", groupId);
            data.putInt("DeviceIdSrc", deviceId);
            data.putInt("MESHREQUESTID", requestId);
            post(204, data);
        }
        return requestId;
    }

    synchronized void getInfo(int deviceId, DeviceInfo info) {
        SimulatedLight light = findLight(deviceId);
        if (light != null) {
            Bundle data = new Bundle();
            data.putInt("DeviceIdSrc", deviceId);
            data.putByte("Info", (byte) info.ordinal());
            data.putLong("Information", info == DeviceInfo.UUID_LOW
                    ? light.uuid.getLeastSignificantBits() : light.uuid.getMostSignificantBits());
            post(209, data);
        }
    }

    /**
     * Associates the unassociated light with this hash under the given device id: progress
     * (message 216), then message 102 with a new reset key. With no such light, the time-out
     * message 201 for the expected 102.
     */
    public synchronized int associateDevice(int uuidHash, long authorisationCode, boolean authorise, int deviceId) {
        int requestId = ++lastRequestId;
        for (SimulatedLight light : lights) {
            if (light.deviceId == 0 && light.uuidHash() == uuidHash) {
                for (int progress = 50; progress <= 100; progress += 50) {
                    Bundle step = new Bundle();
                    step.putInt("DeviceIdSrc", deviceId);
                    step.putInt("_ Association progress", progress);
                    post(216, step);
                }
                light.deviceId = deviceId;
                byte[] resetKey = new byte[16];
                random.nextBytes(resetKey);
                Bundle data = new Bundle();
                data.putInt("UUIDHASH31", uuidHash);
                data.putInt("DeviceIdSrc", deviceId);
                data.putByteArray("EXTRA_RESET_KEY", resetKey);
                post(102, data);
                return requestId;
            }
        }

        Bundle data = new Bundle();
        data.putInt("_EXPECTEDMESSAGE", 102);
        data.putInt("MESHREQUESTID", requestId);
        data.putInt("UUIDHASH31", uuidHash);
        post(201, data);
        return requestId;
    }

    /**
     * The light leaves the network: it no longer answers at its old id and advertises again.
     */
    synchronized void resetDevice(int deviceId) {
        SimulatedLight light = findLight(deviceId);
        if (light != null) {
            light.deviceId = 0;
            advertise(light);
        }
    }
}
