/*
 * Checked exception carrying no data; only its class distinguishes this failure from others.
 */
package com.weldaza.fma.exception;

public class PasswordLowerCaseException extends Exception { }
