/*
 * Holds the release text and lets it travel between Android components as a Parcelable:
 * writeToParcel writes the text and the Parcel constructor reads it back, reached through CREATOR.
 */
package com.galrelor.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The studio's liability release that a client signs.
 */
public class LiabilityRelease implements Parcelable {

    private final String text;

    public LiabilityRelease(String text) {
        this.text = text;
    }

    /**
     * Reads in the order writeToParcel writes; with one field that is just the text.
     */
    protected LiabilityRelease(Parcel in) {
        text = in.readString();
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null text is written and read back as null.
        dest.writeString(text);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Creator<LiabilityRelease> CREATOR = new Creator<LiabilityRelease>() {
        @Override
        public LiabilityRelease createFromParcel(Parcel in) {
            return new LiabilityRelease(in);
        }

        @Override
        public LiabilityRelease[] newArray(int size) {
            return new LiabilityRelease[size];
        }
    };
}
