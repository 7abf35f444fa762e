/*
 * Holds the signed-in client's id, names and user name, plus a public, freely set profile image
 * URL.
 */
package com.galrelor.domain;

/**
 * The signed-in client.
 */
public class User {

    public String profileImageUrl;
    private long id;
    private String firstName;
    private String lastName;
    private String username;

    public User(long id, String firstName, String lastName, String username) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
    }

    public long getId() {
        return id;
    }

    public String getFullName() {
        // Joins the names with one space; a null part shows as "null", so first "Ann" with no last
        // name gives "Ann null".
        return firstName + " " + lastName;
    }

    public String getUsername() {
        return username;
    }
}
