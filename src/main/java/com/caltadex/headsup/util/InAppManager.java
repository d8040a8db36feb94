/*
 * Keeps the app's record of bought decks, deck bundles and subscriptions in Realm in step with the
 * Play in-app billing service, which it reaches over a bound AIDL connection. The caller binds the
 * service with the connection from serviceConnection(). On connect, the stub is stored,
 * subscription prices are fetched into Realm, and a local broadcast tells listeners that billing
 * is ready. A purchase starts with buy, which returns a PendingIntent for the caller to launch,
 * and ends in completeTransaction, which marks matching Realm rows as bought and logs analytics.
 * Restore reads owned items from the service and rewrites the same flags through the shared Realm
 * from Manager.main().
 */
package com.caltadex.headsup.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.android.vending.billing.IInAppBillingService;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltadex.headsup.R;
import com.caltadex.headsup.models.Deck;
import com.caltadex.headsup.models.DeckBundle;
import com.caltadex.headsup.models.Manager;
import com.caltadex.headsup.models.Subscription;
import com.caltadex.headsup.utils.AlreadyOwnedException;

import io.realm.Realm;
import io.realm.RealmResults;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, created lazily by getInstance; every billing call depends on mService
 * having been set by mServiceConn.
 */
public class InAppManager {

    /**
     * Action of the local broadcast sent once the billing service connects; receivers must
     * register through LocalBroadcastManager to get it.
     */
    public static final String BROADCAST_ACTION_IN_APP_CONNECTED = "com.caltadex.headsup.broadcast_action.IN_APP_CONNECTED";
    private static InAppManager instance;
    /**
     * Holds the Context from the first getInstance call and is used for every Realm lookup, toast,
     * dialog and billing call that follows.
     */
    private Context context;
    private String base64EncodedPublicKey = "";
    /**
     * Billing stub. It is null until onServiceConnected runs and null again after
     * onServiceDisconnected, so buy checks it and the restore paths catch the resulting exception.
     */
    IInAppBillingService mService;

    private InAppManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the first instance and ignore their argument, so the context passed first
     * is kept for the life of the process.
     */
    public static InAppManager getInstance(Context context) {
        if(InAppManager.instance == null) {
            InAppManager.instance = new InAppManager(context);
        }

        return InAppManager.instance;
    }

    /**
     * Unbinds only when a stub was received; an exception from unbinding, such as for a connection
     * that was never bound, is swallowed. mService itself is left as it is.
     */
    public void clear() {
        if(mService != null) {
            try {
                context.unbindService(serviceConnection());
            } catch (Exception e) {
                //ignore
            }
        }
    }

