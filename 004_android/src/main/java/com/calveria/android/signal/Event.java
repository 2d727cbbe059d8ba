/*
 * A single callback that receivers invoke when a signature should be sent.
 */
package com.calveria.android.signal;

public interface Event {

    void shouldSendSignature();

}
