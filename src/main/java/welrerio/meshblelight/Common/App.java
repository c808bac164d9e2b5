/*
 * Keeps app-wide state for the process and starts the mesh layer when the process starts. On
 * create it records the device model and OS release and reads the package's version name, version
 * code and package name. It then publishes itself through getInstance() and caches the display
 * density that scaleByDensity uses. Finally it hands the default shared preferences to
 * PreferenceStore and starts auto-connect on a newly created MeshControlCenter. getInstance()
 * returns null before onCreate and after exitApp.
 */
package welrerio.meshblelight.Common;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import welrerio.meshblelight.mesh.MeshControlCenter;

public class App extends Application {

    public String deviceModel = "";
    public String osVersion = "";

    public String versionName = "";
    public int versionCode = 0;
    public String packageName;

    static App instance;
    /**
     * Fallback factor used until onCreate replaces it with the real display density.
     */
    private static float density = 1.5f;

    public static App getInstance() {
        return instance;
    }

    public static void setDensity(float density) {
        App.density = density;
    }

    private static void setInstance(App value) {
        instance = value;
    }

    /**
     * Converts a density-independent size to pixels, e.g. 10 with density 3.0 gives 30, or 15
     * under the 1.5 fallback.
     */
    public static float scaleByDensity(float value) {
        return getDensity() * value;
    }

    private static float getDensity() {
        return density;
    }

    public void exitApp() {
        // Clears the singleton first, so anything reached during shutdown sees null rather than a
        // dying instance.
        instance = null;
        Logger.debug("App ExitApp");
        System.exit(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        // If the package lookup fails, versionName stays "", versionCode stays 0 and packageName
        // stays null.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);

            versionName = info.versionName;
            versionCode = info.versionCode;
            packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Logger.debug("Application onCreate");
        // The instance and density are set before the preference store and mesh setup run, so code
        // called from those steps can already use getInstance() and scaleByDensity.
        App.setInstance(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        App.setDensity(metrics.density);
        Logger.debug("Density:" + getDensity());

        PreferenceStore.initialize(PreferenceManager.getDefaultSharedPreferences(this));
        MeshControlCenter.create(this).startAutoConnectBridge();

        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.debug("App onTerminate");
    }
}
