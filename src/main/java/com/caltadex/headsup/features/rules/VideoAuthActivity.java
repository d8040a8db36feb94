/*
 * Shows a full-screen prompt asking for microphone and camera permissions before a game starts,
 * and passes the launching intent's "playingDeck" extra on to GameActivity. checkPermissions runs
 * once on create and again after each permission request returns. When both permissions are
 * granted it starts the game; otherwise it marks granted ones with a check icon and wires the
 * request listeners to the rest. The "later" view skips straight to the game without either
 * permission.
 */
package com.caltadex.headsup.features.rules;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.caltadex.headsup.BaseActivity;
import com.caltadex.headsup.R;
import com.caltadex.headsup.data.models.PlayingDeck;
import com.caltadex.headsup.features.game.GameActivity;
import com.caltadex.headsup.utils.PermissionUtils;

public class VideoAuthActivity extends BaseActivity {
    private View.OnClickListener mMicroListener;
    private View.OnClickListener mCameraListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_videoauth);

        // Both callbacks ignore the granted flag and recheck both permissions, so granting the
        // last missing one starts the game.
        mMicroListener = PermissionUtils.getPermissionButtonOnClickListener(this, Manifest.permission.RECORD_AUDIO, granted -> checkPermissions());
        mCameraListener = PermissionUtils.getPermissionButtonOnClickListener(this, Manifest.permission.CAMERA, granted -> checkPermissions());
        View laterView = findViewById(R.id.later);
        laterView.setOnClickListener(v -> startGame());

        checkPermissions();
    }

    private void checkPermissions() {
        boolean microPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        // If both permissions are already granted at creation, the game starts at once and this
        // screen finishes before the user acts.
        if (microPermission && cameraPermission) {
            startGame();
        } else {
            // Update views
            ImageButton microImage = findViewById(R.id.microImage);
            Button microButton = findViewById(R.id.microButton);
            updateButtonPermission(microImage, microButton, microPermission, mMicroListener);

            ImageButton cameraImage = findViewById(R.id.cameraImage);
            Button cameraButton = findViewById(R.id.cameraButton);
            updateButtonPermission(cameraImage, cameraButton, cameraPermission, mCameraListener);
        }

    }

    /**
     * A granted permission loses its listeners, so tapping it does nothing. An ungranted one has
     * the same request listener on both its icon and its text button.
     */
    private void updateButtonPermission(ImageButton imageButton, Button textButton, boolean permissionGranted, View.OnClickListener on_click) {
        if (permissionGranted) {
            imageButton.setImageResource(R.drawable.icon_check);
            imageButton.setOnClickListener(null);
            textButton.setOnClickListener(null);
        } else {
            imageButton.setOnClickListener(on_click);
            textButton.setOnClickListener(on_click);
        }
    }


    void startGame() {
        // The launching intent must carry extras, or getExtras() returns null and this call
        // throws.
        PlayingDeck playingDeck = getIntent().getExtras().getParcelable("playingDeck");

        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("playingDeck", playingDeck);

        startActivity(intent);
        // The game replaces this screen, so back from the game does not return to it.
        finish();
    }
}
