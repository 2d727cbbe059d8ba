/*
 * ShieldException subtype that hands its message, and optionally a cause, straight to the
 * superclass constructors; ShieldDetailException extends it.
 */
package com.calveria.android.error2;

public class ShieldWrappedException extends ShieldException {
    public ShieldWrappedException(String message) {
        super(message);
    }

    public ShieldWrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
