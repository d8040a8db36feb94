// Stand-in for the AppsFlyer attribution SDK, which is not usable here (its init fails for a
// missing library): it sends nothing, and keeps the deep-link listener so a test can hand the app a
// deep link; written for this project.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private volatile DeepLinkListener deepLinkListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The conversion listener (AppsFlyerConversionListener in the SDK; the app passes null) is ignored. */
    public AppsFlyerLib init(String devKey, Object conversionDataListener, Context context) {
        return this;
    }

    public void start(Context context) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    /** Kept for a later deep link: see getDeepLinkListener and deliverDeepLink. */
    public void subscribeForDeepLink(DeepLinkListener listener) {
        this.deepLinkListener = listener;
    }

    // ---- test hooks (not in the SDK) ----

    /** The listener last given to subscribeForDeepLink, or null. */
    public DeepLinkListener getDeepLinkListener() {
        return deepLinkListener;
    }

    /** Hands the kept listener a found deep link with this deep_link_value; false when no listener was kept. */
    public boolean deliverDeepLink(String deepLinkValue) {
        DeepLinkListener listener = deepLinkListener;
        if (listener == null) {
            return false;
        }
        listener.onDeepLinking(new DeepLinkResult(new DeepLink(deepLinkValue)));
        return true;
    }
}
