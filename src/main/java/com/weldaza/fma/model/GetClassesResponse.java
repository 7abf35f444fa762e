/*
 * Extends the SOAP status with the page's classes, in a list created empty and filled in place,
 * plus the total page count.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of classes or enrollments.
 */
public class GetClassesResponse extends BaseMindBodyResponse {

    /**
     * Final and not null; the getter returns this same list, so items are added through it.
     */
    private final List<MBClass> classes = new ArrayList<>();
    private int totalPageCount;

    public List<MBClass> getClasses() {
        return classes;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }
}
