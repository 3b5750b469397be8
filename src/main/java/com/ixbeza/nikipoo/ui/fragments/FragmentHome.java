/*
 * Builds the home screen: it inflates one of two layouts depending on a saved preference, wires
 * its buttons and a swipeable handle, and requests a champions list when an access token is
 * stored. onCreateView runs its steps in a fixed order (inflate, find widgets, attach listeners,
 * then size the top bar and request data) because each later step reads views found by the earlier
 * ones. Results come back through updateView, which fills and saves the list or reveals a reload
 * button. The champions strip switches between one row and an expanded three-row grid. While it is
 * expanded, only the scroll arrows respond to clicks; other buttons open MainActivity fragments or
 * separate activities.
 */
package com.ixbeza.nikipoo.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.BuildConfig;
import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.Subscription;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Champion;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.activities.ProfileEditActivity;
import com.ixbeza.nikipoo.ui.activities.RankingActivity;
import com.ixbeza.nikipoo.ui.adapters.HomeChampionsAdapter;
import com.ixbeza.nikipoo.ui.custom.MyGestureListener;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

public class FragmentHome extends Fragment implements ToView, View.OnClickListener, SimpleItemClickListener {

    /**
     * Passed to the API as the request's state and matched in updateView to recognise the
     * champions response.
     */
    public static final int STATE_GETTING_CHAMPIONS = 1;

    /**
     * Root view assigned in manageCreativity; every findViewById in setWidgetReferences reads from
     * it, so it must be set first.
     */
    private View view;
    private ImageView ivVideo, ivGame, ivMiniApp, ivCreativity, ivAudio, ivLearn, ivProfile, ivDownloaded, ivPurchased,
            ivExpandChampion, ivChampionsScrollToLeft, ivChampionsScrollToRight,
            ivSubscribe, ivShare;
    private View viewMapCover;
    private RecyclerView rcvChampions;
    private ArrayList<Champion> champions;
    private APIMethods api;
    private FrameLayout frTopBar;
    private TextView tvReloadChampions, tvAppVersion;
    private LinearLayout llContainer;

