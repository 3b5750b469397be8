/*
 * Shows a three-column grid of content for one champion, and switches between two panes: an online
 * pane that loads 30 server items per page and an offline pane that holds three local games.
 * Online pages come from APIMethods, whose results reach updateView. updateView marks items found
 * in the Room purchase table, adds them to the shared contents list, advances currentPage and sets
 * pageFinished when a page comes back empty. Tapping an item runs an access chain of offline game,
 * full version, subscription, zero cost, prior purchase and nikipool balance, and presentContent
 * then opens the activity that matches the item's detail type. Market callbacks store a
 * full-version purchase in SharedPref, and the reward-ad helper is set up only when the app is not
 * in full version.
 */
package com.ixbeza.nikipoo.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.snackbar.Snackbar;
import com.ixbeza.nikipoo.AdmobHelper;
import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.MarketOOP;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.Subscription;
import com.ixbeza.nikipoo.TapsellHelper;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.ContentParams;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.localgames.connectimages.MainConnectImages;
import com.ixbeza.nikipoo.localgames.memorygame.Home;
import com.ixbeza.nikipoo.localgames.micha.puzzle.Core;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.PurchaseData;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.ui.activities.ColoringActivity;
import com.ixbeza.nikipoo.ui.activities.GalleryActivity;
import com.ixbeza.nikipoo.ui.activities.GameActivity;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.activities.MarketActivityNikipool;
import com.ixbeza.nikipoo.ui.activities.MusicActivity;
import com.ixbeza.nikipoo.ui.activities.PdfActivity;
import com.ixbeza.nikipoo.ui.activities.VideoListActivity;
import com.ixbeza.nikipoo.ui.adapters.ContentAdapter;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.ui.custom.NikiPooToolbar;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.ui.dialogs.NikipoolConsumptionDialog;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;

/**
 * Acts as its own click, item-click, market, ad and API callback target, so each helper it builds
 * receives this instance and sends results back into the methods below.
 */
public class FragmentContent extends Fragment implements View.OnClickListener, SimpleItemClickListener, MarketOOP.MarketListener, TapsellHelper.TapsellListener, AdmobHelper.AdmobListener, ToView {

    /**
     * Pane codes held in whichItem and read from the "which_item" argument; ITEM_ONLINE pages from
     * the server and ITEM_OFFLINE shows the built-in games.
     */
    public static final int ITEM_ONLINE = 0;
    public static final int ITEM_OFFLINE = 1;

    /**
     * View states for manageState, which toggles the loading, no-item and error overlays;
     * STATE_LOADING leaves the no-item overlay as it was.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_ITEM = 2;
    public static final int STATE_ERROR = 3;
    /**
     * Not a manageState value: updateView compares it with its type argument and then asks
     * MainActivity to refresh subscribed user info.
     */
    public static final int STATE_INCREASE_NIKIPOOL_SUCCESS = 5;

    private ImageView ivScrollDown;
    private LinearLayout llOnline;
    private LinearLayout llOffline;
    private ImageView ivOnline;
    private ImageView ivOffline;
    private ImageView ivNikipooLogo;

    /**
     * Public so other code can reach the market helper; getFullVersion reads its serviceState to
     * decide whether a purchase can start.
     */
    public MarketOOP marketOOP;

    private View view;
    private LinearLayout llLoading;
    private LinearLayout llNoItem;
    private LinearLayout llError;
    private Button btnReload;

    private APIMethods api;
    private ContentAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Single list shared with ContentAdapter: both panes and every page write into it, so it is
     * cleared before a fresh first page or the offline list, and each change must be followed by
     * an adapter notification.
     */
    private final ArrayList<Content> contents = new ArrayList<>();

    //GetContent Params
    private String title = null;
    /**
     * Request filters sent with every page; championId is replaced from the fragment arguments in
     * setupFragment, and the rest keep these defaults unless updateParams overwrites them.
     */
    private int championId = Const.CHAMPION_ID_ALL;
    private int contentTypeId = Const.CONTENT_TYPE_GAME;
    private int contentTypeDetailId = Const.DETAIL_GAME_HTML5;
    private int languageId = Const.LANGUAGE_DEFAULT;
    private int featured = Const.FEATURE_DEFAULT;
    private int orderBy = Const.ORDER_BY_RANDOM;
    private int orderByDirection = Const.ORDER_DIRECTION_ASCENDING;
    private int[] tagsInclude = null;
    private int[] tagsExclude = null;

