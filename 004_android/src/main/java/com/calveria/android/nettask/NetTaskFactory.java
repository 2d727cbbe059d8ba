/*
 * Declares an empty public class with no fields or methods.
 */
package com.calveria.android.nettask;

public class NetTaskFactory {
}
