/*
 * Holds one chat session of the current account, including its last message and a new-message
 * flag, and travels as a Parcelable. The Parcel form nests the last Message through Message's own
 * Parcelable code. The flag and the last message are the only fields with setters, so they are
 * what changes as messages arrive or the session is read.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat session of the current account. Session type 2 is a group (titled by its subject);
 * otherwise the session is with one user (titled by the user's name).
 */
public class Session implements Parcelable {

    private long sessionId;
    private int sessionType;
    private String subject;
    private long toUserId;
    private String toUserName;
    private String avatar;
    private boolean hasNewMessage;
    private Message lastMessage;

    public Session() {
    }

    protected Session(Parcel in) {
        sessionId = in.readLong();
        sessionType = in.readInt();
        subject = in.readString();
        toUserId = in.readLong();
        toUserName = in.readString();
        avatar = in.readString();
        hasNewMessage = in.readInt() != 0;
        // A class loader is needed to find Message's CREATOR. A null lastMessage written by
        // writeParcelable reads back as null.
        lastMessage = in.readParcelable(Message.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeInt(sessionType);
        dest.writeString(subject);
        dest.writeLong(toUserId);
        dest.writeString(toUserName);
        dest.writeString(avatar);
        // The flag is written as 1 or 0 and read back as true when non-zero.
        dest.writeInt(hasNewMessage ? 1 : 0);
        // Nests the whole last Message, so this must stay the final field and match the read in
        // the Parcel constructor.
        dest.writeParcelable(lastMessage, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    public long getSessionId() {
        return sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public String getSubject() {
        return subject;
    }

    public long getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }
}
