/*
 * Holds the permission name string constant declared for this package.
 */
package com.JaltaTix.finder;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.JaltaTix.finder.permission.C2D_MESSAGE";
    }
}