    public void broadcastInAppInitiated() {
        Intent intent = new Intent(BROADCAST_ACTION_IN_APP_CONNECTED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Per-language all-decks SKU; for example, with the app language set to "it", this is
     * com.caltadex.olemainsmj.all.it.
     */
    private String getAllDecksSKU(Context context) {
        return "com.caltadex.olemainsmj.all." + getLanguageIdentifier(context);
    }

    /**
     * Language-independent all-decks SKU. Since the Realm lookups use contains, it also matches
     * the language-specific SKUs as substrings.
     */
    private String getAllDecksSKUMulti() {
        return "com.caltadex.olemainsmj.all";
    }

    public ServiceConnection serviceConnection() {
        return mServiceConn;
    }

    /**
     * Subscriptions are restored first because, when none is owned, restoreSubscriptions clears
     * every deck and bundle flag; the one-time restore that follows then sets back the items
     * actually owned.
     */
    public void restorePurchases() {
        restoreSubscriptions();

        restoreOneTimePurchasedItems();
    }

    /**
     * Returns null when billing is unavailable or the remote call fails. The caller must launch
     * the returned PendingIntent with request code 1001 for completeTransaction to handle the
     * result.
     */
    public PendingIntent buyOneTime(String productId) throws AlreadyOwnedException {
        return buy(productId, "inapp");
    }

    /**
     * The three subscribe methods differ only in the period part of the SKU; the language suffix
     * comes from the current app language.
     */
    public PendingIntent subscribeWeekly() throws AlreadyOwnedException {
        return subscribe(getWeeklySkU(context));
    }

    public PendingIntent subscribeMonthly() throws AlreadyOwnedException {
        return subscribe(getMonthlySkU(context));
    }

    public PendingIntent subscribeYearly() throws AlreadyOwnedException {
        return subscribe(getYearlySkU(context));
    }

    /**
     * Marks the local subscription row as active and unlocks every deck, without contacting the
     * billing service.
     */
    public Subscription enableSubscriptionWeekly() {
        return enableSubscription(getWeeklySkU(context));
    }

    public Subscription enableSubscriptionMonthly() {
        return enableSubscription(getMonthlySkU(context));
    }

    public Subscription enableSubscriptionYearly() {
        return enableSubscription(getYearlySkU(context));
    }

    /**
     * True when any stored Subscription is flagged subscribed, or when either all-decks bundle is
     * bought.
     */
    public boolean hasUnlockedAllContent() {
        Realm realm = Manager.main().getRealm(context);
        RealmResults<Subscription> subscriptions = realm.where(Subscription.class).findAll();
        boolean isSubscribed = false;
        for(Subscription subscription : subscriptions) {
            if(subscription.isSubscribed()) isSubscribed = true;
        }

        if(isSubscribed) return true;

        DeckBundle deckBundle = realm.where(DeckBundle.class).contains("productId", getAllDecksSKU(context)).findFirst();
        // Because this uses contains, a bundle bought as com.caltadex.olemainsmj.all.fr is still
        // found here even while the app runs in English.
        DeckBundle deckBundleMulti = realm.where(DeckBundle.class).contains("productId", getAllDecksSKUMulti()).findFirst();
        if((deckBundle != null && deckBundle.isBought() ) || (deckBundleMulti != null && deckBundleMulti.isBought())) return true;
        return false;
    }

    /**
     * Returns 1 as soon as any deck is bought and 0 otherwise, so the result is never above 1.
     */
    public int getNumberOfPurchasedDecks() {
        Realm realm = Manager.main().getRealm(context);
        RealmResults<Deck> decks = realm.where(Deck.class).findAll();
        for(Deck deck : decks) {
            if(deck.isBought()) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Same scan as getNumberOfPurchasedDecks, returned as a boolean; it stops at the first bought
     * deck.
     */
    public boolean hasPurchasedAtLeastOneDeck() {
        Realm realm = Manager.main().getRealm(context);
        RealmResults<Deck> decks = realm.where(Deck.class).findAll();
        for(Deck deck : decks) {
            if(deck.isBought()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tries the SKU both as a deck and as a bundle; an SKU matching neither changes nothing.
     */
    public void enableDeckOrBundle(String sku) {
        enableDeck(sku);
        enableDeckBundle(sku);
    }

    /**
     * Sets bought on the first Deck whose productId contains sku and returns it, or returns null
     * if none matches. The transaction is opened and committed even when nothing matches.
     */
    @Nullable
    public Deck enableDeck(String sku) {
        Realm realm = Manager.main().getRealm(context);
        realm.beginTransaction();

        Deck deck = realm.where(Deck.class).contains("productId", sku).findFirst();
        if(deck != null) {
            deck.setBought(true);
        }

        realm.commitTransaction();

        return deck;
    }

    /**
     * Marks the first matching bundle as bought, then unlocks its decks. The write is committed
     * before enableDecksInBundle runs because that method opens its own transaction, and Realm
     * does not allow nested transactions.
     */
    @Nullable
    public DeckBundle enableDeckBundle(String sku) {
        Realm realm = Manager.main().getRealm(context);
        DeckBundle deckBundle = realm.where(DeckBundle.class).contains("productId", sku).findFirst();
        if(deckBundle != null) {
            realm.beginTransaction();
            deckBundle.setBought(true);
            realm.commitTransaction();

            enableDecksInBundle(deckBundle);
        }

        return deckBundle;
    }

    /**
     * Any failure, including null data, a missing extra or unparsable JSON, returns null instead
     * of throwing. The JSON is parsed once and handed as text to SkuDetails, whose getSku gives
     * the result.
     */
    public String extractSkuFromPurchaseIntent(Intent data) {
        String purchaseData;
        JSONObject jo;
        try {
            purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            jo = new JSONObject(purchaseData);
            SkuDetails purchase = new SkuDetails(jo.toString());
            return purchase.getSku();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Handles the activity result of a purchase flow and only acts on request code 1001 with
     * non-null data. True means the purchase succeeded and its SKU was applied to Realm. A user
     * cancel returns false silently; other failures record an exception and show an error dialog
     * on the passed context.
     */
    public boolean completeTransaction(Context context, int requestCode, int resultCode, Intent data) {

        Log.d("InAppManager", "completeTransaction with requestCode=" + requestCode + ", resultCode=" + resultCode);

        if (requestCode == 1001 && data != null) {
            // getIntExtra defaults to 0, so a missing RESPONSE_CODE reads as OK and the outcome
            // then rests on resultCode.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // response code 0: OK, 1: canceled by the user
            if (resultCode == Activity.RESULT_OK && responseCode == 0) {
                JSONObject jo;
                SkuDetails purchase;
                try {
                    jo = new JSONObject(purchaseData);
                    purchase = new SkuDetails(jo.toString());
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return false;
                }

                // Defaults used for analytics when the SKU is not a subscription, so one-time
                // items report a price of 0.
                String itemName = null;
                float price = 0;
                String currency = "";

                // The SKU is tried as a deck, a bundle and a subscription in turn. itemName ends
                // as the name of the last match, so a subscription name wins over a bundle name,
                // which wins over a deck name.
                Deck boughtDeck = enableDeck(purchase.getSku());
                if(boughtDeck != null) itemName = boughtDeck.getName();

                DeckBundle deckBundle = enableDeckBundle(purchase.getSku());
                if(deckBundle != null) itemName = deckBundle.getName();

                Subscription subscription = enableSubscription(purchase.getSku());
                if(subscription != null) {
                    itemName = subscription.getName();
                    price = subscription.getPrice();
                    currency = subscription.getCurrency();
                }

                // trackItem swallows its own exceptions, so an analytics failure never turns a
                // completed purchase into false.
                trackItem(context, purchase.getSku(), itemName, price, currency);

                return true;
            } else if (responseCode != 1) {
                Throwable t = new Exception("Purchase failed, Response Code " + responseCode);
                FirebaseCrashlytics.getInstance().recordException(t);

                new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(R.string.purchase_error_title)
                        .setMessage(R.string.purchase_error_message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                         })
                         .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
        return false;
    }

    /**
     * For example, with the app language "de", getLanguageIdentifier gives "en" and this returns
     * com.caltadex.olemainsmj.monthly.en.
     */
    private String getMonthlySkU(Context context) {
        return "com.caltadex.olemainsmj.monthly." + getLanguageIdentifier(context);
    }

    private String getYearlySkU(Context context) {
        return "com.caltadex.olemainsmj.yearly." + getLanguageIdentifier(context);
    }

    private String getWeeklySkU(Context context) {
        return "com.caltadex.olemainsmj.weekly." + getLanguageIdentifier(context);
    }

    //Connection to the billing service
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that buy shows the unavailable dialog instead of calling a dead binder.
            mService = null;
        }

        // Stores the stub first because requestSubscriptions calls through it, then broadcasts so
        // that screens waiting for billing can refresh prices.
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            requestSubscriptions();
            broadcastInAppInitiated();
        }
    };

    /**
     * Asks the service for details of every subscription SKU stored in Realm and writes the price,
     * currency code and display price back into matching rows. Only called from
     * onServiceConnected, after mService is set.
     */
    private void requestSubscriptions() {
        Log.d("InAppManager", "--------------------");
        Log.d("InAppManager", "requestSubscriptions");

        Realm realm = Manager.main().getRealm(context);
        RealmResults<Subscription> results = realm.where(Subscription.class).findAll();
        List<String> skuList = new ArrayList<>();

        for(Subscription subscription : results) {
            skuList.add(subscription.getProductId());
        }

        Bundle querySkus = new Bundle();
        // The cast holds because skuList is created as an ArrayList above.
        querySkus.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) skuList);
        Bundle skuDetails = null;

        try {
            skuDetails = mService.getSkuDetails(3, context.getPackageName(), "subs", querySkus);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        int response = skuDetails.getInt("RESPONSE_CODE");
        Log.d("InAppManager", "requestSubscriptions with response " + response);

        // Code 0 writes the prices and code 2 takes no action. Every other code is recorded and
        // shown to the user as billing being unavailable.
        switch (response) {
            case 0:
                for (String productDetail : skuDetails.getStringArrayList("DETAILS_LIST")) {
                    SkuDetails skuObject;
                    try {
                        skuObject = new SkuDetails(productDetail);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }

                    // Exact equalTo match here, unlike the contains lookups used when enabling
                    // purchases; details for products with no local row are only logged.
                    Subscription subscription = realm.where(Subscription.class).equalTo("productId", skuObject.getSku()).findFirst();
                    if(subscription != null) {
                        Log.d("InAppManager", "Enabling subscription " + subscription.getProductId() + " with price " + skuObject.getPrice());

                        realm.beginTransaction();
                        // Converts micros to units; for example, 2990000 micros becomes 2.99.
                        subscription.setPrice(skuObject.getPriceAmountMicros() / 1000000f);
                        subscription.setCurrency(skuObject.getPriceCurrencyCode());
                        subscription.setFormattedPrice(skuObject.getPrice());
                        realm.commitTransaction();
                    }

                    Log.d("InAppManager", "skuDetails = " + skuObject.toString());
                }
                break;
            case 2:
                break;
            default:
                Throwable t = new Exception("Request Products Failed, Response Code: " + response);
                FirebaseCrashlytics.getInstance().recordException(t);
                new AlertDialog.Builder(context)
                        .setTitle(R.string.products_google_billing_unavailable_title)
                        .setMessage(R.string.products_google_billing_unavailable_message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
        }
    }

    /**
     * Reads owned one-time items and marks each one as bought. If mService is null the call throws
     * a NullPointerException, which the catch below turns into a silent return.
     */
    private void restoreOneTimePurchasedItems() {
        Bundle ownedItems = null;
        try {
            ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            boolean shouldShowRestoreAlert = false;
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            // Loops over the data list's size and takes the SKU at the same position from
            // ownedSkus, treating the two lists as parallel.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                // The || stops at the first non-null result, so when a bundle matches, enableDeck
                // is not called for that SKU. A match of either kind triggers the restored toast.
                if(enableDeckBundle(ownedSkus.get(i)) != null || enableDeck(ownedSkus.get(i)) != null) shouldShowRestoreAlert = true;
            }

            if(shouldShowRestoreAlert) {
                Toast.makeText(context, context.getString(R.string.settings_purchases_restored), Toast.LENGTH_SHORT).show();
            }
        } else {
            Throwable t = new Exception("Restore Failed, Responde Code: " + response);
            FirebaseCrashlytics.getInstance().recordException(t);
            String restoreInAppCouldNotWorkMessage = context.getString(R.string.settings_restore_purchases_error);
            Toast.makeText(context, restoreInAppCouldNotWorkMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks each owned subscription SKU as subscribed. When none of them matches a stored
     * Subscription, every subscription is switched off and every deck and bundle is set to not
     * bought, which relocks content once no subscription is owned.
     */
    private void restoreSubscriptions() {
        Log.d("InAppManager", "--------------------");
        Log.d("InAppManager", "restoreSubscriptions");

        int response;
        Bundle ownedItems;

        try {
            ownedItems = mService.getPurchases(3, context.getPackageName(), "subs", null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        response = ownedItems.getInt("RESPONSE_CODE");
        Log.d("InAppManager", "restoreSubscriptions with response " + response);
        if (response == 0) {
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            Log.d("InAppManager", "restoreSubscriptions with ownedSkus " + (ownedSkus != null ? ownedSkus.toString() : "null"));

            boolean shouldShowRestoreAlert = false;

            Realm realm = Manager.main().getRealm(context);
            // Exact match on productId; owned SKUs with no local row are ignored.
            for(String productId : ownedSkus) {
                Subscription subscription = realm.where(Subscription.class).equalTo("productId", productId).findFirst();
                if(subscription != null) {
                    realm.beginTransaction();
                    subscription.setSubscribed(true);
                    realm.commitTransaction();
                    shouldShowRestoreAlert = true;
                }
            }

            if(!shouldShowRestoreAlert) {
                List<Subscription> subscriptions = realm.where(Subscription.class).findAll();
                realm.beginTransaction();
                for(Subscription subscription : subscriptions) {
                    subscription.setSubscribed(false);
                }
                realm.commitTransaction();

                enableAllDecks(false);
                return;
            }

            // With at least one active subscription, every deck is unlocked. Bundles keep their
            // flags, since enableAllDecks(true) touches only decks.
            enableAllDecks(true);
            Toast.makeText(context, context.getString(R.string.settings_purchases_restored), Toast.LENGTH_SHORT).show();
        } else {
            Throwable t = new Exception("Restore Failed, Responde Code: " + response);
            FirebaseCrashlytics.getInstance().recordException(t);
            String restoreInAppCouldNotWorkMessage = context.getString(R.string.settings_restore_purchases_error);
            Toast.makeText(context, restoreInAppCouldNotWorkMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private PendingIntent subscribe(String productId) throws AlreadyOwnedException {
        return buy(productId, "subs");
    }

    /**
     * Asks the service for a buy intent of the given type, "inapp" or "subs". Response code 7
     * becomes AlreadyOwnedException so that callers can treat an owned item differently from a
     * failure. No other code is checked: the add-to-cart event is logged and the BUY_INTENT extra
     * is returned as is.
     */
    private PendingIntent buy(String productId, String subsType) throws AlreadyOwnedException {
        Bundle buyIntentBundle;
        try {
            // Without a bound stub the user sees the unavailable dialog and the caller gets null.
            if(mService == null) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.products_google_billing_unavailable_title)
                        .setMessage(R.string.products_google_billing_unavailable_message)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return null;
            }
            buyIntentBundle = mService.getBuyIntent(3, context.getPackageName(),
                    productId, subsType, base64EncodedPublicKey);

            int response = buyIntentBundle.getInt("RESPONSE_CODE");

            // 7: item already owned
            if(response == 7) {
                throw new AlreadyOwnedException("Sku " + productId + " is already owned");
            }

            Bundle logData = new Bundle();
            logData.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
            logData.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");

            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, logData);

            return buyIntentBundle.getParcelable("BUY_INTENT");
        } catch (RemoteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Updates all decks in one transaction. With false it also clears every bundle; with true it
     * leaves bundles unchanged.
     */
    private void enableAllDecks(boolean enable) {
        Realm realm = Manager.main().getRealm(context);
        realm.beginTransaction();
        for(Deck deck : realm.where(Deck.class).findAll()) {
            deck.setBought(enable);
        }

        if(!enable) {
            for(DeckBundle deckBundle : realm.where(DeckBundle.class).findAll()) {
                deckBundle.setBought(false);
            }
        }

        realm.commitTransaction();
    }

    /**
     * Only fr, it and en have their own SKUs; any other language, for example "es", maps to "en".
     */
    private String getLanguageIdentifier(Context context) {
        String language = LanguageSetting.getLanguage(context).getLanguage();
        if(!language.equals("fr") && !language.equals("it") && !language.equals("en")) return "en";
        return language;
    }

    /**
     * Marks the first Subscription whose productId contains sku as subscribed and unlocks all
     * decks; it returns null and changes nothing when none matches. The write commits before
     * enableAllDecks because that method opens its own transaction.
     */
    private Subscription enableSubscription(String sku) {
        Realm realm = Manager.main().getRealm(context);

        Subscription subscription = realm.where(Subscription.class).contains("productId", sku).findFirst();
        if(subscription != null) {
            realm.beginTransaction();
            subscription.setSubscribed(true);
            realm.commitTransaction();

            enableAllDecks(true);
        }

        return subscription;
    }

    /**
     * An all-decks bundle unlocks every deck. Any other bundle unlocks only the decks whose id it
     * lists, skipping ids with no stored Deck.
     */
    private void enableDecksInBundle(DeckBundle deckBundle) {
        Realm realm = Manager.main().getRealm(context);

        if(deckBundle.getProductId().equals(getAllDecksSKU(context)) || deckBundle.getProductId().equals(getAllDecksSKUMulti())) {
            enableAllDecks(true);
        } else {
            realm.beginTransaction();

            for(int deckId : deckBundle.getDecks()) {
                Deck deck = realm.where(Deck.class).equalTo("id", deckId).findFirst();
                if(deck != null) deck.setBought(true);
            }

            realm.commitTransaction();
        }
    }
    
    /**
     * Logs a purchase event with price, currency and a single item to Firebase Analytics, and a
     * matching purchase to the Facebook logger. Any exception, such as one from an invalid
     * currency code, is swallowed so that tracking never affects the purchase result.
     */
    private void trackItem(Context context, String productId, String itemName, float price, String currency) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Double priceValue = (double) price;

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, Currency.getInstance(currency).getCurrencyCode());
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, priceValue);
            
            Bundle itemBundle = new Bundle();
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            itemBundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
            
            Bundle itemsArray[] = new Bundle[]{itemBundle};
            bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, itemsArray);

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);

            BigDecimal priceValueFb = BigDecimal.valueOf(priceValue);
            Bundle logData = new Bundle();
            logData.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
            logData.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");

            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logPurchase(priceValueFb, Currency.getInstance(currency), logData);
        } catch(Exception e) {
            //ignore
        }
    }
}
