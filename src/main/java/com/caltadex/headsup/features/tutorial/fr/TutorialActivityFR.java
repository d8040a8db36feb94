/*
 * Runs the French tutorial as a fullscreen paged view with bullet indicators and marks the
 * tutorial as seen on creation. Unlike the main tutorial it has no locale check or page tracking.
 * The skip button and the start button of TutorialFragmentFR2 only close it, while the free game
 * callback closes it and then launches the limited free deck.
 */
package com.caltadex.headsup.features.tutorial.fr;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.caltadex.headsup.BaseActivity;
import com.caltadex.headsup.NavigationUtils;
import com.caltadex.headsup.R;
import com.caltadex.headsup.data.local.SharedPrefs;
import com.caltadex.headsup.data.models.Deck;
import com.caltadex.headsup.features.game.GameActivity;
import com.caltadex.headsup.features.tutorial.TutorialStartFreeGameFragment;
import com.caltadex.headsup.utils.RealmHelper;
import com.caltadex.headsup.utils.SoundManager;
import com.robohorse.pagerbullet.PagerBullet;

public class TutorialActivityFR extends BaseActivity implements TutorialStartFreeGameFragment.TutorialStartFreeGameListener, TutorialFragmentFR2.OnTutorialStartButtonClickListener {

    /**
     * Its value differs from the main tutorial's extra, so callers must set this constant for Home
     * to open on close.
     */
    public static final String SHOULD_START_HOME_ON_CLOSE = "should_start_home_fr_on_close";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the Activity to fullscreen mode
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tutorial_fr);

        PagerBullet pagerBullet = findViewById(R.id.viewpager);
        // The adapter gets no free deck flag, so the French pages are the same in every case.
        pagerBullet.setAdapter(new TutorialAdapterFR(getSupportFragmentManager()));

        // Skipping always just closes and never starts a game, whatever page is shown.
        findViewById(R.id.tutorialSkip).setOnClickListener(view -> closeOnboarding());

        // The seen flag is stored at creation, before the user reaches any page.
        saveTutorialDisplayed();

    }

    private void saveTutorialDisplayed() {
        SharedPrefs sharedPrefs = new SharedPrefs(this);
        sharedPrefs.saveMobileTutorialSeen();
    }

    /**
     * Close the tutorial, showing Home first if requested by the intent.
     */
    private void closeOnboarding() {
        // Play the sound effect when tapping a button
        SoundManager.playCloseSound(this);
        // A missing extra reads as false, and then the activity only finishes.
        if (getIntent().getBooleanExtra(SHOULD_START_HOME_ON_CLOSE, false)) {
            NavigationUtils.Companion.showHome(this, false);
        }
        finish();
    }

    /**
     * Start a free Heads Up game with the limited free deck
     */
    private void startFreeGame(){
        // Uses the same limited free deck id as the main tutorial and passes its playingDeck value
        // under "playingDeck".
        Deck deck = RealmHelper.Companion.getDeck(Deck.kLimitedFreeDeckId);
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("playingDeck", deck.playingDeck());
        startActivity(intent);
    }

    /**
     * Callback from tutorialStartFreeGameFragment
     */
    @Override
    public void onTutorialStartClicked() {
        // Closing comes first so that Home, if requested, starts before the game does.
        closeOnboarding();
        startFreeGame();
    }

    /**
     * Callback from the start button of TutorialFragmentFR2
     */
    @Override
    public void onStartButtonClick() {
        // Unlike onTutorialStartClicked, this start button closes the tutorial without launching a
        // game.
        closeOnboarding();
    }
}
