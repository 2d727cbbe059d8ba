package com.calveria.android.core;

/**
 * Empty abstract base that all report types such as DeviceReport extend.
 */
public abstract class BaseReport {
}
