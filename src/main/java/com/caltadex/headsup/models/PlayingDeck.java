/*
 * One round of play on a Deck. popCard draws a card through Deck.popCard and holds it as the
 * current card. won or lost records that card in the played list with its result and clears it,
 * and getScore counts the wins. When parcelled, only the deck id is written. Recreating the round
 * looks the deck up again in Realm through the application context, so mDeck can be null if that
 * deck no longer exists.
 */
package com.caltadex.headsup.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.FacebookSdk;

import io.realm.Realm;

import java.util.ArrayList;

public class PlayingDeck implements Parcelable {

    /**
     * A managed Realm object, which is why only its id crosses a Parcel.
     */
    private Deck mDeck;
    private PlayCard mPlayingCard;
    private ArrayList<PlayCard> mPlayedCards;
    private Context context;


    public ArrayList<PlayCard> getPlayedCards() {
        return mPlayedCards;
    }

    public Deck getDeck() {
        return mDeck;
    }

    PlayingDeck(Deck deck, Context context) {
        this.context = context;
        mDeck = deck;
        mPlayedCards = new ArrayList<>();
    }

    public PlayCard popCard() {
        // Each draw also marks the card played in Realm, not just in this round.
        DeckElement element = mDeck.popCard(context);
        // Calling popCard again before won or lost replaces the current card, so the earlier one
        // is never recorded.
        mPlayingCard = new PlayCard();
        mPlayingCard.id = element.id;
        mPlayingCard.name = element.name;
        return mPlayingCard;
    }

    public void won() {
        // The null check makes a second call for the same card do nothing, so each card is
        // recorded at most once.
        if(mPlayingCard == null) return;
        mPlayingCard.won = true;
        mPlayedCards.add(mPlayingCard);
        mPlayingCard = null;
    }

    public void lost() {
        if(mPlayingCard == null) return;
        mPlayingCard.won = false;
        mPlayedCards.add(mPlayingCard);
        mPlayingCard = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: deck id (-1 for a deck deleted since), current card
     * (which may be null), then played cards.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mDeck != null ? mDeck.id : -1);
        out.writeParcelable(mPlayingCard, 0);
        out.writeTypedList(mPlayedCards);
    }

    public static final Creator<PlayingDeck> CREATOR = new Creator<PlayingDeck>() {
        public PlayingDeck createFromParcel(Parcel in) {
            return new PlayingDeck(in);
        }

        public PlayingDeck[] newArray(int size) {
            return new PlayingDeck[size];
        }
    };

    private PlayingDeck(Parcel in) {
        int deckId = in.readInt();
        // No Context comes through a Parcel, so the application context from the Facebook SDK is
        // used to reach Realm.
        context = FacebookSdk.getApplicationContext();
        Realm realm = Manager.main().getRealm(context);
        // findFirst returns null for an id that no longer exists or for -1, leaving getDeck null.
        mDeck = realm.where(Deck.class).equalTo("id", deckId).findFirst();
        // Returns null when no current card was written.
        mPlayingCard = in.readParcelable(PlayCard.class.getClassLoader());
        mPlayedCards = new ArrayList<>();
        in.readTypedList(mPlayedCards, PlayCard.CREATOR);
    }

    public int getScore() {
        // Example: the played list won, lost, won gives a score of 2.
        if(getPlayedCards() == null || getPlayedCards().isEmpty()) return 0;
        int value = 0;
        for (int i = 0; i < getPlayedCards().size(); i++) {
            if(getPlayedCards().get(i).won) value++;
        }
        return value;
    }
}
