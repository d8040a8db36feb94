// Stand-in for AppsFlyer's deep-link callback, which is not served: the single method the app's
// lambda implements; written for this project.
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
