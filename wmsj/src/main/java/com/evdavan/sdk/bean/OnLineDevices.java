/*
 * Describes one device the account is signed in on, with its type, display name and device id. It
 * travels between Android components as a Parcelable whose read and write orders match.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device the account is logged in on. Device type: 1 iOS, 2 Android.
 */
public class OnLineDevices implements Parcelable {

    private int deviceType;
    private String deviceName;
    private String deviceId;

    public OnLineDevices() {
    }

    /**
     * Reads the type, name and id in the exact order writeToParcel writes them. Changing one order
     * alone misreads the fields that follow.
     */
    protected OnLineDevices(Parcel in) {
        deviceType = in.readInt();
        deviceName = in.readString();
        deviceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceType);
        dest.writeString(deviceName);
        dest.writeString(deviceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds devices and device arrays from a Parcel through this CREATOR.
     */
    public static final Creator<OnLineDevices> CREATOR = new Creator<OnLineDevices>() {
        @Override
        public OnLineDevices createFromParcel(Parcel in) {
            return new OnLineDevices(in);
        }

        @Override
        public OnLineDevices[] newArray(int size) {
            return new OnLineDevices[size];
        }
    };

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

}
