/*
 * One round of play over a Deck. popCard draws the next element from Realm and holds it as the
 * current card until won() or lost() records the result and moves it to the played list. getScore
 * counts the won cards.
 */
package com.caltadex.headsup.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltadex.headsup.utils.RealmHelper;

import java.util.ArrayList;

public class PlayingDeck implements Parcelable {

    private Deck mDeck;
    private PlayCard mPlayingCard;
    private ArrayList<PlayCard> mPlayedCards;

    public ArrayList<PlayCard> getPlayedCards() {
        return mPlayedCards;
    }

    public Deck getDeck() { return mDeck; }

    PlayingDeck(Deck deck) {
        mDeck = deck;
        mPlayedCards = new ArrayList<>();
    }

    public PlayCard popCard() {
        DeckElement elm = RealmHelper.Companion.popDeckCard(mDeck.id);
        // When no card is drawn, the previous current card is kept; calling popCard again before
        // won() or lost() replaces the current card, and that card never reaches the played list.
        if( elm == null ) return null;
        mPlayingCard = new PlayCard();
        mPlayingCard.id = elm.id;
        mPlayingCard.name = elm.name;
        return mPlayingCard;
    }

    public void won() {
        // With no current card, such as a second call after the same draw, nothing is recorded, so
        // each drawn card is counted at most once.
        if( mPlayingCard == null ) return;
        mPlayingCard.won = true;
        mPlayedCards.add( mPlayingCard );
        mPlayingCard = null;
    }

    public void lost() {
        if( mPlayingCard == null ) return;
        mPlayingCard.won = false;
        mPlayedCards.add( mPlayingCard );
        mPlayingCard = null;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Only the deck id is written (-1 for a deck deleted since); reading it back looks the deck up
     * in Realm again, so the deck must still be stored. The write order here must match the
     * Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt( mDeck != null ? mDeck.id : -1 );
        out.writeParcelable( mPlayingCard, 0 );
        out.writeTypedList( mPlayedCards );
    }

    public static final Creator<PlayingDeck> CREATOR = new Creator<PlayingDeck>() {
        public PlayingDeck createFromParcel(Parcel p) {
            return new PlayingDeck( p );
        }

        public PlayingDeck[] newArray(int size) {
            return new PlayingDeck[size];
        }
    };

    private PlayingDeck(Parcel in) {
        int deckId = in.readInt();
        mDeck = RealmHelper.Companion.getDeck(deckId);
        // May be null, because writeParcelable writes a null marker when no card was being played.
        mPlayingCard = in.readParcelable( PlayCard.class.getClassLoader() );

        mPlayedCards = new ArrayList<>();
        in.readTypedList( mPlayedCards, PlayCard.CREATOR );
    }

    /**
     * For example, played cards won, lost, won give 2, and an empty list gives 0.
     */
    public int getScore() {
        if( getPlayedCards() != null && !getPlayedCards().isEmpty()) {
            int count = 0;
            for( int i = 0; i < getPlayedCards().size(); i++ ) {
                PlayCard card = getPlayedCards().get( i );
                if( card.won ) {
                    count++;
                }
            }
            return count;
        }

        return 0;
    }
}
