/*
 * Detail screen for one music item, opened from HomeActivity with guid, song and artist extras. It
 * shows the title and artist at once from those extras, then fetches /items/<guid> on a worker
 * thread. Back on the main thread through the handler, it fills in the header image, the
 * thumbnail, the buy button and a play button. The comments tab is built only when config.json
 * enables comments, and its fragment loads on its own. GATrackingHelper maps getController's value
 * to the MUSIC_DETAIL screen.
 */
package com.zalralor.devpackage.music;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.app_1396.R;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAAction;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;

import org.json.JSONObject;

/**
 * A music item: its header, a buy button where it has a buy link, a play button, and its
 * comments in a tab.
 */
public class MusicDetailActivity extends BaseDetailActivity {

    public static final String TAG = MusicDetailActivity.class.getName();

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // itemId and title are set from the extras before anything else, because the comments
        // fragment, the fetch path and the play button all use itemId.
        itemId = getIntent().getStringExtra("guid");
        title = getIntent().getStringExtra("song");
        init();
        initAppBar(false);
        titleTV.setText(title);
        descriptionTV.setText(getIntent().getStringExtra("artist"));
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With comments disabled, no adapter is set on the pager here.
        if (confMan.isCommentFeatureEnabled()) {
            initTabs();
        } else {
            hideTabLayout();
        }
        getDetail();
    }

    private void initTabs() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The page title is uppercased here, so a lookup through
        // TabPagerAdapter.getPositionByTitle must use the same uppercased string.
        adapter.addFragment(CommentsListFragment.newInstance(itemId), getString(R.string.comments).toUpperCase());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager, which creates the tabs; each tab then gets a plain
        // TextView holding its page title in place of its default view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tabView = new TextView(this);
            tabView.setText(adapter.getPageTitle(i));
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    }

    @Override
    protected void getDetail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A relative path, which HttpClient resolves against the backend URL. A failed
                    // request, or a body that is not an object, is only logged, and the screen
                    // keeps only what the extras gave it.
                    final DataRow item = new DataRow(new JSONObject(HttpClient.get().getString(Strings.build("/items/", itemId))));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDetail(item);
                        }
                    });
                } catch (Exception e) {
                    L.e(TAG, itemId, e);
                }
            }
        }).start();
    }

    private void showDetail(final DataRow item) {
        imageUrl = UrlUtils.getListImageUrl(item);
        setBlurredHeaderImage(imageUrl);
        Glide.with(this).load(imageUrl).placeholder(Utils.getPlaceholderId()).into(thumbnailIV);
        // setupBuyButton receives the item's buy URL, the label and the analytics action; its
        // result is kept in buyButton.
        buyButton = setupBuyButton(item.getValue(R.string.K_BUY_URL), R.string.buy, GAAction.BUY_MUSIC);
        addFontIconToToolBar(R.string.play, true).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPlayerHelper player = MediaPlayerHelper.getInstance();
                // A tap while this item's stream is already playing toggles pause and play; in any
                // other state it starts streaming this item.
                if (player.isStreamAlreadyPlaying(itemId)) {
                    player.togglePlay();
                } else {
                    player.startStreaming(item);
                }
            }
        });
    }

    @Override
    public String getController() {
        return "music";
    }
}
