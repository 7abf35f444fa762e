/*
 * Checked exception with no members; catch blocks recognise the failure purely by type.
 */
package com.weldaza.fma.exception;

public class PasswordNumericOrSpecialCharException extends Exception { }
