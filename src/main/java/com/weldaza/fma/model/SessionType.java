/*
 * Holds a program's session type with its ID, name and program ID, and passes it between Android
 * components as a Parcelable. Equality and hash code use the ID alone, so two instances with the
 * same ID but different names count as equal.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kind of session a program offers.
 */
public class SessionType implements Parcelable {

    private final int id;
    private final String name;
    private final int programId;

    public SessionType(int id, String name, int programId) {
        this.id = id;
        this.name = name;
        this.programId = programId;
    }

    /**
     * Reads id, name and programId in the same order that writeToParcel writes them; changing one
     * order without the other mixes up the fields.
     */
    protected SessionType(Parcel in) {
        id = in.readInt();
        name = in.readString();
        programId = in.readInt();
    }

    public String getName() {
        return name;
    }

    public int getProgramId() {
        return programId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SessionType && ((SessionType) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(programId);
    }

    /**
     * Android rebuilds parcelled instances through this public static CREATOR field.
     */
    public static final Creator<SessionType> CREATOR = new Creator<SessionType>() {
        @Override
        public SessionType createFromParcel(Parcel in) {
            return new SessionType(in);
        }

        @Override
        public SessionType[] newArray(int size) {
            return new SessionType[size];
        }
    };
}
