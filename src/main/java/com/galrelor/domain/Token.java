package com.galrelor.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An access token from the booking server's token endpoint, with the state it was stored in.
 */
public class Token {

    public enum TokenState { User, Access }

    @SerializedName("AccessToken")
    private String accessToken;
    private TokenState state;
    private Date dateTime;

    public String getAccessToken() {
        return accessToken;
    }

    public TokenState getState() {
        return state;
    }

    public void setState(TokenState state) {
        this.state = state;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
}
