/*
 * Parcelable copy of one drawn card, holding its id, name and whether it was won, so results can
 * be passed between Android components.
 */
package com.caltadex.headsup.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayCard implements Parcelable {
    public int id;
    public String name;
    public boolean won;

    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt( id );
        out.writeString( name );
        // won is sent as a single byte, 1 or 0; the Parcel constructor reads the fields in this
        // same order and treats only 1 as true.
        out.writeByte( ( byte )(won ? 1 : 0) );
    }
    public static final Creator<PlayCard> CREATOR = new Creator<PlayCard>() {
        public PlayCard createFromParcel(Parcel p) {
            return new PlayCard( p );
        }

        public PlayCard[] newArray(int size) {
            return new PlayCard[size];
        }
    };

    private PlayCard(Parcel in) {
        id = in.readInt();
        name = in.readString();
        won = ( in.readByte() == 1 );
    }
    public PlayCard() {

    }
}
