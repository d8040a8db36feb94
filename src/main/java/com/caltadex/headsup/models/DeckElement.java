/*
 * A Realm row for one card: its id, its text, and the played flag that Deck.popCard uses to avoid
 * repeats.
 */
package com.caltadex.headsup.models;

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
