// Replacement of the haibison.android.fad7 library, which no registry serves: an activity whose
// own intent extras choose its layout and whether a Toolbar is its action bar.
package haibison.android.fad7;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.Toolbar;

public class ActivityWithFragments extends FragmentActivity {

    public static final String EXTRA_USE_TOOLBAR_AS_ACTION_BAR = "haibison.android.fad7.USE_TOOLBAR_AS_ACTION_BAR";
    public static final String EXTRA_LAYOUT_ID = "haibison.android.fad7.LAYOUT_ID";

    public final class IntentBuilder {

        public IntentBuilder setUseToolbarAsActionBar() {
            return setUseToolbarAsActionBar(true);
        }

        public IntentBuilder setUseToolbarAsActionBar(boolean value) {
            getIntent().putExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, value);
            return this;
        }

        public IntentBuilder setLayoutId(int layoutId) {
            getIntent().putExtra(EXTRA_LAYOUT_ID, layoutId);
            return this;
        }
    }

    protected IntentBuilder assignIntentBuilder() {
        return new IntentBuilder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, false)) {
            final Toolbar toolbar = new Toolbar(this);
            content.addView(toolbar);
            setActionBar(toolbar);
        }
        final int layoutId = getIntent().getIntExtra(EXTRA_LAYOUT_ID, 0);
        if (layoutId != 0) getLayoutInflater().inflate(layoutId, content);
        setContentView(content);
    }
}
