// Replacement of the dik.arch library, which no registry serves.
package dik.arch;

public final class Da {

    public static boolean DEBUG;
}
