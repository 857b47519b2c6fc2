/*
 * Stand-in for the shared framework's string helpers, which are not to be had.
 */
package com.cq1080.utils;

import java.util.Arrays;

public class StringUtil {

    /**
     * "1,2" -> {1, 2}
     */
    public static int[] toIntArray(String text) {
        return Arrays.stream(text.split(",")).map(String::trim).mapToInt(Integer::parseInt).toArray();
    }
}
