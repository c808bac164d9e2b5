/*
 * Runs the app until a bridge is connected, then adds lights 0x8001 and 0x8002 to the MeshService
 * and lets one status round store them. It prints the version, the bridge address, each stored
 * light under its group, and the highest device id kept.
 */
package welrerio.meshblelight;

import com.csr.csrmesh2.MeshService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import welrerio.meshblelight.Common.App;
import welrerio.meshblelight.Common.PreferenceStore;
import welrerio.meshblelight.Models.LedDeviceInfo;
import welrerio.meshblelight.data.Group;
import welrerio.meshblelight.data.GroupManager;
import welrerio.meshblelight.mesh.MeshControlCenter;

/**
 * Starts the app in its host, Robolectric, with two lights on the mesh stand-in; not one of the
 * tests. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        PreferenceStore preferences = PreferenceStore.getInstance();
        // The bridge address is stored under LastConnectDevice_ on connecting, so waiting for a
        // non-empty value waits for the connection.
        TestHost.idleUntil(() -> !preferences.getString("LastConnectDevice_", "").isEmpty());
        MeshService mesh = MeshControlCenter.getInstance().getService();
        mesh.addLight(0x8001, UUID.randomUUID());
        mesh.addLight(0x8002, UUID.randomUUID()).mode = 2;

        // One status round followed by idling lets the center store both lights through
        // GroupManager.
        MeshControlCenter.getInstance().sendCommand();
        TestHost.idle();

        System.out.println("App " + App.getInstance().versionName + ", bridge connected: "
                + preferences.getString("LastConnectDevice_", ""));
        for (Group group : GroupManager.listGroupsWithDevices(App.getInstance())) {
            for (LedDeviceInfo light : group.getDevices()) {
                // Device numbers are printed in hex, the form in which they are written above.
                System.out.println(group.getGroupName() + ": " + light.getDeviceName() + " (0x"
                        + Integer.toHexString(light.getDeviceNumber()) + ")");
            }
        }
        System.out.println("CurrentMaxDeviceId: " + preferences.getInt("CurrentMaxDeviceId", 0));
    }
}
