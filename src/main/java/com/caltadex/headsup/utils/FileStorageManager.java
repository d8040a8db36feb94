/*
 * Copies a video file kept in the app's private files directory into the shared Movies collection
 * through MediaStore. saveToExternalStorage first checks the storage-write permission, asking for
 * it and returning early if it is missing. Otherwise it inserts a pending MediaStore entry, copies
 * the cached file's bytes into it and clears the pending flag. After that it deletes the cached
 * file.
 */
package com.caltadex.headsup.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.io.Files;
import com.caltadex.headsup.R;

import java.io.File;
import java.util.Date;

public class FileStorageManager {

    /**
     * Returns without saving anything when a permission prompt had to be shown, so the caller must
     * call again once permission is granted. Throws FileStorageManagerException if the MediaStore
     * step fails, and the cached file is then left in place.
     */
    public void saveToExternalStorage(Context context) throws FileStorageManagerException {

        if (requestPermissions(context)) {
            return;
        }

        File cachedVideo = getCachedVideo(context);
        if (!addVideoToMediaStore(context, cachedVideo)) {
            throw new FileStorageManagerException("Can't add video to gallery", new Throwable());
        }

        if (!cachedVideo.delete()) {
            Log.e(getClass().getName(), "file not deleted");
        }
    }

    /**
     * Returns true when it had to show the prompt, meaning the caller should stop. The context
     * must be an Activity, or the cast throws ClassCastException.
     */
    public boolean requestPermissions(Context context) {

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity)context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
            return true;
        }

        return false;
    }

    private boolean addVideoToMediaStore(Context context, File videoFile) {

        ContentResolver resolver = context.getContentResolver();
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String relativeLocation = Environment.DIRECTORY_MOVIES + "/" + context.getString(R.string.app_name);

        ContentValues contentValues = new ContentValues();
        // The name is timestamped to the minute, so two saves within the same minute ask for the
        // same display name.
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, "OLM-Game-" + DateFormat.format("yyyy-MM-ddTHH-mm", new Date()) + ".mp4");
        contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, relativeLocation);
        // IS_PENDING set to 1 hides the entry from other apps while its bytes are written; it is
        // set back to 0 only after a successful copy.
        contentValues.put(MediaStore.Video.Media.IS_PENDING, 1);

        Uri uri = resolver.insert(collection, contentValues);

        // A null uri reaches this call, but the resulting exception is caught inside copyFileData,
        // which then reports failure, as it does for any failed copy; the entry stays unpublished.
        boolean copied = copyFileData(context, uri, videoFile);

        contentValues.clear();
        contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);

        if (uri != null && copied) {
            resolver.update(uri, contentValues, null, null);
            return true;
        }

        return false;
    }

    private boolean copyFileData(Context context, Uri uri, File file) {

        try {
            ContentResolver resolver = context.getContentResolver();
            ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(uri, "w");
            try (ParcelFileDescriptor.AutoCloseOutputStream outputStream =
                         new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor)) {
                // Reads the whole video into memory before writing, so memory use grows with file
                // size. The try-with-resources closes the stream and, with it, the descriptor.
                byte[] data = Files.toByteArray(file);
                outputStream.write(data);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns the same fixed path on every call; saveToExternalStorage reads the file at this path
     * and then deletes it.
     */
    public File getCachedVideo(Context context) {
        return new File(context.getFilesDir() , "our-video.mp4");
    }

}
