/*
 * Exposes the C2D_MESSAGE permission name as a compile-time string constant.
 */
package ch.beekeeper.cellpack;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "ch.beekeeper.cellpack.permission.C2D_MESSAGE";
    }
}
