/*
 * Checked base exception that ShieldWrappedException extends, carrying a message and optionally an
 * underlying cause.
 */
package com.calveria.android.error2;

public class ShieldException extends Exception {

    public ShieldException(String message) {
        super(message);
    }

    public ShieldException(String message, Throwable cause) {
        super(message, cause);
    }

}
