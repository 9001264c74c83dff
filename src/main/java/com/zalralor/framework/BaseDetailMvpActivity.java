/*
 * Base for item detail screens on top of the MVP activity: a collapsing app bar header, an action
 * panel of share, favorite, like and comment buttons, and a tabbed ViewPager with a comments tab.
 * initAppBar finds and themes the header views, then installs the scroll effects and the action
 * panel. Click listeners are created lazily in initListeners, from init or onStart.
 * initGeneralButtons passes the listener fields as they are at that moment, so the order of init
 * against initAppBar decides which listeners the buttons hold. On each start the favorite state is
 * read from preferences and the like count is requested; results return through onLikedSuccess,
 * updateCommentsCount and onCommentPostedSuccessfully.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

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
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionFavorite;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.ActionButton;
import com.zalralor.views.ActionPanel;
import com.zalralor.views.ToolbarView;

import java.util.ArrayList;

public abstract class BaseDetailMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends BaseMvpActivity<V, P>
        implements OnUserActionLiked, OnUserActionCommentPost {

    @BindView(R.id.toolbar_view)
    protected ToolbarView toolbar;

    protected CollapsingToolbarLayout collapsingToolBar;
    protected ViewPager viewPager;
    protected AppBarLayout appBarLayout;
    protected TabLayout tabLayout;

    protected ImageView thumbnailIV;
    protected TextView titleTV, descriptionTV, additionalInfoTV;

    protected String imageUrl, title, commentType, itemId, guid;
    protected ConfigManager confMan;
    protected PreferenceManager prefMan;

    /**
     * Alphas on the 0–255 scale: ALPHA (80) is applied to the blurred header image and BG_ALPHA
     * (153, about 60%) to the collapsing toolbar tint. BLUR_RADIUS is passed to
     * GraphicsHelper.blur.
     */
    public static final int ALPHA = 80;
    public static final int BG_ALPHA = 153;
    public static final int BLUR_RADIUS = 5;

    protected OnShareClickListener shareClickListener;
    protected OnFavoriteClickListener favoriteClickListener;
    protected OnLikeClickListener likeClickListener;

    protected ActionPanel actionPanel;
    protected ActionButton actionShare, actionFavorite, actionLike, actionComment;

    protected RelativeLayout itemDataLayout;
    protected LinearLayout frameLayout;

    protected View buyButton;

    /**
     * Set once the title fade-in has started, so repeated offset callbacks while fully collapsed
     * don't restart the animation; cleared whenever the bar leaves the collapsed state.
     */
    private boolean isToolbarTextAppearing;

    /**
     * Passed to OnShareClickListener when initListeners creates it.
     */
    protected String getShareType() { return "app"; }
    public abstract String getController();
    public int getItemType(){
        return 0;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    protected void getDetail() {
        //Do nothing. Here for overriding.
    }

    /**
     * Runs from setUpActionPanel before the feature flags are read. prefMan is assigned only here.
     */
    protected void initConfigManager() {
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();
        if (confMan == null) {
            confMan = ConfigManager.get();
        }
    }

    /**
     * The thumbnail and the three text views may be missing from a layout and are null-checked.
     * collapsingToolBar, appBarLayout and toolbar are used unchecked, so the layout must contain
     * them. permanentTitle keeps the toolbar title visible and only recolors it on collapse;
     * otherwise the title fades in on collapse.
     */
    protected void initAppBar(boolean permanentTitle) {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolBar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // Keeps the RGB of the navigation bar color and replaces its alpha with 153; an opaque
        // color becomes about 60% opaque.
        int initialColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
        collapsingToolBar.setBackgroundColor(Color.argb(BG_ALPHA, Color.red(initialColor),
                Color.green(initialColor), Color.blue(initialColor)));

        itemDataLayout = (RelativeLayout) findViewById(R.id.item_data_layout);

        thumbnailIV = (ImageView) findViewById(R.id.thumbnail_iv);
        if (thumbnailIV != null) {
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
        initCollapsingEffects(permanentTitle);
        initActionPanel();
    }

    /**
     * The comments tab is found by the upper-cased localized "comments" string, so the tab title
     * must match it exactly. The list reloads only when the adapter is a TabPagerAdapter and that
     * tab holds a CommentsListFragment.
     */
    @Override
    public void onCommentPostedSuccessfully(String commentBody) {
        ViewPager viewPager = getViewPager();
        if (viewPager != null && viewPager.getAdapter() != null &&
                viewPager.getAdapter() instanceof TabPagerAdapter) {

            Fragment fragment = ((TabPagerAdapter) viewPager.getAdapter())
                    .getFragmentByTitle(getString(R.string.comments).toUpperCase());
            if (fragment != null && fragment instanceof CommentsListFragment) {
                ((CommentsListFragment) fragment).getComments(true, false);
            }
        }
    }

    /**
     * Without an action_panel in the layout, no buttons are created and the action button fields
     * stay null. Later code null-checks them for that reason.
     */
    protected void initActionPanel() {
        actionPanel = (ActionPanel) findViewById(R.id.action_panel);
        if (actionPanel != null) {
            initGeneralButtons();
            setUpActionPanel();
        }
    }

    /**
     * Order in the panel is share (if sharing is enabled), favorite, like, then comment (if
     * comments are enabled). For example, with sharing off and comments on, the panel shows
     * favorite, like, comment.
     */
    protected void setUpActionPanel() {
        initConfigManager();
        ArrayList<ActionButton> actionButtons = new ArrayList<>();
        if (confMan.isSharingFeatureEnabled()) {
            actionButtons.add(actionShare);
        }
        actionButtons.add(actionFavorite);
        actionButtons.add(actionLike);
        if (confMan.isCommentFeatureEnabled()) {
            actionButtons.add(actionComment);
        }
        actionPanel.setUpActionButtons(actionButtons.toArray(new ActionButton[0]));
    }


    /**
     * Each button gets the listener field's current value. A listener created later by
     * initListeners is not attached to a button that already exists.
     */
    protected void initGeneralButtons() {
        actionShare = actionPanel.createDefaultActionButton(ActionButton.Type.SHARE,
                shareClickListener);

        actionFavorite = actionPanel.createDefaultActionButton(ActionButton.Type.FAVORITE,
                favoriteClickListener);
        actionLike = actionPanel.createDefaultActionButton(ActionButton.Type.LIKE,
                likeClickListener);

        // Tracks the tap, switches to the comments tab and opens the keyboard in the comment list.
        // Nothing happens if there is no comments tab (position -1).
        actionComment = actionPanel.createDefaultActionButton(ActionButton.Type.COMMENT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GATrackingHelper.trackComment(GATrackingHelper.getDetailScreenByController(getController()));
                ViewPager pager = getViewPager();
                if (pager != null && pager.getAdapter() != null &&
                        pager.getAdapter() instanceof TabPagerAdapter) {
                    int position = ((TabPagerAdapter) pager.getAdapter()).getPositionByTitle(getString(R.string.comments).toUpperCase());
                    if (position != -1) {
                        // Marks only the comments tab's custom view as selected and clears the
                        // others. Each tab must have a custom view.
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            tabLayout.getTabAt(i).getCustomView().setSelected(i == position);
                        }
                        tabLayout.getTabAt(position).select();
                        pager.setCurrentItem(position);

                        Fragment fragment = ((TabPagerAdapter) pager.getAdapter())
                                .getFragmentByTitle(getString(R.string.comments).toUpperCase());
                        if (fragment != null && fragment instanceof CommentsListFragment) {
                            ((CommentsListFragment) fragment).showKeyboard();
                        }
                    }
                }
            }
        });
    }

	/**
	 * Clears both scrims so the collapsing layout draws no overlay of its own; the fading_backdrop
	 * view, colored with the navigation bar color, takes that role.
	 */
	private void initCollapsingEffects(boolean permanentTitle){
        collapsingToolBar.setContentScrim(null);
        collapsingToolBar.setStatusBarScrim(null);
        final View fadingBackdrop = collapsingToolBar.findViewById(R.id.fading_backdrop);
		fadingBackdrop.setBackgroundColor(ThemeManager.get().
                getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
		final TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		if(permanentTitle) {
			toolbarTitle.setTextColor(ThemeManager.get()
                    .getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
		} else {
			toolbarTitle.setAlpha(0.f);
		}
		toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
        toolbar.setIconsColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
		// Runs after the branch above in both cases, so the title ends setup with the navigation
		// title color.
		toolbarTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
		
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                final int toolBarHeight = toolbar.getMeasuredHeight();
                final int appBarHeight  = appBarLayout.getMeasuredHeight();
                // Ratio of the remaining scroll to the collapsible height, scaled to 255. With an
                // app bar of 400 and a toolbar of 56, the collapsible height is 344. Offset 0
                // gives 255, so the backdrop alpha is 0. Offset -172 gives 127.5, which rounds to
                // 128, so the alpha is 127. Offset -344 gives 0, so the alpha is 255.
                final Float initialAlpha = 255.f * ((float)(appBarHeight - toolBarHeight)
                                                    + verticalOffset)
                                                / ((float)(appBarHeight - toolBarHeight));
                fadingBackdrop.getBackground().setAlpha(255 - Math.round(initialAlpha));
                fadingBackdrop.setVisibility(View.VISIBLE);
                scrollRange = appBarLayout.getTotalScrollRange();
                // The bar is fully collapsed when the offset equals minus the total scroll range.
                // isShow makes the restore branch run only once after each collapse.
                if (scrollRange + verticalOffset == 0) {

                    if(permanentTitle) {
                        isToolbarTextAppearing = false;
                        toolbarTitle.setTextColor(ThemeManager.get()
                                .getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
                    } else {
                        // Starts the 500 ms fade-in only on the first collapsed callback.
                        if(!isToolbarTextAppearing){
                            toolbarTitle.animate().alpha(1.0f).setDuration(500);
                        }
                        isToolbarTextAppearing = true;
                    }
                    toolbar.setIconsColor(ThemeManager.get()
                            .getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
                    toolbar.setBg(ThemeManager.FACTORY.newActionBarBackground(false));
                    isShow = true;
                } else if (isShow) {
                    isToolbarTextAppearing = false;
                    if(permanentTitle) {
                        toolbarTitle.setTextColor(ThemeManager.get()
                                .getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    } else {
                       // Fades the title out over 250 ms when the bar starts expanding again.
                       toolbarTitle.animate().alpha(0.0f).setDuration(250);
                    }
                    toolbar.setIconsColor(ThemeManager.get()
                            .getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
                    toolbar.setBg(new ColorDrawable(Color.TRANSPARENT));
                	isShow = false;
                }
            }
        });
	}

    /**
     * Listeners are created first, because likeClickListener is used at the end. The favorite key
     * combines the controller and the guid. actionFavorite is non-null only after setUpActionPanel
     * has run, and that step sets prefMan, so the preference read always has a manager.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initListeners();
        String favKey = Strings.build("favortie", "_", getController(), "_", getGuid());
        if (actionFavorite != null) {
            actionFavorite.setSelected(prefMan.getBoolean(favKey));
        }
        likeClickListener.getLikesCount();
    }

    /**
     * Request code 140 goes to TwitterHelper. Code 216 re-runs the share only when the "age_gate"
     * preference is "passed" and the result code is 7. Every other code is queued on
     * ActivityResultBus for fragments.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 140) {
            TwitterHelper.proceedTwitterOperation(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case 216:
                    if ("passed".equals(prefMan.getString("age_gate")) && resultCode == 7) {
                        shareClickListener.execute();
                    }
                    break;
                default:
                    ActivityResultBus.getInstance().postQueue(new ActivityResultEvent(requestCode,
                            resultCode, data));
                    break;
            }
        }
    }

    /**
     * Shrinks the app bar by the tab height, for example 400 - 48 = 352, then hides the tabs. Both
     * layout params must hold fixed pixel heights for the subtraction to make sense.
     */
    protected void hideTabLayout() {
        int tabHeight = tabLayout.getLayoutParams().height;
        int appbarHeight = appBarLayout.getLayoutParams().height;
        appBarLayout.setLayoutParams(
                new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appbarHeight - tabHeight));
        tabLayout.setVisibility(View.GONE);
    }

    protected void showGradient() {
        findViewById(R.id.gradient_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Waits for the first layout pass so the app bar and tab heights are known. The listener
     * removes itself so the image loads once. The memory cache is skipped and the blurred result
     * is cached on disk.
     */
    protected void setBlurredHeaderImage(final String url) {
        final ViewTreeObserver observer = appBarLayout.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    appBarLayout
                            .getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                    // Tab height is excluded only when more than one tab exists. Example: app bar
                    // 400, tabs 48 and 2 tabs gives imageHeight 352.
                    final int tabLayoutHeight = (tabLayout.getTabCount() > 1) ? tabLayout.getLayoutParams().height : 0;
                    final int imageHeight = appBarLayout.getLayoutParams().height - tabLayoutHeight;
                    Glide.with(App.get())
                            .load(url)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .bitmapTransform(new BitmapTransformation(App.get()) {

                                @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                                                     int outWidth, int outHeight) {
                                    // Ignores Glide's outWidth and outHeight and blurs to device
                                    // width by imageHeight.
                                    return
                                            GraphicsHelper.blur(App.get(), toTransform, BLUR_RADIUS, Utils.getDeviceWidth(), imageHeight, 0, tabLayoutHeight);
                                }

                                // With the RESULT disk cache, the blurred bitmap is cached under
                                // this id, apart from the plain image and other sizes of one url.
                                @Override public String getId() {
                                    return Strings.build(url, "#blur", Utils.getDeviceWidth(), "x", imageHeight, "+", tabLayoutHeight);
                                }
                            })
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    // Dims the blurred image to alpha 80 of 255 before it becomes
                                    // the app bar background.
                                    resource.setAlpha(ALPHA);
                                    appBarLayout.setBackground(resource);
                                }
                            });
                }
            });
        }
    }

    /**
     * Expands or collapses the app bar with animation, which triggers the offset listener above.
     */
    public void expandAppbarLayout(boolean isExpand) {
        appBarLayout.setExpanded(isExpand, true);
    }

    protected void init() {
        initListeners();
    }

    /**
     * Shows the count on the like button and hides the counter when the count is zero.
     */
    @Override
    public void onLikedSuccess(int count, boolean isLiked) {
        if (actionLike != null) {
            actionLike.setCounterValue(count + "");
            actionLike.setSelected(isLiked);
            actionLike.setCounterVisible(count > 0);
        }
    }

    /**
     * Each listener is created at most once, so calls after the first keep the existing objects.
     * getGuid must already return the item id, since it is captured here. The like listener
     * reports back to this activity through onLikedSuccess.
     */
    private void initListeners() {
        if (shareClickListener == null) {
            GAScreen screen = GATrackingHelper.getDetailScreenByController(getController());
            shareClickListener = new OnShareClickListener(this, getGuid(), getShareType(), screen);
        }
        if (favoriteClickListener == null) {
            favoriteClickListener = new OnFavoriteClickListener(this, getGuid(),
                    getController(), new OnUserActionFavorite() {
                @Override
                public void onFavoriteSuccess(boolean add) {
                    // Reflects the outcome of the favorite request on the button.
                    actionFavorite.setSelected(add);
                }
            });
        }
        if (likeClickListener == null) {
            likeClickListener = new OnLikeClickListener(this, getGuid(), getController(), this);
        }
    }

    /**
     * Same rule as the like counter: the counter is hidden when the count is zero.
     */
    public void updateCommentsCount(int count) {
        if (actionComment != null) {
            actionComment.setCounterValue(count + "");
            actionComment.setCounterVisible(count > 0);
        }
    }

    public String getCommentType() {
        return commentType;
    }

    /**
     * The guid used for sharing, favorites, likes and the favorite preference key is itemId.
     */
    public String getGuid() {
        return itemId;
    }

    /**
     * Attached to the thumbnail in initAppBar. It opens the full photo view with the current
     * imageUrl and title.
     */
    private final View.OnClickListener showPhotoClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            Intent intent = new Intent(App.get(), PhotoViewActivity.class);
            intent.putExtra("thumbnail", imageUrl);
            intent.putExtra("id", "");
            intent.putExtra("title", title);
            startActivity(intent);
        }
    };
}
