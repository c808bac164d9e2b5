/*
 * Keeps the app's single link to the mesh service and rebroadcasts what the service reports to
 * registered observers as MeshEvent objects. create replaces the singleton and closes the previous
 * instance. startAutoConnectBridge binds the service, and onServiceConnected gives it the message
 * handler, the scan callback and the bearer setting. MessageHandler maps service message codes to
 * event types; incoming datagrams pass through handleDatagram, which turns status frames into
 * device records and forwards the rest. Connecting tries the last stored bridge address and falls
 * back to the service's own auto-connect.
 */
package welrerio.meshblelight.mesh;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.csr.csrmesh2.DataModelApi;
import com.csr.csrmesh2.DeviceInfo;
import com.csr.csrmesh2.MeshService;
import com.ryan.meshblelight.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;

import smb.util.HexCodec;
import welrerio.meshblelight.Common.Logger;
import welrerio.meshblelight.Common.PreferenceStore;
import welrerio.meshblelight.Models.LedDeviceInfo;
import welrerio.meshblelight.data.DeviceRecord;
import welrerio.meshblelight.data.GroupManager;

public class MeshControlCenter extends Observable {
    private static MeshControlCenter instance;
    private static Object LOCK = new Object();

    /**
     * Under LOCK, any earlier instance is closed first, so its observers and service binding do
     * not outlive it.
     */
    public static MeshControlCenter create(Context context) {
        synchronized (LOCK) {
            if (instance != null) {
                instance.close();
            }

            instance = new MeshControlCenter();
            instance.attachContext(context);
        }

        return instance;
    }

    /**
     * true while a bridge connection is established
     */
    private boolean connected = false;
    /**
     * Set in onServiceConnected and cleared by onServiceDisconnected and close; most paths check
     * it for null first.
     */
    private MeshService service = null;
    /**
     * true from bindService until close unbinds, whether or not the service is connected
     */
    private boolean bound = false;
    /**
     * Static so request classes can send without an instance; logs the payload as hex and returns
     * DataModelApi.sendData's result.
     */
    public static int sendData(
            final int dstDeviceId,
            final byte[] data,
            final boolean reliableFlag) {
        Logger.debug("aaaaa,SendData:"+ HexCodec.toHexString(data)+",到ID:"+dstDeviceId);
        return DataModelApi.sendData(dstDeviceId,data,reliableFlag);
    }
    private Context context;
    /**
     * One LedDeviceInfo per source device id, filled by updateDeviceInfo from status frames.
     */
    private HashMap<Integer, LedDeviceInfo> devices = new HashMap<Integer, LedDeviceInfo>();
    /**
     * Handler built while the center is constructed, so it runs on the looper of the thread that
     * called create.
     */
    private static class MessageHandler extends Handler {
        /**
         * 持有的外部类的弱引用
         */
        private final WeakReference<MeshControlCenter> ownerRef;

        public MessageHandler(MeshControlCenter owner) {
            ownerRef = new WeakReference<MeshControlCenter>(owner);
        }



