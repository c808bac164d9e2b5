/*
 * Checks AssociationObserver against the MeshService from TestHost.start. A light added to the
 * service is announced to MeshControlCenter observers as an event of type 5. Its UUIDHASH31 value
 * then becomes the device id of the BleScanInfo given to startAssociation. The callback records
 * each call as a string, so the tests compare which callbacks ran and in what order.
 */
package welrerio.meshblelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.csr.csrmesh2.MeshService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import welrerio.meshblelight.Models.BleScanInfo;
import welrerio.meshblelight.mesh.AssociationObserver;
import welrerio.meshblelight.mesh.MeshControlCenter;
import welrerio.meshblelight.mesh.MeshEvent;

@RunWith(RobolectricTestRunner.class)
public class AssociationTest {
    private final List<String> calls = new ArrayList<>();
    private byte[] resetKey;

    /**
     * Each method appends one line to calls; onResetKey also keeps the key so its length can be
     * checked.
     */
    private final AssociationObserver.AssociationCallback callback = new AssociationObserver.AssociationCallback() {
        public void onProgress(int progress, int deviceId) {
            calls.add("progress " + progress + " " + deviceId);
        }

        public void onResetKey(int deviceId, int uuidHash, byte[] key) {
            calls.add("key " + deviceId + " " + uuidHash);
            resetKey = key;
        }

        public void onFinish() {
            calls.add("finish");
        }

        public void onFailed() {
            calls.add("failed");
        }
    };

    private BleScanInfo scanInfo(int hash) {
        BleScanInfo info = new BleScanInfo();
        info.setDeviceId(hash);
        return info;
    }

    @Test
    public void discoveredLightIsAssociated() {
        MeshService service = TestHost.start();
        List<MeshEvent> discovered = new ArrayList<>();
        // Registered before the light is added, so the light's discovery event is caught.
        MeshControlCenter.getInstance().addObserver((o, event) -> discovered.add((MeshEvent) event));
        service.addLight(0, UUID.randomUUID());
        TestHost.idle();
        int hash = discovered.get(0).getData().getInt("UUIDHASH31");
        assertEquals(5, discovered.get(0).type);

        // 0x8004 is the id to assign; the recorded strings show it in decimal, 32772.
        new AssociationObserver().startAssociation(scanInfo(hash), callback, 0x8004);
        TestHost.idle();

        // Progress 50, then 100, then the reset key; neither finish nor failed is called.
        assertEquals(List.of("progress 50 32772", "progress 100 32772", "key 32772 " + hash), calls);
        assertEquals(16, resetKey.length);
        // Only the observer this test added is left, so the association no longer listens.
        assertEquals(1, MeshControlCenter.getInstance().countObservers());
    }

    @Test
    public void unknownLightFails() {
        TestHost.start();

        // No light was added, so 12345 matches no announced hash.
        new AssociationObserver().startAssociation(scanInfo(12345), callback, 0x8004);
        TestHost.idle();

        assertEquals(List.of("failed"), calls);
        assertArrayEquals(null, resetKey);
        // Nothing stays registered after the failure.
        assertEquals(0, MeshControlCenter.getInstance().countObservers());
    }
}
