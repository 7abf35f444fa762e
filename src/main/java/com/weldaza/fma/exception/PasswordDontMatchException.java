/*
 * Checked exception with no state; callers identify the failure by its type alone.
 */
package com.weldaza.fma.exception;

public class PasswordDontMatchException extends Exception { }
