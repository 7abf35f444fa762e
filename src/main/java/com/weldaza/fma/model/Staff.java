/*
 * Holds a staff member's ID and names; getName joins first and last name with one space, so a null
 * part shows as the text null.
 */
package com.weldaza.fma.model;

/**
 * A staff member as the SOAP services send it.
 */
public class Staff {

    private final long id;
    private final String firstName;
    private final String lastName;

    public Staff(long id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return firstName + " " + lastName;
    }
}