        @Override
        public void handleMessage(Message msg) {
            // The center is held weakly, so a queued message does not keep a replaced instance
            // alive.
            MeshControlCenter owner = ownerRef.get();
            switch (msg.what) {
                case 1: {
                    // bridge connected
                    String deviceAddress = msg.getData().getString("_ Device Address");
                    // Saved so autoConnect tries this bridge first next time.
                    PreferenceStore.getInstance().putString("LastConnectDevice_", deviceAddress);
                    Logger.debug("MeshService连接成功=" + deviceAddress);
                    owner.connected = true;

                    // setChanged must precede each notifyObservers call, or Observable delivers
                    // nothing.
                    owner.setChanged();
                    owner.notifyObservers(new MeshEvent(1, msg.getData()));

                    Log.d("AA", "-----------------------------CONNECTED:" + deviceAddress);

                    // Stop the background scan here while the connection is active
                    owner.service.setContinuousLeScanEnabled(false);
                }
                    break;

                case 2: {
                    // bridge disconnected
                    String deviceAddress = msg.getData().getString("_ Device Address");
                    Logger.debug("MeshService连接断开=" + deviceAddress);

                    // Only the flag changes here; observers get no event for a disconnect.
                    owner.connected = false;

                    // Restarts the service's auto-connect unless it is already running.
                    if (!owner.service.isAutoConnectEnabled()) {
                        Logger.debug("MESSAGE_LE_DISCONNECTED 重新自动连接");
                        owner.service.startAutoConnect(1);
                    }
                }
                    break;

                case 3:
                    break;

                case 4:
                case 225:
                    break;

                case 6:
                    // Uses getInstance rather than owner, so it acts on whichever instance is
                    // current.
                    MeshControlCenter.getInstance().autoConnect();
                    break;

                case 100: {
                    owner.setChanged();
                    owner.notifyObservers(new MeshEvent(6, msg.getData()));
                    break;
                }

                case 101: {
                    owner.setChanged();
                    owner.notifyObservers(new MeshEvent(5, msg.getData()));
                    break;
                }

                case 102: {
                    // device associated
                    int networkId = msg.getData().getInt("DeviceIdSrc");
                    Logger.debug("MeshService关联成功，ID：" + String.format("0x%x", networkId));
                    owner.setChanged();
                    owner.notifyObservers(new MeshEvent(9, msg.getData()));
                    break;
                }

                case 201: {
                    // request timed out
                    int timeOutMsg = msg.getData().getInt("_EXPECTEDMESSAGE");

                    // Logs the UUIDHASH31 value when the bundle has one and the source device id
                    // otherwise, then rebroadcasts as type 100.
                    Logger.debug("MeshService超时，Msg:" + timeOutMsg + "，id:" + (msg.getData().containsKey("UUIDHASH31") ? msg.getData().getInt("UUIDHASH31") : msg.getData().getInt("DeviceIdSrc")));
                    owner.setChanged();
                    owner.notifyObservers(new MeshEvent(100, msg.getData()));
                    break;
                }

                case 203:
                    break;

                case 204: {
                    // group set on a device
                    byte groupIndex = msg.getData().getByte("GroupIndex");
                    int groupId = msg.getData().getInt("GroupID");
                    Logger.debug("MeshService设置分组成功，deviceId=" + msg.getData().getInt("DeviceIdSrc") + ",index=" + groupIndex + ",group=" + groupId);
                    owner.setChanged();
                    owner.notifyObservers(new MeshEvent(10, msg.getData()));
                    break;
                }

                case 209: {
                    // device info received
                    int deviceId = msg.getData().getInt("DeviceIdSrc");
                    // The Info byte indexes DeviceInfo values; UuidHighRequest and UuidLowRequest
                    // read the same field from the type 11 event.
                    Logger.debug("MeshService接收到设备信息:" + DeviceInfo.values()[msg.getData().getByte("Info")]);
                    owner.setChanged();
                    owner.notifyObservers(new MeshEvent(11, msg.getData()));
                    break;
                }

                // receiving data from mesh
                case 213: {
                    int deviceId = msg.getData().getInt("DeviceIdSrc");
                    byte[] data = msg.getData().getByteArray("DatagramOctets");
                    int startingSN = msg.getData().getInt("StreamSN");

                    Logger.debug("MeshService接收到数据，deviceId=" + deviceId + ",data=" + HexCodec.toHexString(data));
                    // Datagram frames go through the status-frame filter before observers see them
                    // as type 2.
                    owner.handleDatagram(deviceId, data, startingSN);

                }
                    break;
                case 215: {
                    int deviceId = msg.getData().getInt("DeviceIdSrc");
                    int dataLength = msg.getData().getInt("_ Data length");
                    Logger.debug("MeshService接收到数据结束，deviceId=" + deviceId + ",lenght=" + dataLength);
                    // Rebroadcast as type 3 with the same two keys; DataRequest relies on it to
                    // finish a reply.
                    owner.notifyDataEnd(deviceId, dataLength);
                }
                    break;

                case 216: {
                    int deviceIDSrc = msg.getData().getInt("DeviceIdSrc");
                    int associationProgress = msg.getData().getInt("_ Association progress");
                    Logger.debug("MeshService关联设备进度，deviceId=" + deviceIDSrc + ",progress=" + associationProgress);
                    owner.setChanged();
                    // Each progress report is passed to observers as type 7; a failed association
                    // arrives below as type 8.
                    owner.notifyObservers(new MeshEvent(7, msg.getData()));
                    break;
                }

                case 224:
                    Logger.debug("MeshService关联设备失败");
                    owner.setChanged();
                    owner.notifyObservers(new MeshEvent(8, msg.getData()));
                    break;

                case 226:
                    Logger.debug("MeshService数据包未发送");
                    break;

                default:
                    Logger.debug("MeshService收到其他信息：" + msg.what);
                    break;
            }

        }
    }

    /**
     * Given to the service in onServiceConnected, so service messages reach handleMessage from
     * then on.
     */
    private final Handler handler = new MessageHandler(this);

