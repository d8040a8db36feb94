/*
 * Runs one round of a tilt-to-answer card game, with an optional front-camera recording. The
 * instruction card waits until the accelerometer reports the phone held up for over a second. A
 * three-second countdown follows, and then cards are played from the deck: a tilt with negative Z
 * counts as correct and one with positive Z as a pass. One Handler tick, rescheduled each second,
 * drives both the countdown and the game timer, and tStart and tElapsed carry a partly used second
 * across a pause. The round ends when the timer reaches zero (review screen), when the deck runs
 * out (subscription screen), or when the top card is swiped right (quit).
 */
package com.caltadex.headsup.features.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltadex.headsup.BaseActivity;
import com.caltadex.headsup.NavigationUtils;
import com.caltadex.headsup.R;
import com.caltadex.headsup.data.local.SharedPrefs;
import com.caltadex.headsup.data.models.PlayCard;
import com.caltadex.headsup.data.models.PlayingDeck;
import com.caltadex.headsup.features.subscription.full.SubscriptionFullActivity;
import com.caltadex.headsup.utils.FileStorageManager;
import com.caltadex.headsup.utils.InAppReviewManager;
import com.caltadex.headsup.utils.PermissionUtils;
import com.caltadex.headsup.utils.RealmHelper;
import com.caltadex.headsup.utils.SoundManager;
import com.caltadex.headsup.utils.TrackingHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The flags mRegisterForPhoneUp, mRegisterForPhoneTurns, playing, enabled and turnsEnabled
 * together decide which sensor readings count; they are only touched on the main thread, from
 * sensor callbacks, Handler posts and animation end actions.
 */
public class GameActivity extends BaseActivity implements SensorEventListener, View.OnTouchListener, SurfaceHolder.Callback {

    static long kTimeTillNextCardIsPlayable = 750;
    /**
     * Hysteresis for tilts: after a tilt drops accX below 4, it must climb back above 8 before
     * another tilt counts, so a readings wobble around 4 cannot score one card twice.
     */
    static float kPhoneTurnsV2RestoreThreshold = 8;
    static float kPhoneTurnsV2XThreshold = 4;
    static long kCardAppearanceDuration = 400;
    static long kCardSlideAnimationDuration = 500;
    /**
     * A fraction of screen width; on a 1080-pixel-wide screen a drag of more than 216 pixels to
     * the right quits.
     */
    static float kPanGestureQuitThresholdWidthPercent = 0.2f;
    /**
     * Seconds left at which the quick sound starts (exactly 10) and the countdown turns to its
     * hurry style (10 and below).
     */
    static int kHurryTime = 10;
    /**
     * Milliseconds accX must stay at or above kPhoneUpAccXThreshold, measured between sensor
     * events with Date.
     */
    static float kPhoneUpTimeThreshold = 1000;
    static float kPhoneUpAccXThreshold = 8;
    static long kTimeTillNextCard = 400;


    private PlayingDeck mPlayingDeck;

    private SensorManager senSensorManager;
    private Sensor senAccelerometer;

    /**
     * Time of the first reading in the current unbroken run of high accX; null whenever a reading
     * falls below the threshold.
     */
    private Date mStartPhoneUp;
    private boolean mRegisterForPhoneUp;
    private boolean mRegisterForPhoneTurns;

    private MediaPlayer mMediaPlayer = null;
    private boolean quitting = false;
    /**
     * Seconds left on the label: starts at 3 for the pre-game countdown and is then reloaded with
     * the game duration from SharedPrefs.
     */
    private int count = 3;
    /**
     * Card views currently in the layout, oldest first; the last entry is always the newest card,
     * which the tilt handlers recolour.
     */
    private ArrayList<View> viewsList;

    /**
     * Latch for tilts; cleared by any tilt, even one ignored because a card is not yet playable,
     * and set again only when accX rises above the restore threshold.
     */
    private boolean turnsEnabled = true;
    /**
     * Cleared by a tilt result and set again kTimeTillNextCardIsPlayable ms after the next card is
     * shown, so one card cannot score twice.
     */
    private boolean enabled = true;
    private boolean playing = false;
    private PlayCard mCurrent;

    private Camera mCamera;
    /**
     * Set only once a preview size has been applied; reset when the camera is released, so a new
     * camera gets configured again.
     */
    private boolean cameraConfigured=false;

