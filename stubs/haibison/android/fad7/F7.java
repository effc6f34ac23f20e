// Replacement of the haibison.android.fad7 library, which no registry serves.
package haibison.android.fad7;

public final class F7 {

    public static boolean DEBUG;
}
