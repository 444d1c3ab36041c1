/*
 * Tells whether a string has at least one character, treating null as empty.
 */
package com.cynolia.livedepartureboard.utils;

public class StringUtils {

    public static boolean isNotEmpty(final String text) {
        return text != null && !text.isEmpty();
    }
}
