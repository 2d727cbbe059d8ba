/*
 * Final checked exception carrying only a message; it extends Exception directly, outside the
 * ShieldException hierarchy.
 */
package com.calveria.android.error2;

public final class ShieldFailureException extends Exception {

    public ShieldFailureException(String message) {
        super(message);
    }
}
