/*
 * Carries one platform game's id, name, page URL, icon URL and description between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and only the name, URL and description have getters.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game of the platform (game attention list, game web page).
 */
public class Game implements Parcelable {

    private long id;
    private String name;
    private String url;
    private String iconUrl;
    private String description;

    public Game() {
    }

    /**
     * Reads the long id and then the four strings in writeToParcel's order. Reordering either side
     * alone shifts every later field.
     */
    protected Game(Parcel in) {
        id = in.readLong();
        name = in.readString();
        url = in.readString();
        iconUrl = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(iconUrl);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds Game objects and arrays through this public static CREATOR, which every
     * Parcelable needs.
     */
    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
