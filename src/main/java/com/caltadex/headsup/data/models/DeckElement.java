/*
 * Realm-stored single card of a deck, keyed by id, with a name and a played flag that the
 * two-argument constructor leaves false.
 */
package com.caltadex.headsup.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DeckElement extends RealmObject {
    @PrimaryKey
    public int id;
    public String name;
    public boolean played;

    public DeckElement() {

    }

    public DeckElement(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
