/*
 * Holds the name of the app's JPUSH_MESSAGE permission as a constant.
 */
package com.intel.yxapp;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.intel.yxapp.permission.JPUSH_MESSAGE";
    }
}
