/*
 * A Realm row for one subscription product, keyed by productId, with display fields; Manager loads
 * these rows from JSON.
 */
package com.caltadex.headsup.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Subscription extends RealmObject {

    @PrimaryKey
    public String productId;
    public boolean subscribed;
    public String currency;
    public String name;
    public String formattedPrice;
    public float price;

}
