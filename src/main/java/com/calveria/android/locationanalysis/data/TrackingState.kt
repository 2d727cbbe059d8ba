package com.calveria.android.locationanalysis.data

/**
 * Whether location tracking runs; tracking may start only from [State.NOT_STARTED].
 */
object TrackingState {
    enum class State { NOT_STARTED, STARTED }

    /**
     * Volatile so a change made on one thread is seen by readers on other threads.
     */
    @Volatile
    private var state = State.NOT_STARTED

    @JvmStatic
    fun getState(): State = state

    @JvmStatic
    fun setState(state: State) {
        this.state = state
    }
}
