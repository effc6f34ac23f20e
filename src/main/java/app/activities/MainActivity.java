/*
 * Shows the main screen: it sets the layout through the base activity's intent builder before the
 * base onCreate runs, and adds the channel list fragment only on a fresh start. Menu building and
 * clicks go to the base activity's shared menu code, with the default handling as a fallback.
 */
package app.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.R;
import app.fragments.RadioChannelsFragment;

/** The main screen: the radio channels. */
public final class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        assignIntentBuilder().setLayoutId(R.layout.activity__main);
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second list.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment__channels, new RadioChannelsFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        setupCommonOptionMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleCommonMenuItemClicks(item.getItemId()) || super.onOptionsItemSelected(item);
    }
}
