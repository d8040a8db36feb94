/*
 * Checked exception that carries only a message and no cause.
 */
package com.caltadex.headsup.utils;

public class AlreadyOwnedException extends Exception {
    public AlreadyOwnedException(String message) {
        super(message);
    }
}
