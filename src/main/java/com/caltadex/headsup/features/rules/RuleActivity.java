/*
 * Shows a deck's rules image sized to the screen, with a back button and a play button laid over
 * the bottom of the image. onCreate runs the setup steps in a fixed order. getDeck loads mDeck
 * from the "deck_id" extra. setupLayout computes imageWidth and imageHeight, which setupImage then
 * uses to size the decode. setupPlayButton either starts the game straight away or opens the
 * subscription screen; a successful subscription comes back through onActivityResult and starts
 * the game.
 */
package com.caltadex.headsup.features.rules;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.caltadex.headsup.BaseActivity;
import com.caltadex.headsup.NavigationUtils;
import com.caltadex.headsup.R;
import com.caltadex.headsup.data.local.SharedPrefs;
import com.caltadex.headsup.data.models.Deck;
import com.caltadex.headsup.data.repository.FreeDeckRepository;
import com.caltadex.headsup.features.game.GameActivity;
import com.caltadex.headsup.utils.LocaleHelper;
import com.caltadex.headsup.utils.PermissionUtils;
import com.caltadex.headsup.utils.RealmHelper;
import com.caltadex.headsup.utils.SoundManager;

public class RuleActivity extends BaseActivity {

    /**
     * Gap in pixels kept between the rules image and each screen edge, so the usable area is the
     * screen size minus 60 on each axis.
     */
    public static int kImageViewMargin = 30;
    private static final int SUBSCRIBE_REQUEST_CODE = 159;

    Deck mDeck;

    /**
     * Written by setupLayout and read by setupImage as the decode size, so setupLayout must run
     * first.
     */
    int imageWidth;
    int imageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rule);

        SoundManager.playRandomOpenSound(this);

        // getDeck must come before setupImage and setupPlayButton, since both read mDeck.
        getDeck();
        setupLayout();
        setupImage();
        setupBackButton();
        setupPlayButton();
    }

    private void getDeck() {
        // The id is -1 when the launching intent carries no "deck_id" extra.
        int deckId = getIntent().getIntExtra("deck_id", -1);
        mDeck = RealmHelper.Companion.getDeck(deckId);
    }


    private void setupLayout() {

        Button backButton = findViewById(R.id.backButton);
        Button buyButton = findViewById(R.id.buyButton);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        SimpleDraweeView imageView = findViewById(R.id.imageView);

        float kRatioButton = 0.12f;
        double kRatioRuleImage = 0.5450268817204301;

        // Button height is 12% of the screen height less 30; for example a 1920 px tall screen
        // gives round(1890 × 0.12) = 227.
        int buttonHeight = Math.round((float) (height - 30) * kRatioButton);

        // Set image size
        // The more restrictive between width and ruleRatio
        if ((float) (width - kImageViewMargin * 2) / (float) (height - kImageViewMargin * 2) < kRatioRuleImage) {
            // The area is relatively narrower than the image ratio, so width is the limit; for
            // example 720×1600 gives 660/1540 ≈ 0.43 < 0.545, so the width is 660 and the height
            // is round(660 / 0.545…) = 1211.
            imageWidth = width - kImageViewMargin * 2;
            imageHeight = (int) Math.round((double) imageWidth / kRatioRuleImage);
        } else {
            // Height is the limit here; for example 1080×1920 gives 1020/1860 ≈ 0.548, so the
            // height is 1860 and the width is round(1860 × 0.545…) = 1014.
            imageHeight = height - kImageViewMargin * 2;
            imageWidth = (int) Math.round((double) imageHeight * kRatioRuleImage);
        }

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageView.setLayoutParams(imageLayoutParams);

        // Set back button
        int buttonWidth = imageWidth / 2;
        // The back button takes half the image width and sits on the image's bottom-left corner,
        // so it scales with the image instead of the screen.
        RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        backButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
        backButtonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.imageView);
        backButton.setPadding(10, 0, 10, 0);
        backButton.setLayoutParams(backButtonLayoutParams);

        //Center white space
        int whiteSpace = 35;
        // 35 / 2 is integer division, so the buy button is 17 px narrower than the back button
        // (507 becomes 490 for a 1014 px image). It is placed right of buySpace and aligned to the
        // image bottom.
        RelativeLayout.LayoutParams buyButtonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth - whiteSpace / 2, buttonHeight);
        buyButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
        buyButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.buySpace);
        buyButton.setLayoutParams(buyButtonLayoutParams);
    }

    private void setupImage() {
        SimpleDraweeView imageView = findViewById(R.id.imageView);


        try {
            // Set image
            int deckImage = R.drawable.class.getField(mDeck.androidNameOfRules()).getInt(null);
            // The resize options make the bitmap decode at the on-screen size computed by
            // setupLayout rather than at full resolution.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithResourceId(deckImage)
                    .setResizeOptions(new ResizeOptions(imageWidth, imageHeight))
                    .build();
            imageView.setImageRequest(imageRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void setupBackButton() {
        Button backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> {
            SoundManager.playCloseSound(this);
            finish();
        });
    }

    private void setupPlayButton() {
        Button buyButton = findViewById(R.id.buyButton);

        boolean shouldUseFreeDeckFeature = new FreeDeckRepository(LocaleHelper.INSTANCE.getCurrentLocale(this))
                .shouldUseFreeDeckFeature();
        // Play is allowed directly when the deck is free and the free-deck feature is off, or when
        // the deck was bought. This is decided once at creation, so a purchase made later reaches
        // the game only through onActivityResult.
        if ((mDeck.free && !shouldUseFreeDeckFeature) || mDeck.bought) {
            buyButton.setOnClickListener(view -> startGame());
        } else {
            buyButton.setOnClickListener(view -> NavigationUtils.showSubscriptionFullForResult(this, SUBSCRIBE_REQUEST_CODE));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the subscription screen started with this request code
        // launches the game; a cancel leaves the user on the rules.
        if (requestCode == SUBSCRIBE_REQUEST_CODE && resultCode == RESULT_OK) {
            startGame();
        }
    }

    void startGame() {
        // Zero games played counts as the first game. The video-permission screen is shown only
        // then, and only if both camera and audio permissions can still be updated.
        boolean isFirstGame = new SharedPrefs(this).nbGamesPlayed() == 0;
        Intent intent;
        if (isFirstGame && PermissionUtils.canUserUpdateVideoPermission(this)
                && PermissionUtils.canUserUpdateAudioPermission(this)) {
            intent = new Intent(this, VideoAuthActivity.class);
        } else {
            intent = new Intent(this, GameActivity.class);
        }
        // Both target activities receive the same "playingDeck" extra.
        intent.putExtra("playingDeck", mDeck.playingDeck());
        startActivity(intent);
    }

}
