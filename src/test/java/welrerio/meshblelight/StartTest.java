/*
 * Checks how MeshControlCenter finds and keeps its bridge. With no stored address it auto-connects
 * to MeshService.BRIDGE_ADDRESS and stores that address. With a stored address it first tries that
 * device over Bluetooth GATT; a try that gets no answer falls back to auto-connect, and a try
 * still running at close is dropped. Events of type 1 carry the connected address under "_ Device
 * Address". The Robolectric shadows of the stored device hold back or refuse its connection and
 * show whether the try's GATT was closed.
 */
package welrerio.meshblelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;

import com.csr.csrmesh2.MeshService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import welrerio.meshblelight.Common.App;
import welrerio.meshblelight.Common.PreferenceStore;
import welrerio.meshblelight.mesh.MeshControlCenter;
import welrerio.meshblelight.mesh.MeshEvent;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Written into LastConnectDevice_ so that the center tries this device first.
     */
    private static final String STORED = "AA:BB:CC:DD:EE:01";

    private List<MeshEvent> observe() {
        List<MeshEvent> events = new ArrayList<>();
        MeshControlCenter.getInstance().addObserver((o, event) -> events.add((MeshEvent) event));
        return events;
    }

    private String stored() {
        return PreferenceStore.getInstance().getString("LastConnectDevice_", "");
    }

    @Test
    public void startConnectsTheBridgeAndStoresItsAddress() {
        App app = App.getInstance();
        assertEquals("1.0", app.versionName);
        assertEquals(1, app.versionCode);
        // Scaling 1 must give the display density itself.
        assertEquals(app.getResources().getDisplayMetrics().density, App.scaleByDensity(1), 0);
        List<MeshEvent> events = observe();

        assertNotNull(TestHost.start());

        // After start, the bridge address is both stored and carried by the first event, of type
        // 1.
        assertEquals(MeshService.BRIDGE_ADDRESS, stored());
        assertEquals(1, events.get(0).type);
        assertEquals(MeshService.BRIDGE_ADDRESS, events.get(0).getData().getString("_ Device Address"));

        // Starting auto-connect again publishes a second type 1 event, this time with an empty
        // Bundle.
        MeshControlCenter.getInstance().startAutoConnectBridge();
        assertEquals(1, events.get(1).type);
        assertTrue(events.get(1).getData().isEmpty());
    }

    private static BluetoothDevice storedDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(STORED);
    }

    /**
     * The stored device's first GATT connection is the try.
     */
    private static boolean tryClosed() {
        return shadowOf(shadowOf(storedDevice()).getBluetoothGatts().get(0)).isClosed();
    }

    @Test
    public void storedBridgeConnectsDirectlyAndItsTryIsClosed() throws Exception {
        PreferenceStore.getInstance().putString("LastConnectDevice_", STORED);
        List<MeshEvent> events = observe();

        // The center connects without TestHost.start here; the test only waits for the first
        // event.
        TestHost.idleUntil(() -> !events.isEmpty());

        assertEquals(STORED, events.get(0).getData().getString("_ Device Address"));
        assertEquals(STORED, stored());
        // Even a successful try has its GATT closed.
        assertTrue(tryClosed());
    }

    @Test
    public void failedTryOfTheStoredBridgeFallsBackToAutoConnect() throws Exception {
        PreferenceStore.getInstance().putString("LastConnectDevice_", STORED);
        // The stored bridge is out of reach: no connection state ever comes back.
        shadowOf(storedDevice()).setGattConnectionInterceptor(
                gatt -> shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {}));
        List<MeshEvent> events = observe();

        // With no answer from the stored device, the center falls back to auto-connect.
        TestHost.idleUntil(() -> !events.isEmpty());

        assertEquals(MeshService.BRIDGE_ADDRESS, events.get(0).getData().getString("_ Device Address"));
        // The bridge address replaces the stored one.
        assertEquals(MeshService.BRIDGE_ADDRESS, stored());
    }

    @Test
    public void closeDuringTheTryOfTheStoredBridgeDropsItsOutcome() throws Exception {
        PreferenceStore.getInstance().putString("LastConnectDevice_", STORED);
        // Keeps the try blocked inside the interceptor until close has run.
        CountDownLatch closed = new CountDownLatch(1);
        // The host refuses the try, once the hub has been closed.
        shadowOf(storedDevice()).setGattConnectionInterceptor(gatt -> {
            while (closed.getCount() > 0) Thread.onSpinWait();
            shadowOf(gatt).setGattCallback(null);
        });
        // The try runs off the test thread, so this returns while the try stays blocked.
        TestHost.idle();

        // close runs while the try is pending. Releasing it afterwards lets the try finish, and
        // its outcome must then be ignored.
        MeshControlCenter.getInstance().close();
        closed.countDown();
        TestHost.idleUntil(() -> stored().isEmpty());

        // The stored address ends up cleared, and the try's GATT is closed.
        assertEquals("", stored());
        assertTrue(tryClosed());
    }

    @Test
    public void disconnectRestartsAutoConnectAndCloseUnbinds() {
        MeshService service = TestHost.start();
        List<MeshEvent> events = observe();
        // Cleared first, so that its rewriting can be seen.
        PreferenceStore.getInstance().putString("LastConnectDevice_", "");

        service.shutDown();
        TestHost.idle();

        // Shutting the service down leads to one event and the bridge address stored again.
        assertEquals(1, events.size());
        assertEquals(MeshService.BRIDGE_ADDRESS, stored());

        MeshControlCenter center = MeshControlCenter.getInstance();
        center.close();
        TestHost.idle();

        // close removes every observer, drops the service and unbinds from it.
        assertEquals(0, center.countObservers());
        assertNull(center.getService());
        assertTrue(shadowOf(App.getInstance()).getBoundServiceConnections().isEmpty());
        assertFalse(shadowOf(App.getInstance()).getUnboundServiceConnections().isEmpty());
    }
}
