/*
 * Base activity for item detail screens that builds a collapsing app bar with an optional header
 * image, a tab pager and an action panel of share, favorite, like and comment buttons. init()
 * fills the three click-listener fields first; initAppBar then finds the header views, wires the
 * collapse effects and builds the panel buttons from whatever those listener fields hold, so init
 * must have run before initAppBar. While the app bar scrolls, a listener fades a backdrop and
 * switches the toolbar, title and every view in toolbarButtons between expanded and collapsed
 * colors. Results that are not handled here are posted to ActivityResultBus.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.zalralor.app_1396.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAAction;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;

import java.util.ArrayList;

public abstract class BaseDetailActivity extends BaseActivity implements OnUserActionLiked, OnUserActionCommentPost {

    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;

    protected ActionPanel actionPanel;
    protected ActionButton actionShare;
    protected ActionButton actionFavorite;
    protected ActionButton actionLike;
    protected ActionButton actionComment;

    protected CollapsingToolbarLayout collapsingToolBar;
    protected RelativeLayout itemDataLayout;
    protected ImageView thumbnailIV;
    protected TextView titleTV;
    protected TextView descriptionTV;
    protected TextView additionalInfoTV;
    protected LinearLayout  frameLayout;
    private boolean isToolbarTextAppearing;
    protected AppBarLayout appBarLayout;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    protected View buyButton;

    /**
     * Opacity given to the header image drawable, on the 0 to 255 scale, so 80 leaves it about a
     * third opaque over the app bar.
     */
    public static final int ALPHA = 80;
    /**
     * Radius passed to GraphicsHelper.blur when the header image is shown blurred.
     */
    public static final int BLUR_RADIUS = 5;

    protected String guid;

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 140 and 216 are consumed here; any other code is forwarded to the bus
        // instead.
        switch (requestCode) {
            case 140:
                TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
                break;
            case 216:
                // The share is only run again when the stored "age_gate" value equals "passed" and
                // the result code is 7; any other combination drops the result.
                if ("passed".equals(prefMan.getString("age_gate")) && resultCode == 7) {
                    shareClickListener.execute();
                }
                break;
            default:
                // Wrap Android results into a simple POJO
                ActivityResultEvent event = new ActivityResultEvent(requestCode, resultCode, data);
                // Post the event to the bus
                ActivityResultBus.getInstance().postQueue(event);
                break;
        }
    }

    /**
     * Get detail for the specific item
     */
    protected void getDetail() {
        //to be implemented by descendant
    }

    /**
     * Views other than the thumbnail and text fields are not null-checked here or in
     * initCollapsingEffects, so the layout must contain the app bar, collapsing toolbar, fading
     * backdrop and toolbar title. withPermanentTitle keeps the toolbar title visible in both
     * states instead of fading it in on collapse.
     */
    protected void initAppBar(boolean withPermanentTitle) {
        initToolBar();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);
        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        if (thumbnailIV != null) {
            // Tapping the header thumbnail opens the full-screen photo view.
            thumbnailIV.setOnClickListener(showPhotoClickListener);
        }
        titleTV = (TextView) findViewById(R.id.news_title);
        descriptionTV = (TextView) findViewById(R.id.news_date);
        additionalInfoTV = (TextView) findViewById(R.id.add_info);

        if (titleTV != null) {
            titleTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
            titleTV.setLinkTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }

        if (descriptionTV != null) {
            descriptionTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }

        if (additionalInfoTV != null) {
            additionalInfoTV.setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_SUBTITLE_COLOR));
        }
        frameLayout = (LinearLayout) findViewById(R.id.linear_layout);
        initCollapsingEffects(withPermanentTitle);
        initActionPanel();
    }

    @Override
    public void onCommentPostedSuccessfully(String item) {
        // A posted comment makes the Comments tab reload, found by its upper-cased title; nothing
        // happens without a pager or if that tab is not a CommentsListFragment.
        ViewPager viewPager = getViewPager();
        if (viewPager == null) {
            return;
        }

        if (viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter) {
            TabPagerAdapter tabAdapter = (TabPagerAdapter) viewPager.getAdapter();
            Fragment fragment = tabAdapter.getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (fragment != null && fragment instanceof CommentsListFragment) {
                ((CommentsListFragment) fragment).getComments(true, false);
            }
        }
    }

    /**
     * initGeneralButtons and setUpActionPanel both dereference actionPanel, so they only run when
     * the layout has one.
     */
    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Each added icon goes into toolbarButtons so setIconsColor recolors it when the app bar
     * collapses or expands.
     */
    protected View addFontIconToToolBar(int name, boolean accentBackground) {
        View button = ViewBuilder.addFontIconToToolBar(toolbar, name);
        if (accentBackground) {
            ((TextView) button.findViewById(R.id.icon_toolbar_button)).setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        }
        toolbarButtons.add(button);
        return button;
    }

    protected void setUpActionPanel() {
        // Buttons appear in the order share, favorite, like, comment; favorite and like are always
        // present, while share and comment depend on the configuration flags.
        ArrayList<ActionButton> actionButtons = new ArrayList<>();
        if (confMan.isSharingFeatureEnabled()) {
            actionButtons.add(actionShare);
        }
        actionButtons.add(actionFavorite);
        actionButtons.add(actionLike);
        if (confMan.isCommentFeatureEnabled()) {
            actionButtons.add(actionComment);
        }
        actionPanel.setUpActionButtons(actionButtons.toArray(new ActionButton[actionButtons.size()]));
    }

    protected void initGeneralButtons() {
        // The listener fields are read at this moment, so they must already be set by
        // initListeners or a subclass.
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE, shareClickListener);
        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE, favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE, likeClickListener);
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment tap is tracked before anything else, so it is counted even when
                // there is no pager or no Comments tab.
                GAScreen gaScreen = GATrackingHelper.getDetailScreenByController(getController());
                GATrackingHelper.trackComment(gaScreen);

                ViewPager viewPager = getViewPager();
                if (viewPager == null) {
                    return;
                }
                // Stays -1 when the adapter is not a TabPagerAdapter or has no tab with the
                // upper-cased Comments title, and then only the tracking above takes effect.
                int position = -1;
                if (viewPager.getAdapter() != null && viewPager.getAdapter() instanceof TabPagerAdapter) {
                    TabPagerAdapter tabAdapter = (TabPagerAdapter) viewPager.getAdapter();
                    position = tabAdapter.getPositionByTitle(getString(R.string.comments).toUpperCase());
                }
                if (position != -1) {
                    // Each tab's custom view gets its selected state set by hand, so every tab is
                    // expected to have a custom view; with three tabs and position 2, only the
                    // third is marked selected.
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                    }

                    tabLayout.getTabAt(position).select();
                    viewPager.setCurrentItem(position);
                    TabPagerAdapter tabAdapter = (TabPagerAdapter) viewPager.getAdapter();
                    final Fragment fragment = tabAdapter.getFragmentByTitle(getString(R.string.comments).toUpperCase());
                    if (fragment != null && fragment instanceof CommentsListFragment) {
                        ((CommentsListFragment) fragment).showKeyboard();
                    }
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * This method prepares listeners for app bar and toolbar to determine their current state: collapsed or expanded
     * and applies color and alpha changes according to that.
     * Also it changes color and text appearing of toolbar
     */
    @SuppressLint("NewApi")
    private void initCollapsingEffects(final boolean withPermanentTitle) {
        // The built-in scrims are cleared because the fading backdrop and the toolbar background
        // below do the coloring instead.
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);

        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
        fadingBackdrop.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));

        final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (withPermanentTitle) {
            toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        } else {
            toolbarTitle.setAlpha(0);
        }
        toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // Adding the up button layout lets setIconsColor recolor it with the other toolbar icons.
        toolbarButtons.add(toolbar.findViewById(R.id.up_button_layout));

        setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow records that the collapsed styling was applied, so the expanded styling is
            // restored only once after leaving the collapsed state.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int toolBarHeight = toolbar.getMeasuredHeight();
                int appBarMeasuredHeight = appBarLayout.getMeasuredHeight();
                // The share of the scrollable height still visible is scaled to 0..255: with an
                // app bar of 600 and a toolbar of 100, offset 0 gives 255, offset -250 gives 127.5
                // and offset -500 gives 0.
                Float alphaFloat = ((appBarMeasuredHeight - toolBarHeight + verticalOffset) / (float) (appBarMeasuredHeight - toolBarHeight)) * 255f;
                // The backdrop alpha is the inverse, so the backdrop is transparent when expanded
                // (255 - 255 = 0), half opaque midway (255 - 128 = 127) and fully opaque when
                // collapsed.
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(alphaFloat));
                scrollRange = appBarLayout.getTotalScrollRange();
                // verticalOffset runs from 0 down to minus the total scroll range, so the sum is
                // zero only when the bar is fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    if (withPermanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        // The flag keeps the fade-in from being restarted on every offset callback
                        // while the bar stays collapsed.
                        if (!isToolbarTextAppearing) {
                            toolbarTitle.animate().alpha(1).setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }
                    setIconsColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));

                    toolbar.setBackground(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;
                    if (withPermanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                        toolbarTitle.animate().alpha(0).setDuration(250);
                    }
                    setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    isShow = false;
                }
            }
        });
    }

    private void setIconsColor(int color) {
        // Only LinearLayout entries whose first child is a TextView are recolored; any other view
        // in the list is skipped.
        for (View button : toolbarButtons) {
            if (button instanceof LinearLayout) {
                View view = ((LinearLayout) button).getChildAt(0);
                if (view != null && view instanceof TextView) {
                    ((TextView) view).setTextColor(color);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The key joins the literal "favortie", the controller and the item id with underscores,
        // for example "favortie_news_42", and the stored boolean sets the favorite button's
        // selected state on each start.
        final String favKey = Strings.build("favortie", "_", getController(), "_", getGuid());

        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(favKey));
        }
        // likeClickListener is used without a null check, so init must have run before onStart.
        likeClickListener.getLikesCount();
    }

    private OnClickListener showPhotoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without an image URL the tap does nothing; otherwise the URL and title are handed
            // over and the id extra is left empty.
            if (imageUrl != null) {
                final Intent intent = new Intent(context, PhotoViewActivity.class);
                intent.putExtra("thumbnail", imageUrl);
                intent.putExtra("id", "");
                intent.putExtra("title", title);
                startActivity(intent);
            }
        }
    };

    public View setupBuyButton(final String buyUrl, final int nameId, final GAAction gaAction) {
        return setupBuyButton(buyUrl, nameId, new OnClickListener() {
            @Override
            public void onClick(View v) {
                GATrackingHelper.trackBuyEvent(gaAction);
                // When the network is down a short toast is shown instead of opening the link.
                if (!Utils.isNetworkUp()) {
                    MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
                } else {
                    Intent intentCommerce = new Intent(Intent.ACTION_VIEW, Uri.parse(buyUrl));
                    // FLAG_ACTIVITY_NO_HISTORY keeps the opened viewer activity out of the back
                    // stack once the user leaves it.
                    intentCommerce.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intentCommerce);
                }
            }
        });
    }

    public View setupBuyButton(final String buyUrl, final int nameId, OnClickListener onClickListener) {
        View view = null;
        // Returns null when buyUrl is empty, so callers must handle a missing button; otherwise a
        // text button is added to the toolbar.
        if (!Utils.isEmpty(buyUrl)) {
            view = addTextButtonToToolBar(nameId, true);
            view.setOnClickListener(onClickListener);
        }
        return view;
    }

    protected void hideTabLayout() {
        // Both heights are taken from layout params, so they must be explicit pixel sizes; an app
        // bar of 600 with tabs of 48 becomes 552.
        int tabHeight = tabLayout.getLayoutParams().height;
        int appbarHeight = appBarLayout.getLayoutParams().height;
        // New CoordinatorLayout params replace the existing ones, with full width and the reduced
        // height.
        ViewGroup.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, appbarHeight - tabHeight);
        appBarLayout.setLayoutParams(layoutParams);
        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient() {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    protected void setHeaderImage(final String url) {
        setStyledHeaderImage(url, false);
    }

    protected void setBlurredHeaderImage(final String url) {
        setStyledHeaderImage(url, true);
    }

    private void setStyledHeaderImage(final String url, final boolean isBlur) {
        ViewTreeObserver vto = appBarLayout.getViewTreeObserver();

        // A dead observer cannot take listeners, so the image is not loaded at all in that case.
        if (!vto.isAlive()) {
            // bail if the vto is dead.
            return;
        }

        // The load waits for a layout pass so the app bar and tab heights used for sizing are
        // known.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the image is requested only once, not on
                // every later layout.
                appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Tab height is only subtracted when there is more than one tab; with one tab and
                // an app bar of 600 the drawable height stays 600, and with two tabs of 48 it is
                // 552.
                final int tabsHeight = tabLayout.getTabCount() > 1 ? tabLayout.getLayoutParams().height : 0;
                final int drawableHeight = appBarLayout.getLayoutParams().height - tabsHeight;
                // The memory cache is skipped while transformed results are kept on disk, so
                // repeated visits reuse the disk copy keyed by getId.
                Glide.with(context).load(url)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .bitmapTransform(new BitmapTransformation(context) {
                            @Override
                            protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
                                // The blur is sized to the device width and the area above the
                                // tabs, offset by the tab height; without blur the centre-cropped
                                // bitmap is returned unchanged.
                                return isBlur ? GraphicsHelper.blur(context, bitmap, BLUR_RADIUS, Utils.getDeviceWidth(), drawableHeight, 0, tabsHeight) : bitmap;
                            }

                            // Glide includes this id in the key for transformed results cached
                            // under DiskCacheStrategy.RESULT, so the plain image and each size of
                            // the blurred image of one url are cached apart.
                            @Override
                            public String getId() {
                                return isBlur ? Strings.build(url, "#blur", Utils.getDeviceWidth(), "x", drawableHeight, "+", tabsHeight) : url;
                            }
                        }).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The loaded image is made mostly transparent with ALPHA and set as the
                        // app bar background, under the header content.
                        glideDrawable.setAlpha(ALPHA);
                        appBarLayout.setBackground(glideDrawable);
                    }
                });
            }
        });
    }

    public void expandAppbarLayout(boolean expand) {
        // The change is always animated.
        appBarLayout.setExpanded(expand, true);
    }

    @Override
    protected void init() {
        // initListeners runs after the base initialization so getGuid and getController can be
        // used when building the listeners.
        super.init();
        initListeners();
    }

    @Override
    public void onLikedSuccess(int count, boolean isLiked) {
        if (actionLike != null) {
            // The counter text is always updated, but it is only shown when the count is above
            // zero, and the button's selected state follows isLiked.
            actionLike.setCounterValue(count + "");
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(count > 0);
        }
    }

    private void initListeners() {
        // Each listener is only created when its field is still null, so a subclass that assigns
        // its own listener earlier keeps it.
        if (shareClickListener == null) {
            GAScreen gaScreen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), gaScreen);
        }

        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(), getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean isFavorite) {
                    // actionFavorite is set by initGeneralButtons, so this callback expects the
                    // action panel to have been built.
                    actionFavorite.setSelected(isFavorite);
                }
            });
        }

        if (likeClickListener == null) {
            // The activity itself is passed as the like callback, which implements onLikedSuccess
            // above.
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    public void updateCommentsCount(int count) {
        if (actionComment != null) {
            // As with likes, the comment counter is hidden for zero and shown for any positive
            // count.
            actionComment.setCounterValue(count + "");
            actionComment.setCounterVisible(count > 0);
        }
    }

    public abstract String getController();

    /**
     * Default share type handed to OnShareClickListener; subclasses can return another value.
     */
    protected String getShareType() {
        return "app";
    }

    public String getCommentType() {
        return commentType;
    }

    /**
     * The item id is used as the guid for the listeners and the favorite key.
     */
    public String getGuid() {
        return itemId;
    }

    public int getItemType() {
        return 0;
    }
}
