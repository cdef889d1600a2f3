/*
 * Holds the app's Maps receive permission name as a constant.
 */
package de.talvelio.afsadressapp;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="de.talvelio.permission.MAPS_RECEIVE";
    }
}
