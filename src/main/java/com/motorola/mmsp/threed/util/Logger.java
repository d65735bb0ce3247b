package com.motorola.mmsp.threed.util;

import android.util.Log;

/**
 * Logs through android.util.Log. The parts of a message are joined as they are, so callers put
 * their own spaces between them. A Throwable among the parts is not joined but logged as the
 * throwable of the entry.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, Object... parts) {
        Log.d(tag, message(parts), throwable(parts));
    }

    public static void i(String tag, Object... parts) {
        Log.i(tag, message(parts), throwable(parts));
    }

    public static void w(String tag, Object... parts) {
        Log.w(tag, message(parts), throwable(parts));
    }

    public static void e(String tag, Object... parts) {
        Log.e(tag, message(parts), throwable(parts));
    }

    private static String message(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (!(part instanceof Throwable)) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private static Throwable throwable(Object[] parts) {
        for (Object part : parts) {
            if (part instanceof Throwable) {
                return (Throwable) part;
            }
        }
        return null;
    }
}
