/*
 * Holds permission names as string constants, grouped in a nested permission class.
 */
package com.minotia.logout_;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.minotia.logout_.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.zenvabex.apps.permission.MAPS_RECEIVE";
    }
}
