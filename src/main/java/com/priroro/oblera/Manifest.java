package com.priroro.oblera;

public final class Manifest {
    /**
     * Holds the custom permission string used for the Maps receive permission.
     */
    public static final class permission {
        /**
         * To apply permission for using Google Maps service.
         */
        public static final java.lang.String MAPS_RECEIVE="com.oblera.permission.MAPS_RECEIVE";
    }
}
