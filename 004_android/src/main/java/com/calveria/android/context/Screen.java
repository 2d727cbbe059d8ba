/*
 * Holds one display's real pixel width and height, its density in dpi, and its horizontal and
 * vertical dots per inch. It is a mutable value object with package-private getters and setters.
 */
package com.calveria.android.context;

class Screen {

    private int realWidth;
    private int realHeight;
    private int densityDpi;
    private float xdpi;
    private float ydpi;

    /**
     * Density and both dpi values keep their Java defaults of 0 and 0.0f until their setters are
     * called.
     */
    Screen(int realWidth, int realHeight) {
        this.realWidth = realWidth;
        this.realHeight = realHeight;
    }

    Screen(int realWidth, int realHeight, int densityDpi, float xdpi, float ydpi) {
        this.realWidth = realWidth;
        this.realHeight = realHeight;
        this.densityDpi = densityDpi;
        this.xdpi = xdpi;
        this.ydpi = ydpi;
    }

    float getXdpi() {
        return xdpi;
    }

    float getYdpi() {
        return ydpi;
    }

    int getDensityDpi() {
        return densityDpi;
    }

    int getRealHeight() {
        return realHeight;
    }

    int getRealWidth() {
        return realWidth;
    }

    void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    void setRealWidth(int realWidth) {
        this.realWidth = realWidth;
    }

    void setXdpi(float xdpi) {
        this.xdpi = xdpi;
    }

    void setYdpi(float ydpi) {
        this.ydpi = ydpi;
    }
}
