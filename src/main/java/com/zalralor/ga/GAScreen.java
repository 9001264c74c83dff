/*
 * Analytics screens; a comment event uses the name as its label.
 */
package com.zalralor.ga;

public enum GAScreen {
    MUSIC_DETAIL, DETAIL
}
