/*
 * Realm-stored purchasable bundle that lists its decks by integer deck id; Manager re-enables the
 * decks of bought bundles by productId.
 */
package com.caltadex.headsup.data.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DeckBundle extends RealmObject {
    @PrimaryKey
    public int id;
    public String name;
    public String nameOfImage;
    public String nameOfRules;
    public String productId;
    public RealmList<Integer> decks;
    public boolean bought;

    public DeckBundle() {
        decks = new RealmList<>();
        bought = false;
    }
}
