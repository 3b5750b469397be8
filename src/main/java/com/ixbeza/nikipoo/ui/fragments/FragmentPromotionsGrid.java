/*
 * Shows a full-screen, frameless dialog with a five-column grid of apps, switching between
 * loading, empty, error and content overlays as a request runs. When the view is created, the
 * widgets are bound, the default query parameters are stored and a contents request is sent
 * through APIMethods. The result returns through updateView. The grid is then built from the list
 * ManualPromotions.get() returns, and tapping an item opens its URL.
 */
package com.ixbeza.nikipoo.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.BuildConfig;
import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.ContentParams;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.adapters.AppsAdapter;
import com.ixbeza.nikipoo.utils.ManualPromotions;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;

/**
 * Acts as its own click listener, as the grid's item listener and as the ToView callback that
 * APIMethods reports results to.
 */
public class FragmentPromotionsGrid extends DialogFragment implements View.OnClickListener, SimpleItemClickListener, ToView {

    /**
     * These are the values manageState accepts; any other value leaves every overlay as it is.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_ITEM = 2;
    public static final int STATE_ERROR = 3;

    private View view;
    private RecyclerView rcvItems;
    private LinearLayout llLoading, llNoItem, llError;
    private Button btnReload;
    private ImageView ivBack, ivScrollDown;

    private APIMethods api;

    /**
     * Backs the grid, so positions from onItemClick index into it. updateView replaces the list
     * object itself, so the adapter is created only after that.
     */
    private ArrayList<Content> appsList = new ArrayList<>();

    /**
     * Query filters passed to getContents and filled by updateParams. The overload never sets
     * title, so it stays null.
     */
    private String title = null;
    private int championId = -1;
    private int contentTypeId = 0;
    private int contentTypeDetailId = 0;
    private int languageId = 0;
    private int featured = -1;
    private int orderBy = 0;
    private int orderByDirection = 0;
    private int[] tagsInclude = null;
    private int[] tagsExclude = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated without a parent, and onStart sizes the dialog window to the full
        // screen instead.
        view = getLayoutInflater().inflate(R.layout.fragment_promotions_grid, null);

        // Widget references must be set before the listeners and setupFragment, which both use
        // them.
        setWidgetReferences();
        setWidgetListeners();

        setupFragment();

