// Replacement of the haibison.android.ads library, which no registry serves.
package haibison.android.ads;

public final class AdMob {

    /** Devices that get test ads; none here. */
    public static final String[] TEST_DEVICE_IDS = {};
}
