package com.oblera.log;

/**
 * Log class use for printing logs.
 */
public class Log {
    /**
     * Exception.
     *
     * @param tag   the tag
     * @param error the error
     */
    public static void exception(String tag, Exception error) {
        // Only the exception's toString is logged, so no stack trace reaches the log.
        android.util.Log.w("Exception: " + tag, error.toString());
    }

    /**
     * Null object.
     *
     * @param tag      the tag
     * @param listener the listener
     * @param message  the message
     */
    public static void nullObject(String tag, String listener, String message) {
        // An empty or null message is replaced by a single space before it is passed to
        // android.util.Log.
        android.util.Log.w("Null object: " + tag + "#" + listener, message == null || message.length() == 0 ? " " : message);
    }

    /**
     * Info.
     *
     * @param tag      the tag
     * @param listener the listener
     * @param message  the message
     */
    public static void info(String tag, String listener, String message) {
        // Logged at debug level; the tag combines tag and listener separated by '#'.
        android.util.Log.d("INFO: " + tag + "#" + listener, message == null || message.length() == 0 ? " " : message);
    }
}
