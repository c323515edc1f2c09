/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.daldato.cartmanssoundboard;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.daldato.cartmanssoundboard.permission.C2D_MESSAGE";
    }
}
