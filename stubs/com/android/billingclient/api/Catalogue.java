// A plain stand-in for Google Play Billing written for this project (no billing service here).
// The catalogue it answers from: one row per kind of subscription, matched by a piece of the
// product id (com.caltadex.olemainsmj.{weekly,monthly,yearly}.{fr,en,de,es,it}). Ids matching
// no row (decks, bundles, anything else) are unknown and left out of product details answers.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class Catalogue {

    // id piece, price in micros, currency, formatted price, billing period, free-trial period (or null)
    private static final String[][] ROWS = {
        {".weekly.", "2990000", "EUR", "2,99 \u20ac", "P1W", "P3D"},
        {".monthly.", "6990000", "EUR", "6,99 \u20ac", "P1M", null},
        {".yearly.", "29990000", "EUR", "29,99 \u20ac", "P1Y", null},
    };

    private Catalogue() {
    }

    private static String[] row(String productId) {
        for (String[] row : ROWS) {
            if (productId != null && productId.contains(row[0])) {
                return row;
            }
        }
        return null;
    }

    static boolean isSubscription(String productId) {
        return row(productId) != null;
    }

    /** Details for a known product, or null. A free-trial row gets a free-trial offer before the plain one. */
    static ProductDetails details(String productId) {
        String[] row = row(productId);
        if (row == null) {
            return null;
        }
        String basePlanId = row[0].replace(".", "");
        ProductDetails.PricingPhase paid =
                new ProductDetails.PricingPhase(row[3], Long.parseLong(row[1]), row[2], row[4]);
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        if (row[5] != null) {
            String offerId = basePlanId + "-freetrial";
            ProductDetails.PricingPhase free = new ProductDetails.PricingPhase("Free", 0L, row[2], row[5]);
            offers.add(new ProductDetails.SubscriptionOfferDetails(basePlanId, offerId,
                    productId + ":" + offerId, new ProductDetails.PricingPhases(Arrays.asList(free, paid))));
        }
        offers.add(new ProductDetails.SubscriptionOfferDetails(basePlanId, null,
                productId + ":" + basePlanId, new ProductDetails.PricingPhases(Collections.singletonList(paid))));
        return new ProductDetails(productId, offers);
    }
}
