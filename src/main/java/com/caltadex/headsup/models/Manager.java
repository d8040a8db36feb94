/*
 * A process-wide singleton that owns the app's single Realm instance and fills it from bundled
 * JSON. The first getRealm call opens Realm with a configuration that deletes the database when
 * the schema changes, then runs reloadData. reloadData first checks whether the app language
 * differs from the one last saved. If it does, everything except user-created decks is wiped. It
 * then imports bundles, decks and subscriptions from raw resources inside one transaction. reset
 * drops the instance, so the next getRealm repeats the whole open-and-load sequence.
 */
package com.caltadex.headsup.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.caltadex.headsup.R;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class Manager {

    /**
     * Created eagerly, so main() never returns null.
     */
    private static Manager instance = new Manager();
    /**
     * Null before the first getRealm call and after reset; every caller shares this one instance.
     */
    private Realm realm;
    private String defaultLocaleSharedPrefsKey = "defaultLocale";

    private Manager() {
        // disallow others cration of this object
    }

    public static Manager main() {
        return instance;
    }

    public Realm getRealm(Context context) {
        if(realm == null) {
            this.initiate(context);
        }
        return realm;
    }

    // =============================================================================================
    // MARK: Private Methods, to help
    // =============================================================================================

    private void initiate(Context context) {
        // On a schema change the stored data, including user-created decks and purchase flags, is
        // deleted rather than migrated.
        RealmConfiguration config = new RealmConfiguration
                .Builder()
                .deleteRealmIfMigrationNeeded()
                .build()
        ;
        Realm.setDefaultConfiguration(config);
        realm = Realm.getDefaultInstance();
        // Must run after realm is assigned, because the loaders and clearAllData use the field
        // directly.
        this.reloadData(context);
    }

    /**
     * Expects the caller's transaction to be open; each loader catches its own exceptions, so a
     * failing file is logged and the other two still load.
     */
    private void loadJsonFromStream(Context context) {
        loadBundlesJsonFromStream(context);
        loadDecksJsonFromStream(context);
        loadSubscriptionsJsonFromStream(context);
    }

    private void loadDecksJsonFromStream(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.decks);
            // Rows are upserted by primary key, so reloading updates existing decks instead of
            // adding duplicates.
            realm.createOrUpdateAllFromJson(Deck.class, inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            try {
                if(inputStream != null) inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadBundlesJsonFromStream(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.bundles);
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            // Gson builds unmanaged objects first, so each bundle's stored bought flag can be read
            // before it is overwritten.
            DeckBundle[] bundles = gson.fromJson(reader, DeckBundle[].class);
            for (DeckBundle bundle : bundles) {
                DeckBundle previousBundleItem = realm.where(DeckBundle.class).equalTo("id", bundle.id).findFirst();
                // copyToRealmOrUpdate replaces every field, so the previous value is restored on
                // the managed result; e.g. a stored bought=true bundle stays bought even if the
                // JSON says false, and a new bundle starts false.
                boolean bought = previousBundleItem == null ? false : previousBundleItem.bought;
                realm.copyToRealmOrUpdate(bundle).bought = bought;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadSubscriptionsJsonFromStream(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.subscriptions);
            realm.createOrUpdateAllFromJson(Subscription.class, inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {}
        }
    }

    private final Gson gson = new Gson();


    /**
     * Opens its own transaction, so it must be called while no other transaction is open.
     */
    private void clearAllData() {
        realm.beginTransaction();
        RealmResults<Deck> userCreatedDecks = realm.where(Deck.class).equalTo("isCreatedByUser", true).findAll();
        // User decks are copied to unmanaged objects before deleteAll, since managed results are
        // invalid after deletion; they are reinserted with the same ids.
        List<Deck> copiedUserCreatedDecks = realm.copyFromRealm(userCreatedDecks);
        realm.deleteAll();
        realm.insert(copiedUserCreatedDecks);
        realm.commitTransaction();
    }

    // =============================================================================================
    // MARK: -
    // =============================================================================================

    public void reloadData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyPreferences", context.MODE_PRIVATE);
        boolean defaultLocaleHasChanged = this.userLanguageHasChanged(context, prefs);
        // The wipe commits before the import transaction begins, so the fresh JSON is loaded into
        // an almost empty database.
        if(defaultLocaleHasChanged) {  // erase all data except user-created decks
            this.clearAllData();
        }
        realm.beginTransaction();
        this.loadJsonFromStream(context);
        realm.commitTransaction();
    }

    private boolean userLanguageHasChanged(Context context, SharedPreferences prefs) {
        String defaultLocale = LanguageSetting.getLanguage(context).getLanguage();  // this is the app's locale
        // On first run the stored value is "", so any locale counts as a change. The
        // purchase-restore flag is set because the wipe removes bundles, and they come back with
        // bought=false.
        if(!defaultLocale.equals(prefs.getString(defaultLocaleSharedPrefsKey, ""))) {
            prefs.edit().putString(defaultLocaleSharedPrefsKey, defaultLocale).apply();
            prefs.edit().putBoolean("shouldRestorePurchasesAfterLanguageChange", true).apply();
            return true;
        }
        return false;
    }

    /**
     * Closes and drops the instance; the next getRealm call opens Realm again and reloads all data.
     */
    public void reset() {
        if (realm != null) realm.close();
        realm = null;
    }
}
