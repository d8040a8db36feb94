// Stand-in for AppsFlyer's deep-link result, which is not served: it only carries the DeepLink, and
// a test can build one; written for this project.
package com.appsflyer.deeplink;

public class DeepLinkResult {

    private final DeepLink deepLink;

    public DeepLinkResult(DeepLink deepLink) {
        this.deepLink = deepLink;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }
}