    /**
     * Fills in the recorder that prepareRecorder created, in the order MediaRecorder requires:
     * sources first, then the profile, then the output file, with prepare done by the caller.
     */
    @SuppressWarnings("deprecation")
    private void initRecorder() {
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        CamcorderProfile targetProfile;
        try {
            targetProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // Nulling the recorder tells prepareRecorder and startGame to skip video for this game
            // rather than fail; the camera goes back to the preview.
            recorder.release();
            mCamera.lock();
            recorder = null;
            return;
        }

        recorder.setProfile(targetProfile);
        // Same cached file that onCreate and the failed-stop paths delete, so only this round's
        // video is left there.
        File outputFile = fileStorageManager.getCachedVideo(this);
        recorder.setOutputFile(outputFile.getPath());
    }

    MediaRecorder recorder;
    SurfaceHolder holder;
    /**
     * Set by startGame before recorder.start() is attempted, and cleared by whichever of onPause,
     * surfaceDestroyed or completeGame stops the recorder first.
     */
    boolean recording = false;
    /**
     * Milliseconds of the pending one-second tick already used up when the activity paused.
     */
    long tElapsed = 0;
    Handler handler;
    /**
     * The pending tick; it nulls itself when it runs, so non-null means a tick is still scheduled.
     */
    Runnable callback;
    FileStorageManager fileStorageManager = new FileStorageManager();

    private TrackingHelper trackingHelper;