    //GetMore
    private int currentPage = 0;
    /**
     * currentPage counts the pages already merged, so 0 means none and the next request asks for
     * page 1. pageFinished is set when a page arrives empty and stops the scroll listener until a
     * switch to the online pane resets both.
     */
    private boolean pageFinished = false;

    private final int ITEM_NONE = -1;

    /**
     * Starts as ITEM_NONE so the first simulated pane click from manageInitialPaneClick gets past
     * the repeat guards in onClick.
     */
    private int whichItem = ITEM_NONE;

    /**
     * Set by the scroll listener after it starts a request and cleared by updateView on a
     * delivered or reported-failed response, so only one extra page is in flight from scrolling.
     */
    private boolean isLoading = false;

    /**
     * Room database of purchased contents, built with main-thread queries allowed;
     * contentAlreadyPurchased and updatePurchasedContents read it synchronously during clicks and
     * page merges.
     */
    private ContentDb purchasedContentsDb;

    final int USE_TAPSELL = 1;
    final int USE_ADMOB = 2;

    /**
     * Fixed at USE_TAPSELL, so setupAd always takes the Tapsell branch and admobHelper is never
     * assigned; showRewardAd relies on tapsellHelper.
     */
    final int whichAd = USE_TAPSELL;

    AdmobHelper admobHelper;
    TapsellHelper tapsellHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept in view, which setWidgetReferences searches. The
        // three calls run in this order because the listeners need the found widgets and
        // setupFragment clicks a pane.
        view = getLayoutInflater().inflate(R.layout.fragment_content, null);
        setWidgetReferences();
        setWidgetListeners();
        setupFragment();
        return view;
    }

    private void setWidgetReferences() {
        recyclerView = view.findViewById(R.id.rvfi);
        llLoading = view.findViewById(R.id.llLoading);
        llNoItem = view.findViewById(R.id.llNoItem);
        llError = view.findViewById(R.id.llError);
        btnReload = view.findViewById(R.id.btnReload);
        ivScrollDown = view.findViewById(R.id.ivfcScrollDown);

        llOnline = view.findViewById(R.id.llOnline);
        llOffline = view.findViewById(R.id.llOffline);

        ivOnline = view.findViewById(R.id.ivOnline);
        ivOffline = view.findViewById(R.id.ivOffline);

        ivNikipooLogo = view.findViewById(R.id.ivNikipoo);
    }

    private void setWidgetListeners() {
        llOnline.setOnClickListener(this);
        llOffline.setOnClickListener(this);

        btnReload.setOnClickListener(this);
        ivScrollDown.setOnClickListener(this);
        ivNikipooLogo.setOnClickListener(this);

        // Loads more online items while scrolling down: dy > 0 skips upward and zero-delta
        // callbacks, and the offline pane and an in-flight request both block a new load.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    int totalItemCount = adapter.getItemCount();
                    // The cast relies on setAdapter having installed the three-column
                    // GridLayoutManager.
                    int lastVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    if (whichItem != ITEM_OFFLINE && !isLoading) {
                        // With 30 items loaded, totalItemCount - 15 is 15, so the next page is
                        // requested once index 15 or later is visible; with 60 loaded the mark
                        // moves to index 45.
                        if (lastVisibleItem >= totalItemCount - 15 && ! pageFinished) { //which is 5*3(row*column)
                            manageState(STATE_LOADING);
                            getContents();
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }

    private void setupFragment() {
        // The cast requires the host to be an AppCompatActivity, and this fragment is registered
        // as the market listener.
        marketOOP = new MarketOOP((AppCompatActivity) getActivity(), this);
        marketOOP.setup();
        // getArguments must be non-null here and in manageInitialPaneClick; a missing
        // "champion_id" falls back to Const.CHAMPION_ID_ALL.
        championId = getArguments().getInt("champion_id", Const.CHAMPION_ID_ALL);
        api = new APIMethods(this);
        setAdapter();
        // Must come after api and setAdapter, because the pane click it simulates either requests
        // a page through api or notifies the adapter.
        manageInitialPaneClick();
        manageOfflineGamesVisibility();

        purchasedContentsDb = Room.databaseBuilder(getActivity(), ContentDb.class, "purchased_content_database")
                .allowMainThreadQueries()   //Allows room to do operation on main thread
                .build();

        // Ads are set up only for users not in full version; showRewardAd checks the same flag
        // before touching the helper.
        if (! SharedPref.isFullVersion(getActivity())) setupAd();
        animateNikipooLogo();
    }

    private void manageOfflineGamesVisibility() {
        ArrayList<Integer> offlineGamesId = Utils.getAllPicsFromRes("memory_");
        // Hides the offline pane, keeping its space, when no resources match the "memory_" prefix;
        // a null result is treated the same as an empty one.
        if (offlineGamesId == null || offlineGamesId.size() <= 0) {
            llOffline.setVisibility(View.INVISIBLE);
        } else {
            llOffline.setVisibility(View.VISIBLE);
        }
    }

    private void manageInitialPaneClick() {
        // A value other than ITEM_ONLINE or ITEM_OFFLINE clicks neither pane, so nothing is
        // selected or loaded until the user taps one.
        int initialPane = getArguments().getInt("which_item", ITEM_ONLINE); //which pane to default be shown
        if (initialPane == ITEM_ONLINE) {
            llOnline.performClick();
        } else if (initialPane == ITEM_OFFLINE) {
            llOffline.performClick();
        }
    }

    private void getContents() {
        // Always asks for the page after the last one merged, 30 items at a time; with currentPage
        // at 2 this requests page 3. The leading 0 matches the type value that updateView handles
        // for content results.
        api.getContentsInfo(0, SharedPref.getAccessToken(getActivity()), ContentParams.getContentsInfoParams(
                title,
                championId,
                contentTypeId,
                contentTypeDetailId,
                languageId,
                featured,
                orderBy,
                orderByDirection,
                tagsInclude,
                tagsExclude,
                currentPage + 1, //{Note: page starts from 1}
                30
        ));
    }

    private ArrayList<Content> getContentsOffline() {
        // Builds the fixed offline list of three games that carry only a title and the offline
        // flag; onItemClick sends these to launchOfflineGame and skips the purchase checks.
        ArrayList<Content> games = new ArrayList<>();
        for (String title : new String[]{Const.GAME_MEMORY, Const.GAME_CONNECTING_IMAGES, Const.GAME_PUZZLE}) {
            Content game = new Content();
            game.setTitle(title);
            game.setOfflineGame(true);
            games.add(game);
        }
        return games;
    }

    private void setSelected() {
        // Highlights the chosen pane's icon and clears the other one's background; while whichItem
        // is ITEM_NONE neither changes.
        if (whichItem == ITEM_ONLINE) {
            ivOnline.setBackgroundResource(R.drawable.circle_white);
            ivOffline.setBackgroundResource(0);
        } else if (whichItem == ITEM_OFFLINE) {
            ivOnline.setBackgroundResource(0);
            ivOffline.setBackgroundResource(R.drawable.circle_white);
        }
    }

    private void updateParams(int championId,
                              int contentTypeId,
                              int contentTypeDetailId,
                              int languageId,
                              int featured,
                              int orderBy,
                              int orderByDirection,
                              int[] tagsInclude,
                              int[] tagsExclude) {
        // Replaces every request filter except title; paging state is untouched, so a caller that
        // wants a fresh list must reset currentPage and pageFinished itself.
        this.championId = championId;
        this.contentTypeId = contentTypeId;
        this.contentTypeDetailId = contentTypeDetailId;
        this.languageId = languageId;
        this.featured = featured;
        this.orderBy = orderBy;
        this.orderByDirection = orderByDirection;
        this.tagsInclude = tagsInclude;
        this.tagsExclude = tagsExclude;
    }

    private void manageState(int state) {
        if (state == STATE_LOADING) {
            llLoading.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_SUCCESS) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_NO_ITEM) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_ERROR) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.VISIBLE);
        }
    }

    private void setAdapter() {
        // Recreated for each fresh first page; the adapter takes championId at construction, so it
        // sees the value current when setAdapter runs.
        adapter = new ContentAdapter((AppCompatActivity) getActivity(), contents, this, championId);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // Checks 50 ms later, after the grid has been given its data and layout, whether it can
        // scroll; the scroll-down arrow is only ever made visible here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isRecyclerScrollableGrid(recyclerView)) ivScrollDown.setVisibility(View.VISIBLE);
            }
        }, 50);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
        // Reload retries the same page without resetting currentPage, so after a failed later page
        // it asks for that page again.
        if (view == btnReload) {
            manageState(STATE_LOADING);
            getContents();
        } else if (view == ivScrollDown) {
            scroll();
        } else if (view == llOnline) {
            // Switching to online resets paging and requests page 1; contents is not cleared here
            // but in updateView when the first page arrives, so the old items stay visible until
            // then.
            if (whichItem == ITEM_ONLINE) return;   //preventing repetitive actions
            whichItem = ITEM_ONLINE;
            setSelected();
            manageState(STATE_LOADING);
            currentPage = 0;
            pageFinished = false;
            getContents();
        } else if (view == llOffline) {
            if (whichItem == ITEM_OFFLINE) return;  //preventing repetitive actions
            whichItem = ITEM_OFFLINE;
            setSelected();
            manageState(STATE_SUCCESS);//I manually set this as success because there is no communicating with network for this action
            currentPage = 0;
            pageFinished = false;
            // Replaces the shared list with the three local games and refreshes the grid directly,
            // since no request is made for this pane.
            contents.clear();
            contents.addAll(getContentsOffline());
            adapter.notifyDataSetChanged();
        } else if (view == ivNikipooLogo) {
            // Opens a fixed store address through Utils.launchActionView.
            Utils.launchActionView(getActivity(), "https://cafebazaar.ir/app/com.ixbeza.nikipoo");
        }
    }

    private void scroll() {
        // Scrolls just far enough to bring the next item into view: with items 0 to 8 visible out
        // of 30, a tap scrolls until index 9 shows. It does nothing at the end of the list or
        // before a layout manager exists.
        if (recyclerView == null) return;
        GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
        if (layoutManager == null) return;
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (lastVisibleItem < contents.size() - 1) {
            recyclerView.smoothScrollToPosition(lastVisibleItem + 1);
        }
    }

    /**
     * Marks each response item whose content id appears in the purchase table, and items with no
     * match keep the purchased flag they arrived with. The table is read again for every response
     * item, and the same list is returned.
     */
    private ArrayList<Content> updatePurchasedContents(ArrayList<Content> responseContents) {
        //Then set purchased flag to puchased contents for proper display to user.
        //Iterate all contents then look for it's purchase status in our purchasedContentsDb
        for (Content content : responseContents) {
            //Now if this content is one of the purchased content so set purchase flag to true
            for (Content c : purchasedContentsDb.contentDao().getAll()) {
                if (content.getContentId() == c.getContentId()) {
                    content.setPurchased(true);
                }
            }
        }
        return responseContents;
    }

    private void presentContent(int pos) {
        Content content = contents.get(pos);
        int contentTypesDetailsId = content.getContentTypesDetailsId();
        // Chooses the screen by detail type: video-like types, audio, PDF, coloring and gallery
        // images use USER_INFO_UPDATE as the request code and HTML5 games use SHOW_AFTER_GAME_AD.
        // APK and market games open the content URL instead, and any other detail type opens
        // nothing.
        if (contentTypesDetailsId == Const.DETAIL_VIDEO_CLIP || contentTypesDetailsId == Const.DETAIL_VIDEO_MOVIE || contentTypesDetailsId == Const.DETAIL_VIDEO_TV_SHOW || contentTypesDetailsId == Const.DETAIL_MUSIC_VIDEO || contentTypesDetailsId == Const.DETAIL_BOOK_VIDEO) {
            Intent intent = new Intent(getActivity(), VideoListActivity.class);
            intent.putExtra("content", content);
            getActivity().startActivityForResult(intent, MainActivity.USER_INFO_UPDATE);
        } else if (contentTypesDetailsId == Const.DETAIL_MUSIC_AUDIO) {
            Intent intent = new Intent(getActivity(), MusicActivity.class);
            intent.putExtra("content", content);
            getActivity().startActivityForResult(intent, MainActivity.USER_INFO_UPDATE);
        } else if (contentTypesDetailsId == Const.DETAIL_GAME_HTML5) {
            Intent intent = new Intent(getActivity(), GameActivity.class);
            intent.putExtra("content", content);
            getActivity().startActivityForResult(intent, MainActivity.SHOW_AFTER_GAME_AD);
        } else if (contentTypesDetailsId == Const.DETAIL_DOC_PDF) {
            Intent intent = new Intent(getActivity(), PdfActivity.class);
            intent.putExtra("content", content);
            getActivity().startActivityForResult(intent, MainActivity.USER_INFO_UPDATE);
        } else if (contentTypesDetailsId == Const.DETAIL_IMAGE_COLORING) {
            Intent intent = new Intent(getActivity(), ColoringActivity.class);
            intent.putExtra("content", content);
            getActivity().startActivityForResult(intent, MainActivity.USER_INFO_UPDATE);
        } else if (contentTypesDetailsId == Const.DETAIL_IMAGE_BACKGROUND || contentTypesDetailsId == Const.DETAIL_IMAGE_BIRTHDAY_THEME || contentTypesDetailsId == Const.DETAIL_IMAGE_MANUAL_WORK || contentTypesDetailsId == Const.DETAIL_IMAGE_POSTER || contentTypesDetailsId == Const.DETAIL_IMAGE_LEARN_PAINT) {
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            intent.putExtra("content", content);
            getActivity().startActivityForResult(intent, MainActivity.USER_INFO_UPDATE);
        } else if (contentTypesDetailsId == Const.DETAIL_GAME_APK || contentTypesDetailsId == Const.DETAIL_GAME_MARKET) {
            Utils.launchActionViewForResult(getActivity(), content.getUrl(), MainActivity.USER_INFO_UPDATE, content.getContentId());
        }
    }

    private void launchOfflineGame(String title) {
        // Matches the title against three fixed literals and opens the matching local game with
        // SHOW_AFTER_LOCAL_GAME_AD. A title matching none opens nothing, so these literals and the
        // Const titles used in getContentsOffline have to agree.
        switch (title) {
            case "\u062d\u0627\u0641\u0638\u0647":
                getActivity().startActivityForResult(new Intent(getActivity(), Home.class), MainActivity.SHOW_AFTER_LOCAL_GAME_AD);
                break;
            case "\u062a\u0635\u0627\u0648\u06cc\u0631 \u0645\u0631\u062a\u0628\u0637":
                getActivity().startActivityForResult(new Intent(getActivity(), MainConnectImages.class), MainActivity.SHOW_AFTER_LOCAL_GAME_AD);
                break;
            case "\u067e\u0627\u0632\u0644":
                getActivity().startActivityForResult(new Intent(getActivity(), Core.class), MainActivity.SHOW_AFTER_LOCAL_GAME_AD);
        }
    }

    @Override
    public void onItemClick(int pos) {
        //Get the content that is clicked by user.
        //If it is an offline game, start it; in full version or subscribed mode present it without cost;
        //if it costs no nikipool or is purchased previously present it;
        //otherwise show the consumption dialog or the buy nikipool dialog.
        Content content = contents.get(pos);
        if (content.isOfflineGame()) {
            launchOfflineGame(content.getTitle());
        } else if (SharedPref.isFullVersion(getActivity())) {   //If user is in full version mode
            presentContent(pos);
        } else if (Subscription.isSubscribed(getActivity())) {   //If user is subscribed
            presentContent(pos);
        } else if (content.getNikipoolCost() == 0) {   //if contents costs nothing nikipool
            presentContent(pos);
        } else if (contentAlreadyPurchased(content.getContentId())) { //or if it is already purchased
            presentContent(pos);
        } else { //we need nikipool for this one so check if user has nikipool or not

            //If user has enough nikipool so warn about spending it,
            // or if not so tell user to buy it.
            if (User.getUser(getActivity()).getNikipool() >= content.getNikipoolCost()) {
                // A cost of 5 with a balance of 5 or 7 lands here because the check is >=; a
                // balance of 3 goes to buyNikipoolDialog.
                spendNikipoolWarning(pos);
            } else {
                buyNikipoolDialog();
            }
        }
    }

    private boolean contentAlreadyPurchased(int contentId) {
        // Linear scan of the whole purchase table on the main thread; an empty table returns
        // false.
        for (Content purchasedContent : purchasedContentsDb.contentDao().getAll()) {
            if (purchasedContent.getContentId() == contentId) return true;
        }
        return false;
    }

    private void spendNikipoolWarning(int pos) {
        // Hands the purchase database to the dialog and opens the content only from onSpend. pos
        // is read again at that point, so contents must not change while the dialog is open.
        new NikipoolConsumptionDialog(getActivity(), contents.get(pos), purchasedContentsDb, new NikipoolConsumptionDialog.ActionListener() {
            @Override
            public void onSpend() {
                presentContent(pos);
            }
        })
                .setMessage(getString(R.string.consumeNikipoolWarning1) + Persian.persianalize(contents.get(pos).getNikipoolCost()) + getString(R.string.consumeNikipoolWarning2))
                .show();
    }

    private void buyNikipoolDialog() {
        // Only the yes action does anything: it opens the nikipool market screen for a result,
        // while no and dismiss are empty.
        new CustomGeneralDialog(getActivity(), new DialogActionListener2() {
            @Override
            public void onYes() {
                getActivity().startActivityForResult(new Intent(getActivity(), MarketActivityNikipool.class), 159);
            }

            @Override
            public void onNo() {

            }

            @Override
            public void onDismiss() {

            }
        }, true)
                .setTitle(getString(R.string.dearUser))
                .setMessage(getString(R.string.nikipoolNotEnough))
                .setOk(getString(R.string.yes))
                .setCancel(getString(R.string.no))
                .show();
    }

    /***********************           Market Methods           *********************/
    @Override
    public void onMarketAppNotFound() {
        // Shown only to users who have neither full version nor a subscription; the store name
        // comes from Utils.getMarketName.
        if (!SharedPref.isFullVersion(getActivity()) && ! Subscription.isSubscribed(getActivity())) {
            //An application like Bazaar, Myket and Google Play is not installed so we can't launch purchase wizard.
            CustomSnackBar.showMsg(getActivity().findViewById(R.id.fram), getString(R.string.noAppFoundToPurchaseFrom) + Utils.getMarketName() + getString(R.string.wannotfound), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void onSuccessfullyConnected() {
        // Queries owned items as soon as the market connection succeeds.
        marketOOP.getOwnedItems();
    }

    @Override
    public void onOwnedItems(ArrayList<String> purchasedProducts) {
        // Only the first owned product is checked, and full version is recorded when it is
        // "full_version". Nothing is cleared otherwise, so a stored full-version flag is never
        // revoked here.
        if (purchasedProducts != null && ! purchasedProducts.isEmpty() && purchasedProducts.get(0).equals("full_version")) {
            SharedPref.setFullVersion(getActivity(), true);
            NikiPooToolbar.manageIvFullVersionVisibility(getActivity());
        }
    }

    @Override
    public void onMarketPurchaseResult(boolean state, PurchaseData purchaseData) {
        // On success the full-version flag is saved, the grid is redrawn and the toolbar icon is
        // updated; an exception in any of these steps shows the generic problem message instead.
        if (state) {
            try {
                //Purchased/subscribed.
                CustomSnackBar.showMsg(getActivity().findViewById(R.id.fram), getString(R.string.fullVersionSuccessful), Snackbar.LENGTH_SHORT);
                SharedPref.setFullVersion(getActivity(), true);
                adapter.notifyDataSetChanged();
                NikiPooToolbar.manageIvFullVersionVisibility(getActivity());
            } catch (Exception e) {
                CustomSnackBar.showMsg(getActivity().findViewById(R.id.fram), getString(R.string.problemOccurred), Snackbar.LENGTH_SHORT);
                e.printStackTrace();
            }
        } else {
            //NotPurchased/subscribed
            CustomSnackBar.showMsg(getActivity().findViewById(R.id.fram), getString(R.string.NoPurchaseDone), Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public void onSKUConsumptionResult(boolean ok, String sku) {
    }

    @Override
    public void updateView(int type, int dataState, Object... response) {
        // Type 0 is the content request; dataState 1 is a delivered response and 0 a reported
        // failure. A missing or wrongly typed first response argument is caught and shows the
        // generic error text.
        if (type == 0 && dataState == 1) {
            NikiPooResponse nikiPooResponse;
            try {
                nikiPooResponse = (NikiPooResponse) response[0];
            } catch (Exception e) {
                e.printStackTrace();
                manageState(STATE_ERROR);
                TextView tvError = llError.findViewById(R.id.tvError);
                tvError.setText(com.ixbeza.nikipoo.utils.Error.getText(getActivity(), null));
                return;
            }
            // Clears only for the first page, because currentPage stays 0 until this page is
            // counted further down; later pages append.
            if (currentPage == 0) contents.clear();
            if (nikiPooResponse.getResponse() != null)
                contents.addAll(updatePurchasedContents((ArrayList<Content>) nikiPooResponse.getResponse()));
            // The first page rebuilds the adapter, which also reruns the scroll-arrow check, while
            // later pages only notify.
            if (currentPage == 0) setAdapter();
            else adapter.notifyDataSetChanged();
            manageState(contents.isEmpty() ? STATE_NO_ITEM : STATE_SUCCESS);
            // A null or empty page ends paging: pages 1 and 2 with 30 items each followed by an
            // empty page 3 leave currentPage at 2 with pageFinished true.
            if (nikiPooResponse.getResponse() == null || ((ArrayList<Content>) nikiPooResponse.getResponse()).size() == 0)
                pageFinished = true;
            else currentPage++;
            // Cleared last, so the scroll listener can start the next request only after this page
            // has been merged.
            isLoading = false;
        } else if (type == 0 && dataState == 0) {
            NikiPooResponse nikiPooResponse;
            try {
                nikiPooResponse = (NikiPooResponse) response[0];
            } catch (Exception e) {
                e.printStackTrace();
                manageState(STATE_ERROR);
                TextView tvError = llError.findViewById(R.id.tvError);
                tvError.setText(com.ixbeza.nikipoo.utils.Error.getText(getActivity(), null));
                return;
            }
            // A reported failure leaves contents and currentPage unchanged, so the reload button
            // retries the same page.
            manageState(STATE_ERROR);
            TextView tvError = llError.findViewById(R.id.tvError);
            tvError.setText(com.ixbeza.nikipoo.utils.Error.getText(getActivity(), nikiPooResponse.getErrorMsg()));
            isLoading = false;
        } else if (type == STATE_INCREASE_NIKIPOOL_SUCCESS && getActivity() != null) {
            ((MainActivity) getActivity()).getSubscribedUserInfo(4);
        }
    }

    public void getFullVersion() {
        // serviceState 1 starts the purchase, -1 shows a wait message and 0 a service-unavailable
        // message; any other value does nothing.
        if (marketOOP.serviceState == 1) launchPayment();
        else if (marketOOP.serviceState == -1) {
            CustomSnackBar.showMsg(getActivity().findViewById(R.id.fram), getString(R.string.wait), Snackbar.LENGTH_SHORT);
        } else if (marketOOP.serviceState == 0) {
            CustomSnackBar.showMsg(getActivity().findViewById(R.id.fram), getString(R.string.serviceNotAvailable), Snackbar.LENGTH_LONG);
        }
    }

    private void launchPayment() {
        // Uses the same "full_version" product id that onOwnedItems checks for.
        marketOOP.launchPurchaseFlow("full_version");
    }

    /*********************************** Ad **************************************/
    private void setupAd() {
        if (whichAd == USE_ADMOB) {
            setupAdmob();
        } else if (whichAd == USE_TAPSELL) {
            setupTapsell();
        }
    }

    public void showRewardAd() {
        // Skips the ad in full version; tapsellHelper is built only when setupAd ran, which the
        // same full-version check gated during setup.
        if (!SharedPref.isFullVersion(getActivity())) {
            tapsellHelper.showAd(getActivity());
        }
    }

    private void setupAdmob() {
        admobHelper = new AdmobHelper(this);
        admobHelper.initAndLoad(getActivity(), false);
    }

    private void setupTapsell() {
        tapsellHelper = new TapsellHelper(this);
        tapsellHelper.initAndLoad((AppCompatActivity) getActivity());
    }

    @Override
    public void onAdmobAdSeen(int rewardCount, boolean needCredit) {

    }

    @Override
    public void onTapsellAdClosed() {

    }

    /**************************** Others ********************************/
    private void animateNikipooLogo() {
    }
}