        return view;
    }

    private void setWidgetReferences() {
        ivBack = view.findViewById(R.id.ivBack);
        rcvItems = view.findViewById(R.id.rcvItems);
        llLoading = view.findViewById(R.id.llLoading);
        llNoItem = view.findViewById(R.id.llNoItem);
        llError = view.findViewById(R.id.llError);
        btnReload = view.findViewById(R.id.btnReload);
        ivScrollDown = view.findViewById(R.id.ivScrollDown);
    }

    private void setWidgetListeners() {
        btnReload.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivScrollDown.setOnClickListener(this);
    }

    private void setupFragment() {
        // The fragment is passed as the ToView, so responses to this API object arrive in
        // updateView.
        api = new APIMethods(this);
        manageState(STATE_LOADING);

        appsList.clear();
        updateParams();
        getContents();
    }

    private void setFeaturedAppsAdapter() {
        // The item size is a fifth of the grid width, scaled down. Integer division happens first,
        // so a width of 1003 gives 200, then 170.
        rcvItems.setAdapter(new AppsAdapter((MainActivity) getActivity(), this, appsList, (int)((rcvItems.getWidth() / 5) * 0.85)));
        rcvItems.setLayoutManager(new GridLayoutManager(getActivity(), 5));

        // The check waits 100 ms on the calling thread's looper, after the new adapter has had
        // time to lay out. The scroll-down arrow is only ever made visible here, never hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Utils.isRecyclerScrollableGrid(rcvItems))
                    ivScrollDown.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    private void showApp(int pos) {
        Content app = appsList.get(pos);
        Utils.launchActionViewForResult(getActivity(), app.getUrl(), MainActivity.USER_INFO_UPDATE, app.getContentId());
    }

    private void manageState(int state) {
        // The loading state leaves llNoItem as it was.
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

    private void getContents() {
        // updateView acts only on viewCode 0, the value passed first here.
        api.getContentsInfo(0, SharedPref.getAccessToken(getActivity()),
                ContentParams.getContentsInfoParams(title, championId, contentTypeId, contentTypeDetailId, languageId,
                        featured, orderBy, orderByDirection, tagsInclude, tagsExclude, 1, 50));
    }

    private void updateParams() {
        // These are the default filters: all champions, market games, featured order descending,
        // and a single included tag.
        updateParams(Const.CHAMPION_ID_ALL, Const.CONTENT_TYPE_GAME, Const.DETAIL_GAME_MARKET, Const.LANGUAGE_DEFAULT,
                Const.FEATURE_DEFAULT, Const.ORDER_BY_FEATURED, Const.ORDER_DIRECTION_DESCENDING, new int[]{Const.TAG_CAFE_BAZAAR}, null);
    }

    private void updateParams(int championId, int contentTypeId, int contentTypeDetailId, int languageId, int featured, int orderBy, int orderByDirection, int[] tagsInclude, int[] tagsExclude ) {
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

    @Override
    public void onItemClick(int pos) {
        showApp(pos);
    }

    private void scroll(int direction) {
        // FOCUS_RIGHT and FOCUS_DOWN step forward, FOCUS_LEFT steps back, and any other direction
        // does nothing.
        if (direction == View.FOCUS_RIGHT || direction == View.FOCUS_DOWN) {

            if (rcvItems == null)
                return;

            // The cast holds because GridLayoutManager extends LinearLayoutManager.
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) rcvItems.getLayoutManager();

            if (mLayoutManager == null)
                return;

            int visibleItemPos = mLayoutManager.findLastVisibleItemPosition();

            // For example, with 50 items and position 9 the last one visible, the grid scrolls to
            // 10. At position 49 it does not move.
            if (visibleItemPos < appsList.size() - 1)
                rcvItems.smoothScrollToPosition(visibleItemPos + 1);

        } else if (direction == View.FOCUS_LEFT) {

            if (rcvItems == null)
                return;

            LinearLayoutManager mLayoutManager = (LinearLayoutManager) rcvItems.getLayoutManager();

            if (mLayoutManager == null)
                return;

            int visibleItemPos = mLayoutManager.findFirstVisibleItemPosition();

            if (visibleItemPos > 0)
                rcvItems.smoothScrollToPosition(visibleItemPos - 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Reload repeats the request with the filters already stored and does not call
        // updateParams again.
        if (v == btnReload) {
            manageState(STATE_LOADING);
            getContents();
        } else if (v == ivBack) {
            if (getActivity() != null)
                getActivity().onBackPressed();
        } else if (v == ivScrollDown) {
            scroll(View.FOCUS_DOWN);
        }
    }

    private void correctList() {
        for (int i = appsList.size() - 1; i >= 0; i--) {
            Content app = appsList.get(i);
            app.setUrl(app.getUrl());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The dialog or its window can be null, for example when the fragment is not shown as a
        // dialog.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void updateView(int viewCode, int responseCode, Object... data) {

        if (viewCode == 0) {

            NikiPooResponse apiResponse;

            try {
                // If data is empty or holds another type, the cast or the index throws. The error
                // overlay then shows the default text for a null message.
                apiResponse = (NikiPooResponse) data[0];
            } catch (Exception e) {
                e.printStackTrace();
                manageState(STATE_ERROR);
                ((TextView) llError.findViewById(R.id.tvError)).setText(com.ixbeza.nikipoo.utils.Error.getText(getActivity(), null));
                return;
            }

            // Only 1 counts as success and 0 as failure. Any other code leaves the loading overlay
            // showing.
            if (responseCode == 1) {

                ArrayList<Content> contentList = (ArrayList<Content>) apiResponse.getResponse();

                if (contentList != null)
                    appsList.addAll(contentList);

                if (Utils.equalsAny(BuildConfig.FLAVOR, "ca", "mk", "irapps"))
                    correctList();

                // The grid shows this list, which replaces the fetched items added above.
                appsList = ManualPromotions.get();
                setFeaturedAppsAdapter();
                // An empty list gives the no-item overlay instead of an empty grid.
                manageState(appsList.size() > 0 ? STATE_SUCCESS : STATE_NO_ITEM);

            } else if (responseCode == 0) {
                // The error text is taken from the server's message, and Error.getText turns it
                // into what is shown.
                manageState(STATE_ERROR);
                ((TextView) llError.findViewById(R.id.tvError)).setText(com.ixbeza.nikipoo.utils.Error.getText(getActivity(), apiResponse.getErrorMsg()));
            }
        }
    }
}
