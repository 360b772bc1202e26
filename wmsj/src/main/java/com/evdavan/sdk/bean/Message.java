/*
 * Models one chat message: ids, sender, send state, type, content, voice length and upload
 * progress. The setters let a message be built locally and then updated as sending proceeds and
 * its id changes. It moves between components as a Parcelable in one fixed field order. Equality
 * and hash code depend only on messageId, so two objects with the same id match in collections
 * whatever their other fields hold.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message. A negative id marks a message not yet confirmed by the server.
 * Send state: -1 new, 2 sending, 0 sent, 1 failed. Type: 0 text, 1 voice, 2 image (content is
 * the local path or the server URL of the file).
 */
public class Message implements Parcelable {

    private long messageId;
    private long sessionId;
    private long userId;
    private String nick;
    private String avatar;
    private int sendState;
    private long time;
    private int messageType;
    private String content;
    /** Voice length in seconds. */
    private int voiceLength;
    /** Upload progress in percent; not stored. */
    private transient int progress;

    public Message() {
    }

    /**
     * Reads the eleven fields in writeToParcel's order. Progress is carried in the Parcel because
     * transient only keeps it out of Java serialization and, by Gson's default, out of JSON.
     */
    protected Message(Parcel in) {
        messageId = in.readLong();
        sessionId = in.readLong();
        userId = in.readLong();
        nick = in.readString();
        avatar = in.readString();
        sendState = in.readInt();
        time = in.readLong();
        messageType = in.readInt();
        content = in.readString();
        voiceLength = in.readInt();
        progress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(messageId);
        dest.writeLong(sessionId);
        dest.writeLong(userId);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeInt(sendState);
        dest.writeLong(time);
        dest.writeInt(messageType);
        dest.writeString(content);
        dest.writeInt(voiceLength);
        // Progress is written last, so it must also be read last.
        dest.writeInt(progress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /** The same object, or a message with the same id. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Message && ((Message) o).messageId == messageId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does. For example, id 0x100000002
        // gives 1 ^ 2 = 3. This keeps hashCode consistent with equals.
        return (int) (messageId ^ (messageId >>> 32));
    }

    public long getMessageId() {
        return messageId;
    }

    /**
     * Changing the id changes the results of equals and hashCode. A message already used as a
     * HashSet element or HashMap key is then no longer found there.
     */
    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
