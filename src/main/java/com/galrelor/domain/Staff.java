/*
 * Represents a staff member by id and name, parcelable so it can pass in bundles. Identity is the
 * id alone: two Staff with id 5 and different names are equal and hash alike.
 */
package com.galrelor.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A staff member as the schedule filter and its dialog show it.
 */
public class Staff implements Parcelable {

    private final long id;
    private final String name;

    public Staff(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Must read id then name, the order writeToParcel writes them.
     */
    protected Staff(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // The name is ignored, and instanceof makes a null argument give false.
        return o instanceof Staff && ((Staff) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals, so Staff work as set or map keys.
        return Long.valueOf(id).hashCode();
    }

    @Override
    public String toString() {
        // The name is the display text; it is null if the staff member was built with a null name.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }

    public static final Creator<Staff> CREATOR = new Creator<Staff>() {
        @Override
        public Staff createFromParcel(Parcel in) {
            return new Staff(in);
        }

        @Override
        public Staff[] newArray(int size) {
            return new Staff[size];
        }
    };
}
