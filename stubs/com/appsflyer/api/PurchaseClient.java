// Stand-in for AppsFlyer's purchase connector, which is not served: it is built and started as the
// app does, and observes nothing; written for this project.
package com.appsflyer.api;

import android.content.Context;

public class PurchaseClient {

    private PurchaseClient() {
    }

    public void startObservingTransactions() {
    }

    public static class Builder {

        public Builder(Context context, Store store) {
        }

        public Builder logSubscriptions(boolean enabled) {
            return this;
        }

        public Builder autoLogInApps(boolean enabled) {
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient();
        }
    }
}
