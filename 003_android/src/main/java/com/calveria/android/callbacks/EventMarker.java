package com.calveria.android.callbacks;

/**
 * Marker interface with no methods, used only as a type tag.
 */
public interface EventMarker {
}
