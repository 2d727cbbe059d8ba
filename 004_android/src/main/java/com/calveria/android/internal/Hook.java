/*
 * Plain data holder of boolean detection flags plus a byte array field, with no behavior of its
 * own.
 */
package com.calveria.android.internal;

public class Hook {

    public boolean isFoundVirtualXposed;
    public boolean isSandhookFound;
    public boolean isFoundFrida;
    public boolean isFoundSubstrate;
    public boolean isFoundTaichi;
    public byte[] suspiciousPackageNames;
}
