/*
 * Carries one scanned app's package name across a binder as a Parcel. writeToParcel writes the
 * single string and CREATOR reads it back in the same order, so any field added later must be
 * written and read at the same position in both.
 */
package com.example.libsecurity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app that a security scan looked at, carried across the scan-listener binder by its package
 * name.
 */
public class OHAVLAppInfo implements Parcelable {
    public static final Creator<OHAVLAppInfo> CREATOR = new Creator<OHAVLAppInfo>() {
        @Override
        public OHAVLAppInfo createFromParcel(Parcel in) {
            return new OHAVLAppInfo(in.readString());
        }

        @Override
        public OHAVLAppInfo[] newArray(int size) {
            return new OHAVLAppInfo[size];
        }
    };

    public String packageName;

    public OHAVLAppInfo(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
    }
}
