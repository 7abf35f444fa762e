package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A schedule tab of the studio: what it lists and for which programs.
 */
public class MBOTab implements Serializable {

    /**
     * What a tab lists: classes of a day, enrollments of a day, or enrollments from today on.
     */
    public enum Type { CLASSES, SINGLE_DAY_ENROLLMENTS, ENROLLMENTS }

    private final String name;
    private final Type type;
    private final int[] programIDs;

    public MBOTab(String name, Type type, int[] programIDs) {
        this.name = name;
        this.type = type;
        this.programIDs = programIDs;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public int[] getProgramIDs() {
        return programIDs;
    }
}
