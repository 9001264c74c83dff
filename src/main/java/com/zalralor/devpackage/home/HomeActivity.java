/*
 * Entry screen: it starts the shared player once, then fetches the backend's /items list on a
 * worker thread and shows the titles in a plain list. The result comes back through a main-looper
 * handler. There, showItems records in preferences whether any music exists, fills the list, and
 * maps each tap, by position, to a MusicDetailActivity for that item.
 */
package com.zalralor.devpackage.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalralor.app_1396.R;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: starts the player and lists the backend's music items; a tap opens one.
 */
public class HomeActivity extends BaseActivity {

    public static final String TAG = HomeActivity.class.getName();

    private ListView listView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() must come first, because it sets prefMan, which showItems reads later.
        init();
        MediaPlayerTask.start(this);
        listView = new ListView(this);
        setContentView(listView);
        loadItems();
    }

    private void loadItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<DataRow> items = DataRow.fromJsonArray(HttpClient.get().getString("/items"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showItems(items);
                        }
                    });
                } catch (Exception e) {
                    // On failure the list stays empty and has_music_section is left as it was.
                    L.e(TAG, "items can't be loaded", e);
                }
            }
        }).start();
    }

    private void showItems(final List<DataRow> items) {
        // Stored as true whenever at least one item came back; an empty list writes false.
        prefMan.setBoolean("has_music_section", !items.isEmpty());
        List<String> titles = new ArrayList<>();
        for (DataRow item : items) {
            titles.add(item.getValue(R.string.K_TITLE));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // titles was built from items in the same order, so a list position indexes straight into
        // items; the captured list is the one shown.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataRow item = items.get(position);
                Intent intent = new Intent(HomeActivity.this, MusicDetailActivity.class);
                // MusicDetailActivity reads these extras: guid becomes its itemId, song its title
                // and artist its description line.
                intent.putExtra("guid", item.getValue(R.string.K_GUID));
                intent.putExtra("artist", item.getValue(R.string.K_ARTIST));
                intent.putExtra("song", item.getValue(R.string.K_TITLE));
                startActivity(intent);
            }
        });
    }
}
