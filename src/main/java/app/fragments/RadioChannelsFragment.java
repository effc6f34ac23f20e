/*
 * Lists the channel names from the web service's file for the country. It reloads on every start
 * and whenever a local reload broadcast arrives. Each load runs on one shared background thread:
 * it fetches and parses the JSON array, sorts it by the stored setting, then posts the names to
 * the main thread to replace the adapter's contents. The receiver is registered only between
 * onStart and onStop, so reloadData reaches only started fragments.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.BuildConfig;
import app.services.RadioWebService;
import app.utils.AppSettings;

import haibison.android.fad7.Fad7;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The web service's radio channels for the app's country, sorted by the setting. */
public final class RadioChannelsFragment extends Fad7 {

    private static final String ID = "5e8b1f27-c4a903d6-72f15e8a-0b3d9c41.RadioChannelsFragment";
    private static final String ACTION_RELOAD_DATA = ID + ".RELOAD_DATA";
    /**
     * One thread shared by every instance, so loads run one after another in the order they were
     * asked for.
     */
    private static final Executor LOADER = Executors.newSingleThreadExecutor();

    /**
     * Set in onCreateView, which runs before onStart, the first caller of loadData.
     */
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    /** Makes each shown RadioChannelsFragment load and sort its channels again. */
    public static void reloadData(Context context) {
        // Goes through LocalBroadcastManager, so only this process's receivers get it; a stopped
        // fragment misses it but loads again on its next start.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_RELOAD_DATA));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(reloadReceiver,
                new IntentFilter(ACTION_RELOAD_DATA));
        loadData();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reloadReceiver);
        super.onStop();
    }

    private void loadData() {
        // The background task reads settings through the application context, not through the
        // fragment.
        final Context context = getContext().getApplicationContext();
        // The adapter may only be changed on the main thread, so the result is posted through this
        // handler.
        final Handler handler = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            final List<String> names = new ArrayList<>();
            try {
                final JSONArray channels = new JSONArray(RadioWebService.fetch(
                        RadioWebService.ServerFactory.getServer(context).getUrlOfRadioChannels(context)));
                // JSONArray cannot be sorted, so the objects are copied into a list. For listens
                // 5, 20 and 1, setting 1 gives 20, 5, 1, and a missing listens field counts as 0.
                // Any other setting sorts by name ignoring case, so "beta" and "Alpha" give Alpha,
                // beta.
                final List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < channels.length(); i++) list.add(channels.getJSONObject(i));
                // 0: by name; 1: most listened first.
                list.sort(AppSettings.getRadioChannelsSortBy(context) == 1
                        ? Comparator.comparingLong((JSONObject c) -> c.optLong("listens")).reversed()
                        : Comparator.comparing((JSONObject c) -> c.optString("name"),
                                String.CASE_INSENSITIVE_ORDER));
                // getString throws for a channel without a name; names then keeps only the
                // channels sorted before it.
                for (final JSONObject channel : list) names.add(channel.getString("name"));
            } catch (Exception e) {
                // Network and parse failures are only logged, and the list is still replaced with
                // whatever names were gathered, possibly none.
                Log.e(BuildConfig.TAG, e.getMessage(), e);
            }
            // clear followed by addAll replaces the whole list, so a load that fails at the start
            // empties the screen.
            handler.post(() -> {
                adapter.clear();
                adapter.addAll(names);
            });
        });
    }
}
