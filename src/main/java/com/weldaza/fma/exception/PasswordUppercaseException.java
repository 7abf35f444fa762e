/*
 * Checked exception without fields or message; the thrown type itself is the signal.
 */
package com.weldaza.fma.exception;

public class PasswordUppercaseException extends Exception { }
