// Replacement of the haibison.android.underdogs library, which no registry serves: a marker.
package haibison.android.underdogs;

public @interface CallSuper {
}
