/*
 * Holds one GATT connection to a single Bluetooth device and turns the asynchronous connection
 * callback into a blocking connect with a timeout. connect creates the BluetoothGatt on first use,
 * starts the connection and waits on stateLock. The callback sets connectedResponse and notifies
 * the waiting thread. The static connectLock lets only one connect run at a time across all
 * instances. disconnect releases the BluetoothGatt, so the next connect builds a fresh one.
 */
package welrerio.meshblelight.mesh;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Observable;

import welrerio.meshblelight.Common.Logger;

public class GattClient extends Observable {
    /**
     * Static, so it is shared by all instances and serialises connects to different devices too.
     */
    static Object connectLock = new Object();
    BluetoothGatt gatt;
    /**
     * Written by the callback thread and read by connect when it decides whether to start a
     * connection or wait.
     */
    boolean connected = false;
    BluetoothDevice device;

    public GattClient(BluetoothDevice device) {
        this.device = device;
    }

    public void disconnect() {
        // gatt is cleared first: a disconnect callback that comes back on this thread calls
        // disconnect() again.
        if (gatt != null) {
            BluetoothGatt closing = gatt;
            gatt = null;
            try {
                closing.disconnect();
                closing.close();
            } catch (Exception e) {
            }
        }
        connected = false;
    }

    Object stateLock = new Object();
    boolean connectedResponse = false;

    /**
     * Returns true only if a connected callback arrived within timeout ms, or the link was already
     * up. A timeout or a disconnect callback gives false. Because Object.wait(0) waits with no
     * limit, a timeout of 0 blocks until a callback arrives.
     */
    public boolean connect(Context context, int timeout) throws Exception {
        synchronized (connectLock) {
            synchronized (stateLock) {
                if (gatt == null) {
                    // autoConnect is false, so the stack makes a direct connection attempt instead
                    // of waiting in the background for the device.
                    gatt = device.connectGatt(context, false, gattCallback);
                }
                if (!connected) {
                    Logger.debug("BLEPeripheralClient start connect");
                    if (!gatt.connect())
                        throw new Exception("the connection attempt initiated failed.");
                }
                // The flag starts inside stateLock from the connection state: a live connection
                // sends no further callback, so it needs no wait. Otherwise only a callback that
                // runs after this point can set it to true.
                connectedResponse = connected;
                Logger.debug("---------wait lock:_connectedResponse");
                if (!connectedResponse)
                    stateLock.wait(timeout);
            }
            // The flag is read and reset while connectLock is still held, so the next connect
            // starts from false unless it finds a live link.
            boolean result = connectedResponse;
            connectedResponse = false;
            return result;
        }
    }

    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                try {
                    // Sleeps 500 ms on the callback thread before waking connect, so connect
                    // returns at least half a second after the link comes up.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                Logger.debug("Connected to GATT server.");
                synchronized (stateLock) {
                    connectedResponse = true;
                    stateLock.notify();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                Logger.debug("Disconnected from GATT server.");
                // Closes and clears the BluetoothGatt before waking a waiting connect, so that
                // connect returns false and the next one creates a new BluetoothGatt.
                disconnect();
                synchronized (stateLock) {
                    connectedResponse = false;
                    stateLock.notify();
                }
            } else {
                // Any other state change is only logged, and it does not wake a waiting connect.
                Logger.debug("onConnectionStateChange other:" + status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        }
//        状态值改变时的回调函数

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
        }
//        特征读取的回调函数

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        }
    };

}
