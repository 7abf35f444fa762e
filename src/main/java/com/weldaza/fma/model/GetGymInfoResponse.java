/*
 * Adds the studio's info to the SOAP status; it stays null until setGymInfo is called.
 */
package com.weldaza.fma.model;

public class GetGymInfoResponse extends BaseMindBodyResponse {

    private GymInfo gymInfo;

    public GymInfo getGymInfo() {
        return gymInfo;
    }

    public void setGymInfo(GymInfo gymInfo) {
        this.gymInfo = gymInfo;
    }
}
