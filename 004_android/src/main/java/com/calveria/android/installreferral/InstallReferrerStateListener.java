package com.calveria.android.installreferral;

/**
 * Listener callbacks for install referrer service state changes.
 */
public interface InstallReferrerStateListener {

    /**
     * Callback for the setup process.
     *
     * @param responseCode The response code of the setup process.
     */
    void onInstallReferrerSetupFinished(int responseCode);


    /**
     * Callback for when the service has been disconnected.
     */
    void onInstallReferrerServiceDisconnected();

}
