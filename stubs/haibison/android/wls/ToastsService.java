// Replacement of the haibison.android.wls library, which no registry serves.
package haibison.android.wls;

import android.content.Context;
import android.widget.Toast;

public final class ToastsService {

    public static void startToShowShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