    /**
     * Deletes the previous video, looks up the accelerometer and shows the instruction card. It
     * then reads the deck from the "playingDeck" extra, finishing at once if it is absent, hooks
     * the camera surface, and records that the deck was played.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        File outputFile = fileStorageManager.getCachedVideo(this);

        if (outputFile.exists()){
            outputFile.delete();
        }

        viewsList = new ArrayList<>();
        senSensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        if (senSensorManager == null) {
            FirebaseCrashlytics.getInstance().recordException(new AssertionError("SensorManager cannot be null"));
        }

        senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mRegisterForPhoneTurns = false;

        mRegisterForPhoneUp = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        trackingHelper = TrackingHelper.Companion.getInstance(this);

        // Shown before the deck check; being the only entry in viewsList, it skips the slide-in
        // and swipe setup in showCard.
        showCard(getString(R.string.game_instructions_subtitle));

        mPlayingDeck = getIntent().getParcelableExtra("playingDeck");
        if (mPlayingDeck == null) {
            FirebaseCrashlytics.getInstance().recordException(new AssertionError("PayingDeck cannot be null"));
            finish();
            return;
        }

        //let the video roll
        SurfaceView cameraView = findViewById(R.id.cameraView);
        holder = cameraView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        SoundManager.letsgo(this);


        SharedPreferences prefs = getSharedPreferences("MyPreferences", MODE_PRIVATE);

        // One flag per deck id, so a deck with id 42 uses "played_once_42" and trackPlayedOnce
        // fires only the first time that deck is opened with this preferences file.
        String key = "played_once_"+mPlayingDeck.getDeck().id;
        boolean hasPlayedOnce = prefs.getBoolean(key, false);

        trackingHelper.trackDeckPlayed(mPlayingDeck.getDeck());

        if (!hasPlayedOnce) {
            trackingHelper.trackPlayedOnce(mPlayingDeck.getDeck().id);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, true);
            editor.apply();
        }

        // The date and the games-played count are updated as soon as the activity is created, so a
        // game that is quit still counts.
        savePlayedDate();

        SharedPrefs sharedPrefs = new SharedPrefs(this);
        sharedPrefs.addGamePlayed();


    }


    /**
     * Checks every camera index and opens each front-facing one; open failures are swallowed, so
     * it returns the camera from the last front index that opened, or null if none did.
     */
    private Camera openFrontFacingCameraGingerbread()
    {
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
                try {
                    cam = Camera.open( camIdx );
                } catch (Exception e) {

                }
            }
        }

        return cam;
    }

    /**
     * Needs the camera opened by initPreview. It unlocks the camera so MediaRecorder may take it,
     * attaches it, configures it and prepares it. A null recorder afterwards means this game runs
     * without video, and a failed prepare finishes the activity.
     */
    private void prepareRecorder() {
        if (mCamera == null) {
            return;
        }
        // A recorder from an earlier surface change is released before it is replaced.
        if (recorder != null) recorder.release();
        mCamera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(mCamera);

        initRecorder();

        if (recorder == null)
            return;

        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }




    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    /**
     * Runs for each new surface size. With both permissions it opens and configures the camera,
     * starts the preview, and only then hands the camera to the recorder. Without them nothing is
     * opened, and startGame finds no recorder and plays without video.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            initPreview(width, height);
            startPreview();
            prepareRecorder();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Stops any recording, then releases the recorder and the camera so the next surfaceChanged
     * starts from scratch.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        if (recording) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded;
                // the partial file is then deleted rather than kept.
                recorder.stop();
            } catch (RuntimeException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                File outputFile = fileStorageManager.getCachedVideo(this);
                if (outputFile.exists()) {
                    outputFile.delete();
                }

            }
            recording = false;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // The camera opened for this surface is given back; a new surface opens it again.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            cameraConfigured = false;
        }

    }

    /**
     * Picks the supported preview size with the largest area that fits inside both the width and
     * the height given, or null if none fits. For an 800x480 surface offering 320x240, 640x480 and
     * 800x600, it returns 640x480, since 800x600 is too tall and 307200 beats 76800. On equal
     * areas the first one found is kept.
     */
    private Camera.Size getBestPreviewSize(int width, int height,
                                           Camera.Parameters parameters) {
        Camera.Size result = null;

        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;

                    if (newArea > resultArea)
                        result = size;
                }
            }
        }

        return (result);
    }

    /**
     * A failure in setPreviewDisplay is logged and shown as a toast, but configuration goes on. If
     * no preview size fits, cameraConfigured stays false, so startPreview does nothing.
     */
    private void initPreview(int width, int height) {

        // Opens the camera once per surface and keeps it even if the surface check then fails.
        if (mCamera == null) mCamera = openFrontFacingCameraGingerbread();
        if (mCamera != null && holder.getSurface() != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
                Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
            }

            if (!cameraConfigured) {
                Camera.Parameters parameters=mCamera.getParameters();
                Camera.Size size= getBestPreviewSize(width, height, parameters);

                if (size!=null) {
                    parameters.setPreviewSize(size.width, size.height);
                    mCamera.setParameters(parameters);
                    cameraConfigured=true;
                }
            }
        }
    }

    private void startPreview() {
        if (cameraConfigured && mCamera!=null) {
            mCamera.startPreview();
        }
    }

    /**
     * Consumes every touch event it receives.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Adds the countdown badge at the bottom left, square, with a side of 20% of the display
     * height (216 px on a 1080-px-high display). Its margins of 29 and 25 dp become 58 and 50 px
     * at density 2.
     */
    public void setupCountdown() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        RelativeLayout layout = findViewById(R.id.rootLayout);
        View v = getLayoutInflater().inflate(R.layout.countdown_view, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int targetSize = (int)(size.y * 0.2);
        int leftMargin =  (int)(29.f * getResources().getDisplayMetrics().density);
        int bottomMargin =  (int)(25.f * getResources().getDisplayMetrics().density);

        params.height = targetSize;
        params.width = targetSize;
        params.leftMargin = leftMargin;
        params.bottomMargin = bottomMargin;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        TextView text = v.findViewById(R.id.textView);
        text.setText("3");
        v.setLayoutParams(params);
        layout.addView(v);
    }

    /**
     * Finds R.id.countdown in the current layout; didPutPhoneUp runs setupCountdown before the
     * first call.
     */
    public void setCountdownLabel(String text) {
        View layout = findViewById(R.id.countdown);
        TextView t = layout.findViewById(R.id.textView);
        t.setText(text);
    }

    /**
     * Called on every tick from kHurryTime down; applying the same colour and image again changes
     * nothing.
     */
    public void setHurryCountdown() {
        View layout = findViewById(R.id.countdown);
        TextView t = layout.findViewById(R.id.textView);
        t.setTextColor(ResourcesCompat.getColor(getResources(), R.color.countdownHurry, null));

        ImageView image = findViewById(R.id.countdownImage);
        image.setImageResource(R.drawable.game_counter_background_end);

    }

    /**
     * The values hold acceleration on the device's X, Y and Z axes. Phone-up detection runs only
     * before the countdown, and tilt detection only after startGame.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        float accX = event.values[0];
        float accY = event.values[1];
        float accZ = event.values[2];

        if (mRegisterForPhoneUp) {
            testForPhoneUp(accX);
        }

        if (mRegisterForPhoneTurns) {
            testForPhoneTurns(accX, accZ);
        }
    }

    /**
     * Any result delivered here ends the game, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Stops sensor input, cancels the pending tick and pauses the hurry sound. Any recording is
     * also stopped, and onResume does not start it again.
     */
    @Override
    protected void onPause() {
        senSensorManager.unregisterListener(this);
        super.onPause();

        // tStart is set again at every tick (and on resume), so this measures only the current second.
        tElapsed = System.currentTimeMillis() - tStart;

        if (handler != null) {
            handler.removeCallbacks(callback);
        }
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }catch (Exception ex) {

        }
        if (recording) {
            try {
                recorder.stop();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                File outputFile = fileStorageManager.getCachedVideo(this);
                if (outputFile.exists()) {
                    outputFile.delete();
                }

            }
            recording = false;
        }


    }

    /**
     * Restarts the hurry sound paused in onPause; failures are only logged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    long tStart;

    @Override
    protected void onResume() {
        super.onResume();

        // Non-null only if a tick was pending at pause; before the countdown starts, tStart is
        // still 0 and the huge tElapsed is never used.
        if (callback != null) {
            // If 300 ms were used before pausing, the tick comes 700 ms after resuming, and tStart
            // is backdated by 300 ms so a second pause still measures the whole second. Math.max
            // keeps the delay from going negative.
            handler.postDelayed(callback, Math.max(0, 1000 - tElapsed));
            tStart = System.currentTimeMillis() - tElapsed;
        }

        senSensorManager.registerListener(this, senAccelerometer , SensorManager.SENSOR_DELAY_NORMAL);
    }


    /**
     * The first high reading only starts the clock, and any low reading resets it. With high
     * readings at 0, 600 and 1100 ms, the call at 1100 ms fires, since 1100 > 1000. didPutPhoneUp
     * clears mRegisterForPhoneUp, so this fires once.
     */
    public void testForPhoneUp(float accX) {
        if (accX < kPhoneUpAccXThreshold) {
            mStartPhoneUp = null;
            return;
        }

        if (mStartPhoneUp == null) {
            mStartPhoneUp = new Date();
            return;
        }

        Date now = new Date();
        long diff = now.getTime() - mStartPhoneUp.getTime();
        if (diff > kPhoneUpTimeThreshold) {
            didPutPhoneUp();
        }
    }

    /**
     * accX below 4 starts a tilt, and the sign of accZ picks the result; accZ of exactly 0 scores
     * nothing. For example, accX dropping from 9 to 2 with accZ at -5 counts as correct.
     */
    public void testForPhoneTurns(float accX, float accZ) {
        if (turnsEnabled && accX < kPhoneTurnsV2XThreshold && accZ < 0.f) {
            didTurnPhoneForward();

            turnsEnabled = false;
        } else if (turnsEnabled && accX < kPhoneTurnsV2XThreshold && accZ > 0.f) {
            didTurnPhoneBackward();
            turnsEnabled = false;
        } else if (turnsEnabled == false && accX > kPhoneTurnsV2RestoreThreshold) {
            turnsEnabled = true;
        }
    }

    /**
     * Marks the top card correct, counts the win on the deck and schedules the next card after
     * kTimeTillNextCard ms. enabled stays false until that card has been up for
     * kTimeTillNextCardIsPlayable ms.
     */
    public void didTurnPhoneForward() {
        if (playing == false || enabled == false) {
            return;
        }

        enabled = false;
        SoundManager.playSuccessSound(this);
        mPlayingDeck.won();
        TextView text = viewsList.get(viewsList.size() -1 ).findViewById(R.id.textView);
        text.setText(getString(R.string.game_card_correct));
        // mutate() gives this view its own drawable, so the colour change does not leak to other
        // cards built from the same resource.
        GradientDrawable drawable = (GradientDrawable)text.getBackground().mutate();
        drawable.setColor(ResourcesCompat.getColor(getResources(), R.color.gameCorrect, null));

        trackingHelper.trackCuePlayed(mPlayingDeck, mCurrent, "won");

        new Handler().postDelayed(() -> popCard(), kTimeTillNextCard);
    }

    /**
     * Mirror of didTurnPhoneForward for a pass: same timing, with lost() counted and the pass
     * colour.
     */
    public void didTurnPhoneBackward() {
        if (playing == false || enabled == false) {
            return;
        }

        enabled = false;
        SoundManager.playPassSound(this);
        mPlayingDeck.lost();
        TextView text = viewsList.get(viewsList.size() -1 ).findViewById(R.id.textView);
        text.setText(getString(R.string.game_card_skip));
        GradientDrawable drawable = (GradientDrawable)text.getBackground().mutate();
        drawable.setColor(ResourcesCompat.getColor(getResources(), R.color.gamePass, null));

        trackingHelper.trackCuePlayed(mPlayingDeck, mCurrent, "pass");

        new Handler().postDelayed(() -> popCard(), kTimeTillNextCard);
    }

    /**
     * Hides R.id.lapin, adds the countdown badge and stops phone-up checks before the first tick
     * is scheduled.
     */
    public void didPutPhoneUp() {

        findViewById(R.id.lapin).setVisibility(View.GONE);
        setupCountdown();
        mRegisterForPhoneUp = false;
        startCountdown();
    }

    /**
     * Slides the ready card over the instruction card and schedules the first tick one second
     * later.
     */
    @SuppressLint("HandlerLeak")
    public void startCountdown() {
        showCard(getString(R.string.game_instruction_ready));
        SoundManager.playTimerSound(this);

        handler = new Handler();
        final GameActivity self = this;
        callback = new Runnable() {
            public void run() {
                callback = null;
                self.updateCountdown();
            }
        };
        handler.postDelayed(callback, 1000);
        tStart = System.currentTimeMillis();
        setCountdownLabel("3");
    }

    /**
     * Each tick takes a second off count. Before play, labels go 3, 2, 1, and at 0 count is
     * reloaded with the game duration and play starts. During play, reaching 0 ends the game with
     * no further tick. Once quitting is set, the chain stops.
     */
    public void updateCountdown() {
        if (quitting) {
            return;
        }

        count--;
        if (!playing && count == 0) {
            SharedPrefs sharedPrefs = new SharedPrefs(this);
            count = sharedPrefs.gameDuration();

            startGame();
        } else if (playing && count == 0) {
            completeGame(false);
            return;
        }

        handler = new Handler();
        final GameActivity self = this;
        callback = new Runnable() {
            public void run() {
                callback = null;
                self.updateCountdown();
            }
        };
        handler.postDelayed(callback, 1000);
        tStart = System.currentTimeMillis();
        setCountdownLabel(String.valueOf(count));

        if (playing && count == kHurryTime) {
            mMediaPlayer = SoundManager.playQuickSound(this);
        }

        if (playing && count <= kHurryTime) {
            setHurryCountdown();
        }
    }

    /**
     * afterFreeDeckCompletion is true when popCard finds the deck empty and false when the timer
     * reaches zero. Clearing playing first makes any later tilt do nothing.
     */
    private void completeGame(boolean afterFreeDeckCompletion) {
        playing = false;
        if (recording) {
            try {
                recorder.stop();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
                File outputFile = fileStorageManager.getCachedVideo(this);
                if (outputFile.exists()) {
                    outputFile.delete();
                }

            }
            recording = false;
        }


        SoundManager.playReviewSounds(this);
        // The empty-deck path resets the deck, opens the subscription screen with
        // "is_after_free_game" and finishes this activity. The timer path instead hands off to the
        // review flow.
        if (afterFreeDeckCompletion) {
            resetLimitedFreeDeck();

            Intent i = new Intent(this, SubscriptionFullActivity.class);
            i.putExtra("is_after_free_game", true);
            startActivity(i);

            PermissionUtils.requestPushPermission(GameActivity.this);

            finish();
        } else {
            InAppReviewManager.INSTANCE.newGameCompleted(this);

            NavigationUtils.showReview(this, mPlayingDeck);

            PermissionUtils.requestPushPermission(GameActivity.this);
        }
    }

    /**
     * recorder is non-null only if prepareRecorder succeeded. popCard puts up the first deck card
     * over the ready card.
     */
    private void startGame() {
        SoundManager.playStartSound(this);
        playing = true;
        if (recorder != null) {
            recording = true;
            try {
                recorder.start();
            }catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

        }
        mRegisterForPhoneTurns = true;
        popCard();
    }

    /**
     * Inflates a full-screen card and adds it on top. From the second card on, it slides in from
     * below and only then becomes swipeable. Meanwhile the previous card fades out and is removed,
     * and enabled is set again after kTimeTillNextCardIsPlayable ms.
     */
    public void showCard(String title) {
        RelativeLayout layout = findViewById(R.id.layout);
        final View v = getLayoutInflater().inflate(R.layout.card_view, null);
        RelativeLayout.LayoutParams params = new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        v.setLayoutParams(params);
        ((TextView) v.findViewById(R.id.textView)).setText(title);
        viewsList.add(v);
        layout.addView(v);

        if (viewsList.size() == 1) {
            return;
        }

        final View lastView = viewsList.get(viewsList.size() - 2);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int screenHeight = size.y;
        final int screenWidth = size.x;
        final GameActivity wthis = this;
        v.setTranslationY(screenHeight);
        v.animate().translationY(0).setDuration(kCardAppearanceDuration).withEndAction(new Runnable() {
            @Override
            public void run() {

                // swiping the card to the right past the threshold quits the game
                v.setOnTouchListener(new View.OnTouchListener() {
                    float initialPositionX;

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            // Stores the finger position minus the card's current offset, so a
                            // card grabbed while displaced does not jump. A finger at 300 on a
                            // card shifted 50 gives 250, and moving to 400 shifts the card to 150.
                            this.initialPositionX = motionEvent.getX() - v.getTranslationX();
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            v.setTranslationX(motionEvent.getX() - initialPositionX);
                            SimpleDraweeView cross = findViewById(R.id.cross);
                            // The cross fades in with the drag; with a 216-px threshold, a 108-px
                            // drag gives alpha 0.5, capped at 1 past the threshold.
                            cross.setAlpha(Math.min(1.f, (motionEvent.getX() - initialPositionX) / (screenWidth * kPanGestureQuitThresholdWidthPercent)));
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                            if ((motionEvent.getX() - this.initialPositionX) > screenWidth * kPanGestureQuitThresholdWidthPercent) {
                                v.animate().translationX(screenWidth).setDuration(kCardSlideAnimationDuration).withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        wthis.quitGame();
                                    }
                                }).start();
                            } else {
                                SimpleDraweeView cross = findViewById(R.id.cross);
                                cross.setAlpha(0.f);
                                v.animate().translationX(0).setDuration(kCardSlideAnimationDuration).start();
                            }

                        }
                        return true;
                    }
                });
            }
        }).start();

        lastView.animate().alpha(0.f).setDuration(kCardAppearanceDuration).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Removal waits for the fade, so for up to kCardAppearanceDuration ms both cards
                // are in viewsList, with the new one still last.
                viewsList.remove(lastView);
                layout.removeView(lastView);
            }
        }).start();

        Runnable makePlayable = new Runnable() {
            @Override
            public void run() {
                enabled = true;
            }
        };
        new Handler().postDelayed(makePlayable, kTimeTillNextCardIsPlayable);
    }


    /**
     * Setting quitting makes the next tick do nothing. Any recording is stopped by onPause as the
     * activity finishes.
     */
    public void quitGame() {
        quitting = true;
        
        if (mMediaPlayer != null)
        {
            try
            {
                mMediaPlayer.stop();
            }catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        trackingHelper.trackDeckQuit(mPlayingDeck);
        finish();
    }

    private void savePlayedDate() {
        RealmHelper.Companion.updateDeckLastPlayedDate(mPlayingDeck.getDeck().id, new Date());
    }

    private void resetLimitedFreeDeck() {
        RealmHelper.Companion.resetDeckPlayed(mPlayingDeck.getDeck().id);
    }

    @Override
    protected void onDestroy() {
        // Undoes the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * A null card means the deck is empty and ends the game; otherwise mCurrent is kept for the
     * tracking calls made when the card is scored.
     */
    private void popCard()
    {
        PlayCard card = mPlayingDeck.popCard();
        if (card == null) {
            completeGame(true);
        } else {
            mCurrent = card;
            showCard(card.name);
        }
    }
}
