/*
 * Declares the custom permission name constant for this application package.
 */
package com.soldenor.sxzh;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.soldenor.sxzh.permission.JPUSH_MESSAGE";
    }
}
