/*
 * Board-game settings screen shown full screen with no title bar, sliding in over a still
 * background. setupViews maps each row to an action. The actions open the rules or board PDFs, the
 * terms page in a web view, an email chooser, the TikTok screen, the mobile game home, or the
 * gift-code input dialog. When a gift code is accepted, onGiftCodeAdded shows a success dialog.
 * Both the close button and Back leave with the exit animation.
 */
package com.caltadex.headsup.features.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.caltadex.headsup.BaseActivity;
import com.caltadex.headsup.NavigationUtils;
import com.caltadex.headsup.R;
import com.caltadex.headsup.features.gitfcode.input.GiftCodeInputDialogFragment;
import com.caltadex.headsup.features.gitfcode.success.GiftCodeSuccessDialogFragment;
import com.caltadex.headsup.features.webview.WebViewActivity;
import com.caltadex.headsup.utils.PdfHelper;
import com.caltadex.headsup.utils.SoundManager;

public class SettingsBoardGameActivity extends BaseActivity implements GiftCodeInputDialogFragment.OnGiftCodeSuccessListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only takes effect before setContentView, so the window flags and
        // features are set ahead of it.
        super.onCreate(savedInstanceState);

        // Fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_board_game_settings);

        // Called after setContentView so the entry transition uses the settings slide-in
        // animation.
        overridePendingTransition(R.anim.settings_enter_animation, R.anim.settings_still_animation);

        SoundManager.playRandomOpenSound(this);

        setupViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back plays the same exit animation as the close button.
        overridePendingTransition(R.anim.settings_still_animation, R.anim.settings_exit_animation);
    }

    private void setupViews() {
        findViewById(R.id.settingsCloseButton).setOnClickListener(view -> close());
        findViewById(R.id.settingsRulesButton).setOnClickListener(view -> openRules());
        // The dialog reports a successful code back through onGiftCodeAdded, since this activity
        // implements its listener.
        findViewById(R.id.settingsAccount).setOnClickListener(view -> new GiftCodeInputDialogFragment()
                .show(getSupportFragmentManager(), "INPUT_GIFT_CODE"));
        findViewById(R.id.settingsContactUs).setOnClickListener(view -> contactUs());
        findViewById(R.id.settingsCGU).setOnClickListener(view -> openCGU());
        findViewById(R.id.settingsPrint).setOnClickListener(view -> openBoard());
        findViewById(R.id.settingsDiscoverMobileGame).setOnClickListener(view -> showMobileGame());
        findViewById(R.id.settingsTikTok).setOnClickListener(view -> startActivity(new Intent(this, SettingsTikTokActivity.class)));
    }

    public void contactUs() {
        // ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "contact@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_email_subject));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.contact_send_email)));
    }

    private void openCGU() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, getString(R.string.tos));
        startActivity(intent);
    }

    private void openRules() {
        PdfHelper.INSTANCE.openPdf(this, getString(R.string.board_game_rules));
    }

    private void openBoard() {
        PdfHelper.INSTANCE.openPdf(this, getString(R.string.board_game_board));
    }

    private void showMobileGame() {
        // Finishing after opening home keeps this settings screen off the back stack.
        NavigationUtils.Companion.showHome(this, true);
        finish();
    }

    private void close() {
        SoundManager.playCloseSound(this);
        finish();
        // Must follow finish() so the exit animation replaces the default close transition.
        overridePendingTransition(R.anim.settings_still_animation, R.anim.settings_exit_animation);
    }

    @Override
    public void onGiftCodeAdded(String productId) {
        GiftCodeSuccessDialogFragment.Companion.newInstance(productId).show(getSupportFragmentManager(), "SUCCESS_GIFT_CODE");
    }
}
