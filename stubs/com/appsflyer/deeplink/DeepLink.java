// Stand-in for AppsFlyer's DeepLink, which is not served: only the deep_link_value the app reads,
// and a test can build one; written for this project.
package com.appsflyer.deeplink;

public class DeepLink {

    private final String deepLinkValue;

    public DeepLink(String deepLinkValue) {
        this.deepLinkValue = deepLinkValue;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }
}
