/*
 * Four callbacks with no arguments, one for each numbered step.
 */
package com.calveria.android.signal;

public interface SignalStepListener {

    void onStepOne();

    void onStepTwo();

    void onStepThree();

    void onStepFour();
}
