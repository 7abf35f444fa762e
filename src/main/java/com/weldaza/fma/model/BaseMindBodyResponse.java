/*
 * Holds the status, error code and message a SOAP result carries, set together through setStatus.
 */
package com.weldaza.fma.model;

/**
 * The status part that every SOAP result carries.
 */
public class BaseMindBodyResponse {

    private static final String STATUS_SUCCESS = "Success";

    private String status;
    private String errorCode;
    private String message;

    public boolean isSuccess() {
        // An exact, case-sensitive match: null, "success" or any other status counts as failure.
        return STATUS_SUCCESS.equals(status);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setStatus(String status, String errorCode, String message) {
        this.status = status;
        this.errorCode = errorCode;
        this.message = message;
    }
}
