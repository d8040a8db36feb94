/*
 * Static helpers for runtime permissions, built on Dexter and a SharedPrefs flag kept per
 * permission. The button listeners record that a dialog was shown, then run a Dexter request that
 * continues past rationale prompts and passes results to the caller's listener.
 * canUserUpdatePermission reads that flag back to decide whether asking again can still bring up a
 * dialog. requestPushPermission asks for notification permission only on Android 13 and later.
 */
package com.caltadex.headsup.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.caltadex.headsup.data.local.SharedPrefs;

public class PermissionUtils {

    public static boolean isPermissionGranted(final Context context, final String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True if the permission is already granted, if no dialog was ever recorded for it, or if the
     * system says a rationale should be shown. Example: the user denied it, the flag was saved,
     * and shouldShowRequestPermissionRationale returns false, as after a permanent denial. That
     * gives false, since the system dialog would not appear again.
     */
    public static boolean canUserUpdatePermission(final Activity activity, final String permission) {

        SharedPrefs sharedPrefs = new SharedPrefs(activity);

        return (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
                || !sharedPrefs.wasPermissionDialogDisplayed(permission)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean canUserUpdateVideoPermission(final Activity activity) {
        return canUserUpdatePermission(activity, Manifest.permission.CAMERA);
    }

    public static boolean canUserUpdateAudioPermission(final Activity activity) {
        return canUserUpdatePermission(activity, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Saves the displayed flag on every click before the request, even when the permission is
     * already granted. A denial is dropped here, so only grants reach the listener.
     */
    public static View.OnClickListener getPermissionButtonOnClickListener(final Context context, final String permission,
                                                                          final SimpleOnPermissionGrantedListener listener) {
        return view -> {

            SharedPrefs sharedPrefs = new SharedPrefs(context);
            sharedPrefs.savePermissionDialogDisplayed(permission, true);

            Dexter.withContext(context)
                    .withPermission(permission)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                            listener.onPermissionGranted(permission);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                            // Continuing the token lets the system dialog appear at once instead
                            // of waiting for an in-app rationale.
                            permissionToken.continuePermissionRequest();
                        }
                    })
                    .check();
        };
    }

    /**
     * Same flow as the overload above, but a denial is also passed on to the listener's
     * onPermissionDenied.
     */
    public static View.OnClickListener getPermissionButtonOnClickListener(final Context context, final String permission,
                                                                          final FullOnPermissionGrantedListener listener) {
        return view -> {

            SharedPrefs sharedPrefs = new SharedPrefs(context);
            sharedPrefs.savePermissionDialogDisplayed(permission, true);

            Dexter.withContext(context)
                    .withPermission(permission)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                            listener.onPermissionGranted(permission);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                            listener.onPermissionDenied(permission);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                            permissionToken.continuePermissionRequest();
                        }
                    })
                    .check();
        };
    }

    public static void requestPushPermission(final Context context) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so below that this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(context)
                    .withPermission(
                            Manifest.permission.POST_NOTIFICATIONS)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {

                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                        }

                        // When a rationale is due, the request goes on to the system dialog.
                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                            permissionToken.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    /**
     * Receives only grants, from the first listener overload.
     */
    public interface SimpleOnPermissionGrantedListener {
        void onPermissionGranted(String permission);
    }

    /**
     * Receives both outcomes, each with the name of the permission that was requested.
     */
    public interface FullOnPermissionGrantedListener {
        void onPermissionGranted(String permission);
        void onPermissionDenied(String permission);
    }
}
