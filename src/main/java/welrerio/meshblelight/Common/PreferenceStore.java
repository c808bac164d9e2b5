/*
 * Process-wide wrapper around one SharedPreferences file, created once by initialize and reached
 * afterwards through getInstance. Each put and clear opens its own editor and commits it at once,
 * so writes are synchronous and are never batched. App.onCreate performs the initialization, so
 * getInstance() returns null for any code that runs before that.
 */
package welrerio.meshblelight.Common;

import android.content.SharedPreferences;

public class PreferenceStore {
    private static PreferenceStore instance;
    /**
     * Guards only the creation in initialize; getInstance and the put and get methods run without
     * it.
     */
    private static Object lock = new Object();


    SharedPreferences preferences;

    public static PreferenceStore getInstance() {
        return instance;
    }

    /**
     * Only the first call's preferences are kept; later calls ignore their argument and return the
     * existing instance.
     */
    public static PreferenceStore initialize(SharedPreferences preferences) {
        synchronized (lock) {
            if (instance == null) {
                instance = new PreferenceStore();
                instance.attach(preferences);
            }
        }

        return instance;
    }

    private void attach(SharedPreferences preferences) {
        this.preferences = preferences;
        afterAttach();
    }

    private void afterAttach() {

    }

    /**
     * commit() writes to storage on the calling thread before returning, so calling this from the
     * main thread blocks it for the disk write.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * Removes every key in the underlying preferences file, not only the keys written through this
     * class.
     */
    public void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
