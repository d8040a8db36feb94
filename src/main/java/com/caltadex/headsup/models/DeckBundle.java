/*
 * A Realm row for a purchasable group of decks, listed by their integer ids; Manager keeps its
 * bought flag when the data is reloaded.
 */
package com.caltadex.headsup.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DeckBundle extends RealmObject {


    @PrimaryKey
    public int id;
    public String name;
    public RealmList<Integer> decks;
    public String nameOfImage;
    public String nameOfRules;
                                            // IAPs
    public String productId;
    public boolean bought;

    /**
     * Starts with a non-null empty list and unbought, so instances built outside Realm are usable.
     */
    public DeckBundle() {
        decks = new RealmList<>();
        bought = false;
    }
}
