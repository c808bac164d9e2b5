package welrerio.meshblelight;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.csr.csrmesh2.MeshService;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import welrerio.meshblelight.Common.PreferenceStore;
import welrerio.meshblelight.mesh.MeshControlCenter;

/**
 * Runs the App that Robolectric created from the manifest: PreferenceStore outlives each test, so
 * a bridge stored by an earlier test is forgotten before the start goes on.
 */
class TestHost {
    static MeshService start() {
        PreferenceStore.getInstance().putString("LastConnectDevice_", "");
        idle();
        return MeshControlCenter.getInstance().getService();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /**
     * Calls that wait for a reply block their thread until it arrives on the main looper.
     */
    static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        idleUntil(task::isDone);
        return task.get();
    }
}
