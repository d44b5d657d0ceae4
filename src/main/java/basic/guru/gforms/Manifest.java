/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package basic.guru.gforms;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="basic.guru.gforms.permission.C2D_MESSAGE";
    }
}
