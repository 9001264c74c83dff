/*
 * Concatenates any values through one StringBuilder; used to build request paths and log or error
 * messages.
 */
package com.zalralor.helpers;

public class Strings {

    /**
     * Joins the parts in order; a null part is written as "null".
     */
    public static String build(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
