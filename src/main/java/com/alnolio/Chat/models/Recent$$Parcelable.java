/*
 * Writes a Recent into an Android Parcel and reads it back, and exposes it through Parceler's
 * ParcelWrapper getParcel. A leading int marks a null (-1) or present (1) Recent, and the fields
 * follow in a fixed order. readRecent must read exactly the order writeRecent writes, so adding or
 * moving a field means changing both methods together.
 */
package com.alnolio.Chat.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class Recent$$Parcelable implements Parcelable, ParcelWrapper<Recent> {

    private Recent recent;

    public Recent$$Parcelable(Parcel in) {
        // A leading -1 restores a null Recent; any other value means the fields follow.
        recent = (in.readInt() == -1 ? null : readRecent(in));
    }

    public Recent$$Parcelable(Recent recent) {
        this.recent = recent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (recent == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(1);
            writeRecent(recent, dest, flags);
        }
    }

    /**
     * CREATOR is the static field Android looks up to rebuild this wrapper from a Parcel.
     */
    public static final Creator CREATOR = new Creator();

    public static final class Creator implements Parcelable.Creator<Recent$$Parcelable> {
        @Override
        public Recent$$Parcelable createFromParcel(Parcel in) {
            return new Recent$$Parcelable(in);
        }

        @Override
        public Recent$$Parcelable[] newArray(int size) {
            return new Recent$$Parcelable[size];
        }
    }

    @Override
    public Recent getParcel() {
        return recent;
    }

    private Recent readRecent(Parcel in) {
        Recent recent = new Recent();
        recent.date = in.readString();
        recent.lastUser = in.readString();
        recent.groupName = in.readString();
        recent.profileId = in.readString();
        recent.groupId = in.readString();
        // The array is stored as its length followed by each string; {"a","b"} was written as 2,
        // "a", "b". A length of -1 restores null, not an empty array.
        int membersLen = in.readInt();
        String[] memberstemp;
        if (membersLen < 0) {
            memberstemp = null;
        } else {
            memberstemp = new String[membersLen];
            for (int i = 0; i < membersLen; i++) {
                memberstemp[i] = in.readString();
            }
        }
        recent.members = memberstemp;
        recent.lastMessage = in.readString();
        recent.recentId = in.readString();
        recent.description = in.readString();
        recent.counter = in.readInt();
        recent.type = in.readString();
        recent.userId = in.readString();
        return recent;
    }

    private void writeRecent(Recent recent, Parcel dest, int flags) {
        dest.writeString(recent.date);
        dest.writeString(recent.lastUser);
        dest.writeString(recent.groupName);
        dest.writeString(recent.profileId);
        dest.writeString(recent.groupId);
        if (recent.members == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(recent.members.length);
            for (String member : recent.members) {
                dest.writeString(member);
            }
        }
        dest.writeString(recent.lastMessage);
        dest.writeString(recent.recentId);
        dest.writeString(recent.description);
        // counter is written with writeInt, so readRecent must read it with readInt at the same
        // position.
        dest.writeInt(recent.counter);
        dest.writeString(recent.type);
        dest.writeString(recent.userId);
    }
}
