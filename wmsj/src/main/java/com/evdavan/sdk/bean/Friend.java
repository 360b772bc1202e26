package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A platform user found by a search, or a friend of the current account.
 */
public class Friend implements Parcelable {

    private long userId;
    private String nick;
    private String avatar;
    /** "true" male, "false" female, null not set. */
    private String sex;
    /** The app id the user came from. */
    private int source;
    private boolean requestSent;
    /** Already a friend of the current account. */
    private boolean friend;
    /** The text of a friend request from this user. */
    private String requestMessage;

    public Friend() {
    }

    protected Friend(Parcel in) {
        userId = in.readLong();
        nick = in.readString();
        avatar = in.readString();
        sex = in.readString();
        source = in.readInt();
        requestSent = in.readInt() != 0;
        friend = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeString(sex);
        dest.writeInt(source);
        dest.writeInt(requestSent ? 1 : 0);
        dest.writeInt(friend ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public int getSource() {
        return source;
    }

    public boolean isRequestSent() {
        return requestSent;
    }

    public void setRequestSent(boolean requestSent) {
        this.requestSent = requestSent;
    }

    public boolean isFriend() {
        return friend;
    }

    public String getRequestMessage() {
        return requestMessage;
    }
}
