/*
 * Application class that sets up the app's libraries once per process, before any activity starts.
 * In onCreate it configures the Fresco image pipeline, sets the Realm default configuration, and
 * creates the billing manager with a deck repository. It then starts Firebase and AppsFlyer, with
 * purchase tracking and deep-link routing, and registers a high-importance notification channel.
 * Like the activities, it wraps its base context so resources follow the app-selected language.
 */
package com.caltadex.headsup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.api.PurchaseClient;
import com.appsflyer.api.Store;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.firebase.FirebaseApp;
import com.caltadex.headsup.data.repository.DeckDatabaseRepository;
import com.caltadex.headsup.features.subscription.full.SubscriptionFullActivity;
import com.caltadex.headsup.utils.RealmHelper;
import com.caltadex.headsup.utils.billing.BillingManager;

public class OleMains extends MultiDexApplication {

    /**
     * Kept in a field so the purchase observer started in initAppsFlyer stays referenced for the
     * life of the application.
     */
    private PurchaseClient purchaseClient;

    @Override
    public void onCreate() {
        super.onCreate();

        initFresco();

        RealmHelper.Companion.setDefaultConfiguration(this);

        // Runs here once per process, so the billing manager and its repository are given the
        // application context rather than an activity.
        BillingManager.Companion.initInstance(this, new DeckDatabaseRepository(this));

        FirebaseApp.initializeApp(this);
        initAppsFlyer();
        createNotificationChannel();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ContextCompat.getContextForLanguage(context));
    }


    /**
     * Only delegates to the superclass; no extra configuration handling is done here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.default_notification_channel_name);
            String description = getString(R.string.default_notification_channel_description);
            // IMPORTANCE_HIGH lets notifications on this channel make sound and appear as heads-up
            // notifications.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = createChannel(getString(R.string.default_notification_channel_id), name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    private void initFresco() {
        // Buffer memory chunks and the Java transcoder, with native code disabled, keep the
        // pipeline off Fresco's native libraries.
        Fresco.initialize(this,
                ImagePipelineConfig.newBuilder(this)
                        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                        .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                        .experiment().setNativeCodeDisabled(true)
                        .build());
    }

    private void initAppsFlyer() {
        // Any failure during AppsFlyer or purchase-client setup is swallowed, so startup goes on
        // without attribution.
        try {
            // No conversion listener is passed (null); start begins the SDK session reporting.
            AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_key), null, this).start(this);

            this.purchaseClient = new PurchaseClient.Builder(this, Store.GOOGLE)
                    .logSubscriptions(true)
                    .autoLogInApps(true)
                    .build();

            // From here on, Google Play subscriptions and in-app purchases are logged
            // automatically, as the builder options request.
            this.purchaseClient.startObservingTransactions();

            // Only a deep-link value exactly equal to "subscribe" opens SubscriptionFullActivity;
            // any other value, or null, does nothing.
            AppsFlyerLib.getInstance().subscribeForDeepLink(result -> {
                try {
                    String deepLink = result.getDeepLink().getDeepLinkValue();

                    if (deepLink != null && deepLink.equals("subscribe")) {
                        final Intent intent = new Intent(this, SubscriptionFullActivity.class);
                        // NEW_TASK is required because the activity is started from the
                        // application context, not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) { /* no-op */ }
            });
        } catch (Exception e) { /* no-op */ }

    }

}
