/*
 * Plays short raw audio resources by creating a new MediaPlayer for each sound and keeping it in a
 * shared static list until it finishes. On completion a player is released and removed from the
 * list, while stopAllSounds stops and releases every player still listed. Some methods pick a
 * random clip from an array, and two of them schedule a follow-up sound on a Handler after a
 * delay.
 */
package com.caltadex.headsup.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.caltadex.headsup.R;

import java.util.ArrayList;
import java.util.Random;

public class SoundManager {

    /**
     * Delay in milliseconds before the follow-up clip in playReviewSounds.
     */
    static long kReviewWaitTimeInterval = 1000;

    static int [] openSounds = {
            R.raw.cartoon_pop_v,
            R.raw.cartoon_pop_vv,
            R.raw.cartoon_pop_vvv,
            R.raw.cartoon_pop_vvvv,
            R.raw.cartoon_pop_vvvvv
    };

    static int [] letsgoSounds = {
            R.raw.cartoon_voice_letsgo_v,
            R.raw.cartoon_voice_letsgo_vv
    };

    private static ArrayList<MediaPlayer> players = new ArrayList<>();

    /**
     * Returns the started player, or null if MediaPlayer.create returns null or anything throws.
     * Players are built from the application context rather than the caller's context.
     */
    private static MediaPlayer playSound(Context context, int sound) {

        if (players == null) {
            players = new ArrayList<>();
        }

        try {
            MediaPlayer mediaPlayer = MediaPlayer.create(context.getApplicationContext(), sound);
            if (mediaPlayer == null) return null;
            players.add(mediaPlayer);

            mediaPlayer.setOnCompletionListener(mp -> {
                // Removing the released player from the list keeps stopAllSounds from calling stop
                // on it later.
                mp.release();
                if (players != null && !players.isEmpty()) {
                    players.remove(mp);
                }
            });

            mediaPlayer.start();

            return mediaPlayer;
        } catch (Exception exception) {
            return null;
        }
    }

    public static void playRandomOpenSound(Context context) {

        Random rand = new Random();

        // With five clips, nextInt returns 0 to 4, so each clip is equally likely.
        int randomIndex = rand.nextInt(openSounds.length);
        int soundToPlay = openSounds[randomIndex];
        playSound(context, soundToPlay);
    }

    public static void playCloseSound(Context context) {
        playSound(context, R.raw.book_close);
    }

    public static void playTimerSound(Context context) {
        playSound(context, R.raw.game_timer_clock_sound);
    }

    public static void playStartSound(Context context) {
        playSound(context, R.raw.cartoon_trumpet_victory);
    }

    public static void letsgo(Context context) {
        Random rand = new Random();

        int randomIndex = rand.nextInt(letsgoSounds.length);
        int soundToPlay = letsgoSounds[randomIndex];
        playSound(context, soundToPlay);
    }

    public static void playSuccessSound(Context context) {
        playSound(context, R.raw.cartoon_correct_answer_pass);
    }

    public static void playPassSound(Context context) {
        playSound(context, R.raw.cartoon_pop_vvvvvv);
    }

    public static void helperPlayReviewSounds(Context context) {
        playSound(context, R.raw.cartoon_effect_good_job);
    }

    /**
     * The two clips start together, and the third follows kReviewWaitTimeInterval, 1000 ms, later.
     */
    public static void playReviewSounds(Context context) {
        playSound(context, R.raw.happy_cartoon_game_ending);
        playSound(context, R.raw.cartoon_pitched_applause_group_full);

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread; otherwise the constructor throws.
        Handler handler = new Handler();
        handler.postDelayed(() -> helperPlayReviewSounds(context), kReviewWaitTimeInterval);
    }

    public static MediaPlayer playQuickSound(Context context) {
        return playSound(context, R.raw.heart_clock);
    }

    public static void playWelcomeSound(Context context) {
        playSound(context, R.raw.cartoon_singing_hello_pitched_full);

        Handler handler = new Handler();
        // The fanfare starts 600 ms after the greeting begins and overlaps it if the greeting runs
        // longer.
        handler.postDelayed(() -> playSound(context, R.raw.cartoon_fanfare), 600);
    }


    /**
     * The loop only stops and releases each player. Clearing comes after it, because removing
     * items inside a for-each over the same list would throw ConcurrentModificationException.
     */
    public static void stopAllSounds() {
        if (players != null && !players.isEmpty()) {
            for (MediaPlayer mediaPlayer : players) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            players.clear();
        }
    }
}
