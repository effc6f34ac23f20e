// Replacement of the dlessa.android.ad_mob library, which no registry serves.
package dlessa.android.ad_mob;

public final class AdMob {

    public static boolean DEBUG;
}
