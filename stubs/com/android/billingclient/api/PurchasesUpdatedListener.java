// A plain stand-in for Google Play Billing written for this project (no billing service here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when no purchase was made (for example USER_CANCELED). */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
