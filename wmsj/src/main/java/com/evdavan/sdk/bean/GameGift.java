/*
 * Holds one exchangeable gift: its text, image, red-envelope price, level range and validity
 * window, plus the exchange result, and moves it between Android components as a Parcelable.
 * Reading and writing follow one fixed field order, and the two booleans travel as ints. Once a
 * gift is exchanged, markExchanged, setExchangeTime and setExchangeCode record the result on the
 * same object.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gift ("礼包") that can be exchanged for red envelopes. Times are in ms.
 */
public class GameGift implements Parcelable {

    private long id;
    private String title;
    private String content;
    private String imageUrl;
    /**
     * The number of red envelopes one exchange costs.
     */
    private int requiredRedEnvelope;
    /**
     * The lower and upper level bounds for exchanging. They are kept as received and not checked
     * here.
     */
    private int exchangeMinLevel;
    private int exchangeMaxLevel;
    private long startTime;
    private long endTime;
    private long exchangeTime;
    /**
     * Of the setters here, only markExchanged changes this flag, and only to true.
     */
    private boolean exchanged;
    private String exchangeCode;
    private boolean unavailable;

    public GameGift() {
    }

    /**
     * Must mirror writeToParcel field for field: the id, three strings, three ints, three longs,
     * then the flag, code and flag. A single reordering misreads everything after it.
     */
    protected GameGift(Parcel in) {
        id = in.readLong();
        title = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        requiredRedEnvelope = in.readInt();
        exchangeMinLevel = in.readInt();
        exchangeMaxLevel = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        exchangeTime = in.readLong();
        // Booleans are stored as ints. Any non-zero value reads back as true, which matches the
        // 1/0 written in writeToParcel.
        exchanged = in.readInt() != 0;
        exchangeCode = in.readString();
        unavailable = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeInt(requiredRedEnvelope);
        dest.writeInt(exchangeMinLevel);
        dest.writeInt(exchangeMaxLevel);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(exchangeTime);
        dest.writeInt(exchanged ? 1 : 0);
        dest.writeString(exchangeCode);
        // Written last, so it must also be read last in the Parcel constructor.
        dest.writeInt(unavailable ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameGift> CREATOR = new Creator<GameGift>() {
        @Override
        public GameGift createFromParcel(Parcel in) {
            return new GameGift(in);
        }

        @Override
        public GameGift[] newArray(int size) {
            return new GameGift[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getRequiredRedEnvelope() {
        return requiredRedEnvelope;
    }

    public int getExchangeMinLevel() {
        return exchangeMinLevel;
    }

    public int getExchangeMaxLevel() {
        return exchangeMaxLevel;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExchangeTime() {
        return exchangeTime;
    }

    public void setExchangeTime(long exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public boolean isExchanged() {
        return exchanged;
    }

    public void markExchanged() {
        this.exchanged = true;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    /** Only greys the gift in the list. */
    public boolean isUnavailable() {
        return unavailable;
    }

}
