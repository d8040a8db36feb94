/*
 * Package-private checked exception that FileStorageManager raises when the video can't be added
 * to the gallery.
 */
package com.caltadex.headsup.utils;

class FileStorageManagerException extends Exception {
    public FileStorageManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
