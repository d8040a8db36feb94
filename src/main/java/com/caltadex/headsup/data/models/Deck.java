/*
 * Realm-stored deck of cards with its purchase, unlock and last-played state; playingDeck() starts
 * a game round over it, and the android* helpers turn stored file names into resource names.
 */
package com.caltadex.headsup.data.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Deck extends RealmObject {

    public static int kLimitedFreeDeckId = 9999;

    @PrimaryKey
    public int id;
    public String name;
    public String nameOfImage;
    public String nameOfRules;
    public boolean free;
    public String productId;
    public boolean bought;
    public Date lastPlayedDate;
    public RealmList<DeckElement> elements;
    public boolean isCreatedByUser;
    public int maxUnlockedLevel;
    public boolean isNew;

    public Deck() {

    }

    public PlayingDeck playingDeck() {
        return new PlayingDeck(this);
    }

    public String androidNameOfImage() {
        // Every ".png" is removed, so "animals.png" becomes "animals"; a null nameOfImage throws a
        // NullPointerException.
        return nameOfImage.replace(".png", "");
    }

    public String androidNameOfRules() {
        return nameOfRules.replace(".png", "");
    }
}
