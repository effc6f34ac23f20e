// Replacement of the dlessa.android.start_app_ads library, which no registry serves.
package dlessa.android.start_app_ads;

public final class Saa {

    public static boolean DEBUG;
}
