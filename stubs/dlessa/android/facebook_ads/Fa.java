// Replacement of the dlessa.android.facebook_ads library, which no registry serves.
package dlessa.android.facebook_ads;

public final class Fa {

    public static boolean DEBUG;
}
