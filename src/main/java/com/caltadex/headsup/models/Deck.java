/*
 * A stored deck of cards, with image and rules resource names and purchase flags, kept in Realm.
 * popCard draws a random card that has not been played and marks it played inside a write
 * transaction, so the same card is not repeated. Once every card has been played, all of them are
 * reset and the cycle starts again. PlayingDeck wraps a deck for a single round and draws its
 * cards through popCard.
 */
package com.caltadex.headsup.models;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Deck extends RealmObject {

    static int kMinCardsInDeck = 20;

    @PrimaryKey
    public int id;
    public String name;
    public RealmList<DeckElement> elements;
    public String nameOfImage;
    public String nameOfRules;
    public boolean isCreatedByUser;
                                            // IAPs
    public String productId;
    public boolean free;
    public boolean bought;
    public Date lastPlayedDate;


    public String androidNameOfImage() {
        // Removes every ".png" in the stored name to give the bare resource name, e.g. "cars.png"
        // becomes "cars"; a null name throws.
        return nameOfImage.replace(".png", "");
    }

    public String androidNameOfRules() {
        return nameOfRules.replace(".png", "");
    }

    public PlayingDeck playingDeck(Context context) {
        return new PlayingDeck(this, context);
    }

    public DeckElement popCard(Context context) {
        // Queries the deck's own element list, so only this deck's cards are considered.
        RealmResults<DeckElement> unplayedElements = this.elements.where().equalTo("played", false).findAll();
        Realm realm = Manager.main().getRealm(context);
        // Example: with 3 cards all played, all 3 are reset in one transaction and become
        // candidates again.
        if(unplayedElements.isEmpty()) {
            realm.beginTransaction();
            for (DeckElement element : this.elements) {
                element.played = false;
            }
            realm.commitTransaction();
            unplayedElements = this.elements.where().findAll();  // all of them are unplayed again
        }
        // The index list is shuffled and its first entry taken, which picks one candidate at
        // random; a deck with no elements makes get(0) throw.
        List<Integer> indexes = new ArrayList<Integer>(unplayedElements.size());
        for (int i = 0; i < unplayedElements.size(); i++) { indexes.add(i); }
        Collections.shuffle(indexes);
        DeckElement deckElement = unplayedElements.get(indexes.get(0));
        // The played flag is written to Realm, so it lasts across rounds and app restarts.
        realm.beginTransaction();
        deckElement.played = true;
        realm.commitTransaction();
        return deckElement;
    }
}
