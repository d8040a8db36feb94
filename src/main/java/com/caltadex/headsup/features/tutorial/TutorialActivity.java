/*
 * Runs the fullscreen onboarding tutorial as a paged view with bullet indicators, records that the
 * tutorial has been seen as soon as it is created, and leaves by playing a sound, optionally
 * opening Home, then finishing. The current locale decides through the free deck repository
 * whether the adapter includes the free game pages and whether closing can launch a game. A page
 * listener keeps the last scrolled page index, which both the indicator toggle and the close
 * button read.
 */
package com.caltadex.headsup.features.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.caltadex.headsup.BaseActivity;
import com.caltadex.headsup.NavigationUtils;
import com.caltadex.headsup.R;
import com.caltadex.headsup.data.local.SharedPrefs;
import com.caltadex.headsup.data.models.Deck;
import com.caltadex.headsup.data.repository.FreeDeckRepository;
import com.caltadex.headsup.features.game.GameActivity;
import com.caltadex.headsup.utils.LocaleHelper;
import com.caltadex.headsup.utils.RealmHelper;
import com.caltadex.headsup.utils.SoundManager;
import com.robohorse.pagerbullet.PagerBullet;

public class TutorialActivity extends BaseActivity implements TutorialStartFreeGameFragment.TutorialStartFreeGameListener {

    /**
     * Boolean intent extra read on close; when absent it counts as false and Home is not opened.
     */
    public static final String SHOULD_START_HOME_ON_CLOSE = "should_start_home_on_close";
    /**
     * Set once in onCreate from the locale and then shared by the adapter and the close button.
     */
    private boolean shouldUseFreeDeckFeature;
    /**
     * Page index reported by the latest scroll callback; it starts at 0 so a close before any
     * swipe never starts a game.
     */
    private int lastScrollPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the Activity to fullscreen mode
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tutorial);

        // Decide from the current locale whether the limited free deck feature is used
        String currentLanguage = LocaleHelper.INSTANCE.getCurrentLocale(this);

        FreeDeckRepository freeDeckRepository = new FreeDeckRepository(currentLanguage);
        // Must be known before the adapter is built, because the adapter takes it to choose its
        // pages.
        this.shouldUseFreeDeckFeature = freeDeckRepository.shouldUseFreeDeckFeature();

        final PagerBullet viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new TutorialAdapter(getSupportFragmentManager(), shouldUseFreeDeckFeature));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

                // Acts only once scrolling settles, when the stored index is the page now shown;
                // index 4 hides the bullets, index 3 shows them again, and other pages leave them
                // as they were.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (lastScrollPosition == 4) {
                        viewPager.setIndicatorVisibility(false);
                    } else if (lastScrollPosition == 3) {
                        viewPager.setIndicatorVisibility(true);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
                // While a swipe from page 3 to page 4 is under way this reports 3, and it reports
                // 4 only once the page has settled.
                lastScrollPosition = position;
            }

            @Override
            public void onPageSelected(int position){
            }
        });

        findViewById(R.id.onboardingClose).setOnClickListener(view -> {
            closeOnboarding();
            // Closing on page index 4 also starts the free game, but only when the free deck
            // feature is on.
            if (lastScrollPosition == 4 && shouldUseFreeDeckFeature) {
                startFreeGame();
            }
        });

        // The seen flag is saved on every creation, even if the user leaves at once.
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
        // When the extra is set, Home is started before finish(), and any game started afterwards
        // opens on top of it.
        if (getIntent().getBooleanExtra(SHOULD_START_HOME_ON_CLOSE, false)) {
            NavigationUtils.Companion.showHome(this, false);
        }
        finish();
    }

    /**
     * Start a free Heads Up game with the limited free deck
     */
    private void startFreeGame(){
        // Looks up the limited free deck by its fixed id and hands its playingDeck value to the
        // game under the "playingDeck" key.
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
        // finish() only marks the activity to end, so the game can still be started from here
        // after closing.
        closeOnboarding();
        startFreeGame();
    }
}
