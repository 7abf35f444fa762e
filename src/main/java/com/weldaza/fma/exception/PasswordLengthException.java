/*
 * Checked exception without fields or message; its type alone tells callers what failed.
 */
package com.weldaza.fma.exception;

public class PasswordLengthException extends Exception { }
