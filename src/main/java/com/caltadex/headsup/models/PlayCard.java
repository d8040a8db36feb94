/*
 * A Parcelable snapshot of one drawn card: its id, its text, and whether it was guessed. The read
 * order in the Parcel constructor must match writeToParcel.
 */
package com.caltadex.headsup.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayCard implements Parcelable {
    public int id;
    public String name;
    public boolean won;

    public PlayCard() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        // The boolean is written as byte 1 or 0; it is read back as true only for 1.
        out.writeByte((byte) (won ? 1 : 0));
    }

    public static final Creator<PlayCard> CREATOR = new Creator<PlayCard>() {
        public PlayCard createFromParcel(Parcel in) {
            return new PlayCard(in);
        }

        public PlayCard[] newArray(int size) {
            return new PlayCard[size];
        }
    };

    private PlayCard(Parcel in) {
        id = in.readInt();
        name = in.readString();
        won = in.readByte() == 1;
    }

}
