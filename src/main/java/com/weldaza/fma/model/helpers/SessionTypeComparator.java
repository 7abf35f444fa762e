/*
 * Sorts session types alphabetically by name without regard to case; a null name on either side
 * throws NullPointerException.
 */
package com.weldaza.fma.model.helpers;

import com.weldaza.fma.model.SessionType;

import java.util.Comparator;

/**
 * Orders session types by name, ignoring case.
 */
public class SessionTypeComparator implements Comparator<SessionType> {

    @Override
    public int compare(SessionType first, SessionType second) {
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
