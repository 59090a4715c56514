/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.milelix.goetiax;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.milelix.goetiax.permission.C2D_MESSAGE";
    }
}
