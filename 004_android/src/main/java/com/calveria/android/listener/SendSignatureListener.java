/*
 * Callback interface with one no-argument method, shouldSendSignature, for implementers to handle.
 */
package com.calveria.android.listener;

public interface SendSignatureListener {

    void shouldSendSignature();
}
