/*
 * Holds one class or enrollment: its id, name, start and end times, teacher and session type, all
 * set once by the constructor. The Date objects are stored and returned as given, so changing one
 * got through a getter changes the class's time too.
 */
package com.weldaza.fma.model;

import java.util.Date;

/**
 * A scheduled class or enrollment: when, who teaches it and of which session type.
 */
public class MBClass {

    /**
     * No getter exposes the id.
     */
    private final int id;
    private final String name;
    private final Date startDateTime;
    private final Date endDateTime;
    private final Staff staff;
    private final SessionType sessionType;

    public MBClass(int id, String name, Date startDateTime, Date endDateTime, Staff staff, SessionType sessionType) {
        this.id = id;
        this.name = name;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.staff = staff;
        this.sessionType = sessionType;
    }

    public String getName() {
        return name;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public Staff getStaff() {
        return staff;
    }

    public SessionType getSessionType() {
        return sessionType;
    }
}
