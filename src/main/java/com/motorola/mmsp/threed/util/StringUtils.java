package com.motorola.mmsp.threed.util;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True when the text is neither null nor of length 0.
     */
    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
