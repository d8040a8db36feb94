/*
 * Process-wide singleton that fills the Realm database from three raw JSON resources: bundles
 * first, then decks, then subscriptions. init loads without wiping, and reloadData can clear Realm
 * first. Each loader opens its stream, hands it to RealmHelper, reports any failure to Crashlytics
 * and closes the stream, so one failing resource does not stop the others from loading.
 */
package com.caltadex.headsup.data.models;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltadex.headsup.R;
import com.caltadex.headsup.data.repository.DeckDatabaseRepository;
import com.caltadex.headsup.utils.RealmHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Manager {

    private static Manager instance = new Manager();
    public static Manager main() {
        return instance;
    }
    private Manager() {

    }

    public void init(Context context) {
        reloadData(context, false );
    }

    private void loadJsonFromStream(Context context) {
        loadBundlesJsonFromStream(context);
        loadDecksJsonFromStream(context);

        loadSubscriptionsJsonFromStream(context);
    }

    private void loadDecksJsonFromStream(Context context) {

        InputStream fi = null;
        try {
            fi = context.getResources().openRawResource(R.raw.decks);

            RealmHelper.Companion.saveJsonDecks(fi);

        } catch(Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        finally {
            if(null != fi)
                try {
                    fi.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
    private void loadBundlesJsonFromStream(Context context) {

        InputStream fi = null;
        try {

            // Read before saveJsonBundles runs, so the bought flags that drive the re-enabling
            // below are the ones stored before this load.
            List<DeckBundle> bundles = RealmHelper.Companion.getAllBundles();

            fi = context.getResources().openRawResource(R.raw.bundles);

            RealmHelper.Companion.saveJsonBundles(fi);

            // add decks for boughtBundles
            for(DeckBundle bundle: bundles) {
                // A new repository is created for each bought bundle, and its decks are enabled
                // again by the bundle's productId.
                if(bundle.bought)
                    new DeckDatabaseRepository(context).enableDeckBundle(bundle.productId, true);
            }

        } catch(Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        finally {
            try {
                // fi is still null if getAllBundles or openRawResource threw; the resulting
                // NullPointerException is caught by this generic catch.
                fi.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void loadSubscriptionsJsonFromStream(Context context) {

        InputStream fi = null;
        try {
            fi = context.getResources().openRawResource(R.raw.subscriptions);

            RealmHelper.Companion.saveJsonSubscriptions(fi);

        } catch(Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        finally {
            try {
                fi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearAllData() {

        RealmHelper.Companion.clear();
    }

    public void reloadData(Context context, boolean clear) {
        // With clear false, existing rows are kept and the JSON is saved over them; with true,
        // Realm is emptied before reloading.
        if (  clear) clearAllData();

        loadJsonFromStream(context);
    }
}
