package com.calveria.android.internal;

/**
 * Config class to configure features
 */

public class Config {

    /**
     * Feature version of the SDK features to use.
     */
    public long featureVersion = 1050600;

    /**
     * By default, it's false
     */
    public boolean autoBlock = false;

    /**
     * By default, it's false
     */
    public boolean autoCaptcha = false;

    /**
     * By default, it's true.
     */
    public boolean callback = true;
}
