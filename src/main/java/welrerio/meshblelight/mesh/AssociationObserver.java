/*
 * Runs one device association against the mesh service and reports its steps through a callback.
 * startAssociation stores the callback, registers with the MeshControlCenter singleton and records
 * the request id returned by associateDevice. update receives mesh events and forwards progress,
 * reset key, finish and failure as handler messages; handleMessage calls the callback and
 * unregisters after each terminal step.
 */
package welrerio.meshblelight.mesh;

import android.os.Handler;
import android.os.Message;

import java.util.Observable;
import java.util.Observer;

import welrerio.meshblelight.Models.BleScanInfo;

/**
 * A utility class for handling a device association process
 */
public class AssociationObserver implements Observer {
    /**
     * Id of the current association request; failure events carrying a different id are ignored.
     */
    private int requestId;

    /**
     * 绑定过程回调
     */
    public interface AssociationCallback {

        /**
         * 绑定中
         */
        void onProgress(int progress, int deviceId);

        /**
         * 节点重置后获得密钥
         */
        void onResetKey(int deviceId, int uuidHash, byte[] resetKey);

        /**
         * 绑定完成
         */
        void onFinish();

        /**
         * 绑定失败
         */
        void onFailed();
    }
    AssociationCallback callback = null;

    /**
     * Inside the anonymous Handler, this would mean the Handler, so the observer is reached
     * through this field.
     */
    AssociationObserver self = this;

    public AssociationObserver(){

    }

    /**
     * 开始绑定
     * @param device 待绑定的节点
     */
    public void startAssociation(BleScanInfo device, AssociationCallback callback, int uuidHash){
        if(this.callback != null){
            this.callback = null;
        }
        this.callback = callback;
        MeshControlCenter.getInstance().addObserver(self);
        requestId = MeshControlCenter.getInstance().getService().associateDevice(device.getDeviceId(), 0L, false, uuidHash);
    }

    // 步骤一：通知主线程
    private Handler handler = new Handler(){
        // The Handler takes the Looper of the thread that constructs the observer, so callbacks
        // run there.
        @Override
        public void handleMessage(Message msg) {
            if(callback == null) return;
            switch (msg.what){
                case 11:
                    callback.onProgress(msg.arg1, msg.arg2);
                    break;
                case 12:
                    byte[] resetKey = (byte[])msg.obj;
                    callback.onResetKey(msg.arg1, msg.arg2, resetKey);
                    // Receiving the reset key ends the association, so the observer stops
                    // listening.
                    MeshControlCenter.getInstance().deleteObserver(self);
                    break;
                case 13:
                    callback.onFinish();
                    MeshControlCenter.getInstance().deleteObserver(self);
                    break;
                case 14:
                    int ev = msg.getData().getInt("_EXPECTEDMESSAGE");
                    int meshRequestId = msg.getData().getInt("MESHREQUESTID");
                    // Only an event with expected message 102 for this request counts as failure;
                    // other failures leave the observer registered.
                    if(ev == 102 && meshRequestId == requestId){
                        //每次绑定结束后删除
                        callback.onFailed();
                        MeshControlCenter.getInstance().deleteObserver(self);
                    }
                    break;
            }
        }
    };

    @Override
    public void update(Observable o, Object arg) {
        // Any argument that is not a MeshEvent would throw here; null passes the cast and is
        // ignored below.
        MeshEvent evt = (MeshEvent) arg;
        // 步骤二：发送消息去调用callback
        if(evt!=null && evt.type==7){
            // Each event type maps to one message code: 7 to 11, 9 to 12, 8 to 13, 100 to 14;
            // other types are ignored.
            Message msg = handler.obtainMessage(11);
            msg.arg1 = evt.getData().getInt("_ Association progress");
            msg.arg2 = evt.getData().getInt("DeviceIdSrc");
            handler.sendMessage(msg);
        }else if(evt!=null && evt.type==9){
            Message msg = handler.obtainMessage(12);
            msg.arg1 = evt.getData().getInt("DeviceIdSrc");
            msg.arg2 = evt.getData().getInt("UUIDHASH31");
            msg.obj = evt.getData().getByteArray("EXTRA_RESET_KEY");
            handler.sendMessage(msg);
        }else if(evt!=null && evt.type==8){
            Message msg = handler.obtainMessage(13);
            handler.sendMessage(msg);
        }else if(evt!=null && evt.type==100){
            Message msg = handler.obtainMessage(14);
            // The whole event bundle is passed along because the failure check needs both the
            // expected message and the request id.
            msg.setData(evt.getData());
            handler.sendMessage(msg);
        }
    }
}
