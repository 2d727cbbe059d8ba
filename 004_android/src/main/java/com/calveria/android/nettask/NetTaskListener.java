/*
 * Callback interface whose single method receives a NetTaskQueue.State value.
 */
package com.calveria.android.nettask;

public interface NetTaskListener {

    void notifyState(NetTaskQueue.State state);
}
