/*
 * Final ShieldWrappedException subtype constructed from a message and a detail string.
 */
package com.calveria.android.error2;

public final class ShieldDetailException extends ShieldWrappedException {

    public ShieldDetailException(String message, String detail) {
        super(message);
    }
}
