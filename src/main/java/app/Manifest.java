/*
 * Holds custom permission names as string constants, each prefixed with the application package
 * name.
 */
package app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.freeradioBrazil.permission.C2D_MESSAGE";

    public static final String GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST = "com.freeradioBrazil.GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST";
  }
}
