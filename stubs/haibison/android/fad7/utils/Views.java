// Replacement of the haibison.android.fad7 library, which no registry serves.
package haibison.android.fad7.utils;

import android.app.Activity;
import android.view.View;

public final class Views {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
