/*
 * Shows the rules image for creating a custom deck, laid out exactly like the deck rules screen
 * but with the play button relabelled. onCreate sizes the views, loads the fixed drawable, and
 * wires two buttons. The create button checks the unlock status at click time: it goes to deck
 * creation when everything is unlocked, otherwise to the subscription screen. A successful
 * subscription result leads to deck creation through onActivityResult.
 */
package com.caltadex.headsup.features.rules;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.caltadex.headsup.BaseActivity;
import com.caltadex.headsup.NavigationUtils;
import com.caltadex.headsup.R;
import com.caltadex.headsup.features.custom_deck.create.CreateCustomDeckActivity;
import com.caltadex.headsup.utils.SoundManager;
import com.caltadex.headsup.utils.billing.BillingManager;

public class RuleCreateDeckActivity extends BaseActivity {

    /**
     * Request code that ties the subscription screen's result back to onActivityResult.
     */
    private static final int SUBSCRIBE_REQUEST_CODE = 159;

    /**
     * Margin in pixels on each side of the rules image; 30 removes 60 px from each screen
     * dimension.
     */
    public static int kImageViewMargin = 30;

    /**
     * Computed in setupLayout and reused by setupImage as the decode size, so setupLayout must run
     * before setupImage.
     */
    int imageWidth;
    int imageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rule);

        SoundManager.playRandomOpenSound(this);

        setupLayout();
        setupImage();
        setupBackButton();
        setupPlayButton();
    }


    private void setupLayout() {

        Button backButton = findViewById(R.id.backButton);
        Button buyButton = findViewById(R.id.buyButton);
        TextView buyText = findViewById(R.id.buyTextView);
        // The shared activity_rule layout is reused, so only the button text is changed to the
        // create-deck label.
        buyText.setText(R.string.create_deck_rule_button);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        SimpleDraweeView imageView = findViewById(R.id.imageView);

        float kRatioButton = 0.12f;
        double kRatioRuleImage = 0.5450268817204301;

        // For example, a 1920 px tall screen gives round((1920 − 30) × 0.12) = 227 px.
        int buttonHeight = Math.round((float) (height - 30) * kRatioButton);

        // Set image size
        // The more restrictive between width and ruleRatio
        if ((float) (width - kImageViewMargin * 2) / (float) (height - kImageViewMargin * 2) < kRatioRuleImage) {
            // The usable width-to-height ratio is below the image ratio, so width limits; for
            // example 720×1600 gives a 660 × 1211 image.
            imageWidth = width - kImageViewMargin * 2;
            imageHeight = (int) Math.round((double) imageWidth / kRatioRuleImage);
        } else {
            // Height limits; for example 1080×1920 gives 1860 high and round(1860 × 0.545…) = 1014
            // wide.
            imageHeight = height - kImageViewMargin * 2;
            imageWidth = (int) Math.round((double) imageHeight * kRatioRuleImage);
        }

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageView.setLayoutParams(imageLayoutParams);

        // Set back button
        int buttonWidth = imageWidth / 2;
        // Half the image width, pinned to the image's bottom-left corner.
        RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        backButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
        backButtonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.imageView);
        backButton.setPadding(10, 0, 10, 0);
        backButton.setLayoutParams(backButtonLayoutParams);

        //Center white space
        int whiteSpace = 35;
        // Integer division makes this 17 px less than the back button width; it sits right of
        // buySpace at the image bottom.
        RelativeLayout.LayoutParams buyButtonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth - whiteSpace / 2, buttonHeight);
        buyButtonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
        buyButtonLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.buySpace);
        buyButton.setLayoutParams(buyButtonLayoutParams);
    }

    private void setupImage() {
        SimpleDraweeView imageView = findViewById(R.id.imageView);

        // Set image
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithResourceId(R.drawable.rule_create_your_deck)
                .setResizeOptions(new ResizeOptions(imageWidth, imageHeight))
                .build();
        imageView.setImageRequest(imageRequest);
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

        // Unlock status is read on every click rather than once at creation, so an unlock that
        // happens while this screen is open is picked up.
        buyButton.setOnClickListener(view -> {
            boolean canUserCreateDeck = BillingManager.Companion.getInstance().hasUnlockedAllContent();
            if (canUserCreateDeck) {
                startCreateDeck();
            } else {
                NavigationUtils.showSubscriptionFullForResult(this, SUBSCRIBE_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request code proceeds; any other result leaves the rules
        // shown.
        if (requestCode == SUBSCRIBE_REQUEST_CODE && resultCode == RESULT_OK) {
            startCreateDeck();
        }
    }

    void startCreateDeck() {
        Intent intent = new Intent(this, CreateCustomDeckActivity.class);
        startActivity(intent);
        // Finishing removes the rules screen, so Back from deck creation does not return here.
        finish();
    }


}
