package welrerio.meshblelight.mesh;

import android.os.Bundle;

/**
 * One event that MeshControlCenter publishes to its observers: the type and the Bundle of the
 * service message behind it.
 */
public class MeshEvent {
    public int type;
    private Bundle data;

    public MeshEvent(int type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
