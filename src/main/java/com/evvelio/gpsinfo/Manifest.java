/*
 * Holds the app's maps-receive permission name as a string constant.
 */
package com.evvelio.gpsinfo;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.evvelio.gpsinfo.permission.MAPS_RECEIVE";
    }
}