    /**
     * True while the strip shows three rows; it decides the direction of manageTopBar and blocks
     * most clicks in onClick.
     */
    private boolean championsExpanded = false;
    /**
     * Collapsed top bar height in pixels. setLayoutsHeight replaces the default before it is used,
     * and it also sets the expanded height (three times this) and the list item height.
     */
    private int topBarHeight = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // manageCreativity assigns view, which the next three calls dereference, so moving it
        // later would cause a NullPointerException.
        manageCreativity();
        setWidgetReferences();
        setWidgetListeners();
        setupFragment();
        return view;
    }

    private void setWidgetReferences() {
        ivVideo = view.findViewById(R.id.ivfhVideo);
        ivGame = view.findViewById(R.id.ivfhGame);
        ivMiniApp = view.findViewById(R.id.ivfhMiniApp);
        ivCreativity = view.findViewById(R.id.ivfhCreativity);
        ivAudio = view.findViewById(R.id.ivfhMusic);
        ivLearn = view.findViewById(R.id.ivfhLearn);
        viewMapCover = view.findViewById(R.id.viewfhMapCover);
        ivProfile = view.findViewById(R.id.ivfhProfile);
        ivSubscribe = view.findViewById(R.id.ivfhSubscribe);
        ivShare = view.findViewById(R.id.ivfhShare);
        ivDownloaded = view.findViewById(R.id.ivfhDownloaded);
        ivPurchased = view.findViewById(R.id.ivfhPurchased);
        rcvChampions = view.findViewById(R.id.rcvfhChampions);
        ivExpandChampion = view.findViewById(R.id.ivfhExpand);
        ivChampionsScrollToLeft = view.findViewById(R.id.ivfhToLeft);
        ivChampionsScrollToRight = view.findViewById(R.id.ivfhToRight);
        frTopBar = view.findViewById(R.id.frfhTopBar);
        llContainer = view.findViewById(R.id.llfhContainer);
        tvReloadChampions = view.findViewById(R.id.tvfhReloadChampions);
        tvAppVersion = view.findViewById(R.id.tvfhAppVersion);
    }

    /**
     * Every looked-up widget gets a click listener here without null checks, so both home layouts
     * must contain all of these ids.
     */
    private void setWidgetListeners() {
        ivVideo.setOnClickListener(this);
        ivGame.setOnClickListener(this);
        ivMiniApp.setOnClickListener(this);
        ivCreativity.setOnClickListener(this);
        ivLearn.setOnClickListener(this);
        ivAudio.setOnClickListener(this);
        viewMapCover.setOnClickListener(this);
        ivChampionsScrollToLeft.setOnClickListener(this);
        ivChampionsScrollToRight.setOnClickListener(this);
        ivSubscribe.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivDownloaded.setOnClickListener(this);
        ivPurchased.setOnClickListener(this);
        ivProfile.setOnClickListener(this);
        tvReloadChampions.setOnClickListener(this);

        // On the expand handle, a tap toggles the strip, a downward swipe expands it and an upward
        // swipe collapses it; repeated requests in the same direction are ignored by
        // expandChampion and collapseChampion.
        final GestureDetector mDetector =
                new GestureDetector(getActivity(), new MyGestureListener() {
                    @Override
                    public void onClick() {
                        manageTopBar();
                    }

                    @Override
                    public void onSwipeDown() {
                        expandChampion();
                    }

                    @Override
                    public void onSwipeUp() {
                        collapseChampion();
                    }
                });

        ivExpandChampion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result tells the view whether the touch was consumed.
                return mDetector.onTouchEvent(event);
            }
        });
    }

    private void setupFragment() {
        // Sets topBarHeight before the champions request goes out, so setAdapter sizes items from
        // the real height and not from the default.
        setLayoutsHeight();
        tvAppVersion.setText(Persian.persianalize(BuildConfig.VERSION_NAME));
        api = new APIMethods(this);
        getChampionsList();
    }

    /**
     * Chooses the layout from SharedPref.showCreativity; whichever is inflated must still hold
     * ivfhCreativity, because setWidgetListeners attaches to it unconditionally.
     */
    private void manageCreativity() {
        if (SharedPref.showCreativity(getActivity())) {
            view = getLayoutInflater().inflate(R.layout.fragment_home, null);
        } else {
            view = getLayoutInflater().inflate(R.layout.fragment_home_without_creativity, null);
        }
    }

    private void getChampionsList() {
        String accessToken = SharedPref.getAccessToken(getContext());
        // An empty stored token means no request; tokenReceived calls this method again later.
        if (!accessToken.equals(""))
            api.getChampions(FragmentHome.STATE_GETTING_CHAMPIONS, accessToken);
    }

    private void setLayoutsHeight() {
        // The collapsed bar takes two sevenths of the second value from Utils.getScreenDimens,
        // using integer math: for 1920 that is 3840 / 7 = 548.
        topBarHeight = Utils.getScreenDimens(getActivity()).second * 2 / 7;

        frTopBar.getLayoutParams().height = topBarHeight;
        ((FrameLayout.LayoutParams) llContainer.getLayoutParams()).setMargins(0, topBarHeight - Utils.dpToPixInt(getActivity(), 15), 0, 0);

    }

    private void setAdapter() {
        // Called only after a successful response; with no list there is nothing to bind.
        if (champions == null) return;
        // Items fill the bar minus 18 dp, and the adapter also receives a tenth of that,
        // truncated: a 548 px bar with 18 dp = 47 px gives 501 and 50.
        int listHeight = topBarHeight - Utils.dpToPixInt(getActivity(), 18);
        rcvChampions.setAdapter(new HomeChampionsAdapter((MainActivity) getActivity(), this, champions, listHeight, (int) (listHeight * .1)));
        // One horizontal row matches the collapsed state; expandChampion swaps in a three-row
        // manager.
        rcvChampions.setLayoutManager(new GridLayoutManager(getActivity(), 1, LinearLayoutManager.HORIZONTAL, false));
        // Starts near the middle item: 7 champions scroll toward position 3, and 6 toward position
        // 3.
        rcvChampions.smoothScrollToPosition(champions.size() / 2);
    }

    private void manageTopBar() {
        // No children means the list has not been filled or laid out yet, so a toggle does
        // nothing.
        if (rcvChampions.getChildCount() == 0) return;

        if (championsExpanded) collapseChampion();
        else expandChampion();
    }

    private void expandChampion() {
        if (rcvChampions.getChildCount() == 0) return;
        if (championsExpanded) return;

        rcvChampions.setBackgroundResource(R.drawable.champions_home_background);
        ((FrameLayout.LayoutParams) frTopBar.getLayoutParams()).height = topBarHeight * 3;

        rcvChampions.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.HORIZONTAL, false));

        // One Animation instance runs on both the list and the handle so they move together.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.down_from_top);
        rcvChampions.startAnimation(animation);
        ivExpandChampion.startAnimation(animation);
        ivExpandChampion.setImageResource(R.drawable.layout_up);

        championsExpanded = true;
    }

    private void collapseChampion() {
        if (rcvChampions.getChildCount() == 0) return;
        if (!championsExpanded) return;

        // Restores the collapsed background, height, single row and down arrow; this path plays no
        // animation.
        rcvChampions.setBackgroundResource(R.drawable.toolbar_background);
        ((FrameLayout.LayoutParams) frTopBar.getLayoutParams()).height = topBarHeight;
        rcvChampions.setLayoutManager(new GridLayoutManager(getActivity(), 1, LinearLayoutManager.HORIZONTAL, false));
        ivExpandChampion.setImageResource(R.drawable.layout_down);

        championsExpanded = false;
    }

    /**
     * Scrolls one item beyond the visible edge in the given direction. Going right with 10
     * champions and position 4 last visible scrolls to 5, and does nothing once 9 is visible.
     * Going left stops once position 0 is visible.
     */
    private void scroll(int direction) {
        RecyclerView.LayoutManager layoutManager;
        int firstVisiblePos, lastVisiblePos;
        if (direction == View.FOCUS_RIGHT) {
            if (rcvChampions == null) return;
            layoutManager = rcvChampions.getLayoutManager();
            if (layoutManager == null) return;

            lastVisiblePos = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (lastVisiblePos < champions.size() - 1) {
                rcvChampions.smoothScrollToPosition((lastVisiblePos + 1));
            }
        } else if (direction == View.FOCUS_LEFT) {
            if (rcvChampions == null) return;
            layoutManager = rcvChampions.getLayoutManager();
            if (layoutManager == null) return;

            firstVisiblePos = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if (firstVisiblePos > 0) {
                rcvChampions.smoothScrollToPosition((firstVisiblePos - 1));
            }
        }

    }

    private void profileClicked() {
        getActivity().startActivity(new Intent(getActivity(), ProfileEditActivity.class));
    }

    private void shareApp() {
        String shareText = getResources().getString(R.string.share_text_bazaar);

        Utils.shareText(getActivity(), shareText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

        // While the strip is expanded, only the two arrows act; taps on any other registered view
        // are swallowed until it is collapsed.
        if (championsExpanded && view != ivChampionsScrollToRight && view != ivChampionsScrollToLeft)  // if champion expanded
            return;                                                                                 // do nothing

        // go ahead if top bar is closed
        if (view == ivVideo) {
            // CHAMPION_ID_ALL opens a general section that is not tied to one champion.
            contentClicked(Const.BUTTON_VIDEO, Const.CHAMPION_ID_ALL);
        } else if (view == ivAudio) {
            contentClicked(Const.BUTTON_MUSIC, Const.CHAMPION_ID_ALL);
        } else if (view == ivGame) {
            contentClicked(Const.BUTTON_GAME, Const.CHAMPION_ID_ALL);
        } else if (view == viewMapCover) {
            mapClicked();
        } else if (view == ivMiniApp) {
            appsIconClicked();
        } else if (view == ivCreativity) {
            contentClicked(Const.BUTTON_GALLERY, Const.CHAMPION_ID_ALL);
        } else if (view == ivLearn) {
            contentClicked(Const.BUTTON_LEARNING, Const.CHAMPION_ID_ALL);
        } else if (view == ivExpandChampion) {  // show or hide champions list
            manageTopBar();

        } else if (view == ivChampionsScrollToLeft) {
            scroll(View.FOCUS_LEFT);
        } else if (view == ivChampionsScrollToRight) {
            scroll(View.FOCUS_RIGHT);
        } else if (view == ivShare) {
            shareApp();
        } else if (view == ivSubscribe) {
            Subscription.purchaseOrSubscribe(getActivity());
        } else if (view == ivProfile) {
            profileClicked();
        } else if (view == ivDownloaded) {
            showDownloadedVideos();
        } else if (view == ivPurchased) {
            showPurchasedContents();
        } else if (view == tvReloadChampions) {
            // The reload link hides itself before retrying; updateView shows it again if the
            // response state is 0.
            tvReloadChampions.setVisibility(View.INVISIBLE);
            getChampionsList();
        }
    }

    private void contentClicked(int whichButton, int championId) {
        loadContent(whichButton, championId);
    }

    private void appsIconClicked() {
        ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_MINI_APPS, null);
    }

    private void mapClicked() {
        startActivity(new Intent(getActivity(), RankingActivity.class));
    }

    /**
     * FragmentContentUser is opened with the offline-videos item under the which_item key;
     * showPurchasedContents sends the purchased item the same way.
     */
    private void showDownloadedVideos() {
        Bundle bundle = new Bundle();
        bundle.putInt("which_item", FragmentContentUser.ITEM_OFFLINE_VIDEOS);
        ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_CONTENT_USER, bundle);
    }

    private void showPurchasedContents() {
        Bundle bundle = new Bundle();
        bundle.putInt("which_item", FragmentContentUser.ITEM_PURCHASED_CONTENT);
        ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_CONTENT_USER, bundle);
    }

    /**
     * Public entry point that repeats the champions request, which again needs a non-empty stored
     * token.
     */
    public void tokenReceived() {
        getChampionsList();
    }

    private void championItemClicked(int position) {
        loadContent(position);
    }

    /**
     * The position comes from the adapter via onItemClick and indexes champions; the bundle pairs
     * BUTTON_CHAMPION with that champion's id and picture.
     */
    private void loadContent(int position) {
        Champion champion = champions.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("which_button", Const.BUTTON_CHAMPION);
        bundle.putInt("champion_id", champion.getId());
        bundle.putString("champion_pic", champion.getPic());
        ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_CONTENT, bundle);
    }

    /**
     * Uses the same keys as the champion overload, without a picture.
     */
    private void loadContent(int whichButton, int championId) {
        Bundle bundle = new Bundle();
        bundle.putInt("which_button", whichButton);
        bundle.putInt("champion_id", championId);
        ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_CONTENT, bundle);
    }

    @Override
    public void updateView(int state, int responseState, Object... items) {
        // Only the champions request is handled; any other state is ignored.
        if (state == FragmentHome.STATE_GETTING_CHAMPIONS) {
            NikiPooResponse response = null;
            try {
                // items[0] should hold the response; a failed cast is logged and leaves response
                // null.
                response = (NikiPooResponse) items[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A state of 1 copies the list, binds it and saves it through Champion.saveChampions;
            // 0 reveals the reload link; any other value changes nothing.
            if (responseState == 1) {
                champions = new ArrayList<>((Collection<Champion>) response.getResponse());
                setAdapter();

                Champion.saveChampions(getActivity(), champions);
            } else if (responseState == 0) {
                tvReloadChampions.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        championItemClicked(position);
    }

}