    private void attachContext(Context context) {
        this.context = context;
        Logger.debug("AA","------------------------------------CSRControlCenter init");
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected( ComponentName className, IBinder rawBinder ) {
            service = ((MeshService.LocalBinder) rawBinder).getService();
            if( service != null ) {
                service.setHandler(handler);
                service.setLeScanCallback(scanCallback);
                // Android 5.0 and later get the bearer call with argument 2; older versions use
                // the no-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    service.setBluetoothBearerEnabled(2);
                } else {
                    service.setBluetoothBearerEnabled();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            service = null;
        }
    };


    /**
     * With no service yet, binds it and leaves setup to onServiceConnected. Otherwise, if a bridge
     * is up, it replays a type 1 event so a newly added observer learns of the link. That event's
     * bundle is empty, so it carries no address.
     */
    public void startAutoConnectBridge() {
        if (service == null) {
            Intent gattServiceIntent = new Intent(this.context, MeshService.class);
            bound = this.context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            Logger.debug("AA", "------------------------------------CSRControlCenter startAutoConnectBridge bindService");
        }

        else {
            if (connected) {
                setChanged();
                notifyObservers(new MeshEvent(1, new Bundle()));
            }

        }

    }

    /**
     * Reached through message code 6; does nothing until the service is connected.
     */
    private synchronized void autoConnect() {
        if (this.service != null) {
            this.service.setMeshListeningMode(true, false);
            String lastDevice = PreferenceStore.getInstance().getString("LastConnectDevice_", "");
            // If no bridge address is stored, the service's own auto-connect runs; otherwise a
            // direct connection to that address is tried first.
            if("".equals(lastDevice))
                this.service.startAutoConnect(1);
            else
                connectDevice(lastDevice);
        }

    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan( final BluetoothDevice device, final int rssi, byte[] scanRecord ) {
            // Every advert goes to the service; only devices whose name has the mesh prefix are
            // logged.
            if( service != null ) {
                service.processMeshAdvert(device, scanRecord, rssi);
                if (device.getName() != null && device.getName().startsWith("CSRmesh")) {
                    Logger.debug("AA", "onLeScan: device=" + device.getAddress() + " name:" + device.getName());
                }

            }
        }
    };

    public void sendCommand() {
        if (this.service != null) {
            // A fixed three-byte payload sent to device 0 without the reliable flag, and only
            // while a service is present.
            byte[] data = new byte[]{(byte) 0xd9, (byte) 0x01, (byte) 0x9d};

            sendData(0,  data, false);
        }
    }

    public int sendPacket(int deviceId, byte[] data) {

        // A null payload returns 0 without sending; otherwise the unreliable send's result is
        // returned.
        if (data != null) {
            return sendData(deviceId, data, false);
        }

        return 0;
    }

    // receiving data from mesh
    private void handleDatagram(int deviceId, byte[] data, int startingSn) {
        boolean statusResponse = false;
        // Only the first frame of a stream, at least 8 bytes long and starting with 0x06, counts
        // as a status frame.
        if ((startingSn == 0) && (data.length >= 8)) {  //checking for StatusResponse from proxy
            if (data[0] == 0x06) {
                //make sure that checksum is ok
                byte checkSum = 0x00;
                // The sum is kept in a byte and wraps modulo 256; e.g. 0x10, 0x20, 0x30, 0x40,
                // 0x50 add up to 0xF0, which byte 7 must equal.
                for (int z = 2; z <= 6; z++) {
                    checkSum += data[z];
                }
                if (checkSum == data[7]) {
                    // Byte 2 holds two nibbles, brightness low and temperature high, so 0x5A gives
                    // 10 and 5; the masks keep both in 0..15 even for a negative byte.
                    final int defaultStatus = data[2];
                    // Bytes 4 then 3, in that order, go to HexCodec.toInt; the result is passed on
                    // as meshId.
                    byte[] multiStatusTemp = new byte[2];
                    multiStatusTemp[0] = data[4];
                    multiStatusTemp[1] = data[3];
                    final int firstMultiStatus = HexCodec.toInt(multiStatusTemp);
                    // Bytes 5 and 6 are read unsigned, 0..255; byte 5 becomes the mode.
                    final int secondMultiStatus = data[5] & 0xFF;
                    final int thirdMultiStatus = data[6] & 0xFF;

                    updateDeviceInfo(deviceId,
                            firstMultiStatus,
                            defaultStatus & 0xF,
                            (defaultStatus & 0xF0) >> 4,
                            secondMultiStatus,
                            thirdMultiStatus);
                    statusResponse = true;
                } else {
                    // status frames with a bad checksum are dropped
                    statusResponse = true;
                }
            }
        } else {
            statusResponse = false;
        }

        // Every other frame reaches observers as type 2, including a first frame of 8+ bytes whose
        // first byte is not 0x06.
        if (!statusResponse) {
            Bundle eventData = new Bundle();
            eventData.putInt("DeviceIdSrc", deviceId);
            eventData.putByteArray("DatagramOctets", data);
            eventData.putInt("StreamSN", startingSn);
            setChanged();
            notifyObservers(new MeshEvent(2, eventData));
        }

    }

    private void notifyDataEnd(int deviceId, int length) {
        Bundle data = new Bundle();
        data.putInt("DeviceIdSrc", deviceId);
        data.putInt("_ Data length", length);
        setChanged();
        notifyObservers(new MeshEvent(3, data));
    }

    private void updateDeviceInfo(Integer deviceId, Integer meshId, Integer brightness, Integer temperature, Integer mode, Integer version) {
        int deviceNumber = meshId;
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        // The stored CurrentMaxDeviceId starts at 32768 and is only ever raised by a larger
        // meshId, never lowered.
        int currentId = preferenceStore.getInt("CurrentMaxDeviceId", 32768);
        if(deviceNumber > currentId)
            preferenceStore.putInt("CurrentMaxDeviceId",deviceNumber);

        LedDeviceInfo info = devices.get(deviceId);
        // A cache entry is made once per device, and mode, brightness and temperature are set only
        // at that point. Later statuses still reach GroupManager.saveDevice but do not update the
        // cached entry.
        if(info == null) {
            info = new LedDeviceInfo();
            info.setDeviceNumber(deviceId);
            info.setMode(mode);
            info.setBrightness(brightness);
            info.setTemperature(temperature);
            devices.put(deviceId, info);
        }

        // A name stored in GroupManager wins. If the name is still empty, the light-number string
        // is used with {Num} set to the device number less 32768, so 32771 becomes 3.
        DeviceRecord record = GroupManager.getDevice(deviceId,this.context);
        if(record != null)
            info.setDeviceName(record.getDeviceName());
        if(info.getDeviceName() == null || info.getDeviceName().isEmpty())
            info.setDeviceName(this.context.getString(R.string.LIST_Light_Num)
                    .replace("{Num}",String.valueOf(info.getDeviceNumber() - 32768)));

        // The group label is built from the status mode byte.
        String groupName = this.context.getString(R.string.LIST_Group_Num)
                                    .replace("{Num}",String.valueOf(mode));
        GroupManager.saveDevice(deviceId,info.getDeviceName(),brightness,temperature,mode,groupName,this.context);
        setChanged();
        // Type 4 carries an empty bundle, so observers must reread device state themselves.
        notifyObservers(new MeshEvent(4, new Bundle()));
    }

    /**
     * Tests the stored address with a trial GATT connection in the background, then has the
     * service connect to that bridge or fall back to auto-connect.
     */
    private void connectDevice(final String address) {
        BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] objects) {
                GattClient client = new GattClient(device);
                try {
                    Logger.debug("Start BLEPeripheralClient ConnectSynch");
                    // Allows 4000 ms; an exception also counts as failure.
                    return client.connect(MeshControlCenter.this.context,4000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The try's own connection is dropped on every outcome: the service connects
                    // the bridge itself.
                    client.disconnect();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // After close() there is no service left to hand the outcome to.
                if (success) {
                    if (service != null)
                        service.connectBridge(device);
                } else {
                    Logger.debug("Service startAutoConnect");
                    // The failed address is forgotten, so the next autoConnect goes straight to
                    // the service's auto-connect.
                    PreferenceStore.getInstance().putString("LastConnectDevice_", "");
                    if (service != null)
                        service.startAutoConnect(1);
                }
            }
        }.execute();
    }

    public MeshService getService() {
        return this.service;
    }

    /**
     * Observers are removed first, so requests still waiting get no further events and end by
     * their own timeouts. The service is shut down only while a bridge is connected, and unbound
     * whenever it is bound. Service messages still queued, the disconnect among them, are dropped:
     * their handling needs the service.
     */
    public synchronized void close() {
        this.deleteObservers();
        if (this.connected) {
            service.shutDown();
            this.connected = false;
            Logger.debug("AA", "Close disconnectBridge");
        }
        handler.removeCallbacksAndMessages(null);

        if (this.bound) {
            this.context.unbindService( this.serviceConnection);
            Logger.debug("aaa", "Close unbindService");
            bound = false;
        }
        // Cleared so that getService, sendCommand and the connect callbacks find no service after
        // close.
        service = null;

    }

    /**
     * Returns null until create has run; request classes call it directly, so create must run
     * before any request.
     */
    public static MeshControlCenter getInstance()
    {
        return instance;
    }
}
