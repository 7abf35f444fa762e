package com.weldaza.fma.model.views;

/**
 * A class the client attended and may review, as a review alarm carries it.
 */
public class ReviewEvent {

    private int classId;
    private String className;
    private String staffName;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getStaffName() {
        return staffName;
    }
}
