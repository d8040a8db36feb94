/*
 * Realm-stored subscription product keyed by productId, with name, currency, formatted and numeric
 * price, and subscribed state.
 */
package com.caltadex.headsup.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Subscription extends RealmObject {
    @PrimaryKey
    public String productId;
    public String name;
    public String currency;
    public String formattedPrice;
    public float price;
    public boolean subscribed;
}
