/*
 * Thin static wrappers over android.util.Log. The one-argument debug and error overloads use the
 * fixed tag "Welrerio". The info overloads and the tagged error overloads route to warn, or to
 * verbose when an exception is given. So those calls are written at warn or verbose priority, not
 * at info or error.
 */
package welrerio.meshblelight.Common;

import android.util.Log;

public class Logger {
    public static void debug(String message) {
        Log.d("Welrerio", message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void verbose(String tag, String message, Throwable exception) {
        Log.v(tag, message, exception);
    }

    public static void error(String message) {
        Log.e("Welrerio", message);
    }

    public static void info(String tag, String message) {
        warn(tag, message);
    }

    public static void info(String tag, String message, Throwable exception) {
        verbose(tag, message, exception);
    }

    public static void error(String tag, String message) {
        // Writes at warn priority, whereas error(String) writes at error priority.
        warn(tag, message);
    }

    public static void error(String tag, String message, Throwable exception) {
        verbose(tag, message, exception);
    }
}
