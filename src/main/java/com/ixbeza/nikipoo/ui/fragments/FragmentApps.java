/*
 * Shows a four-tab pane of app listings fetched from the server in a four-column grid. A tab click
 * records the tab in whichItem, swaps the tab icons and clears appsList. It then rewrites the
 * query fields through updateParams and requests contents. The click may come from the user or
 * from the programmatic click made at creation. The reply arrives in updateView, which appends to
 * appsList, rebuilds the adapter and picks the loading, empty or error overlay. Tapping a grid
 * cell opens that entry's URL through Utils.
 */
package com.ixbeza.nikipoo.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;

public class FragmentApps extends Fragment implements View.OnClickListener, SimpleItemClickListener, ToView {

    /**
     * Root view inflated in onCreateView; every lookup in setWidgetReferences searches inside it,
     * so it must be assigned first.
     */
    private View view;
    private RecyclerView rvFeaturedApps;
    private LinearLayout llLoading, llNoItem, llError;
    private Button btnReload;
    private APIMethods api;
    /**
     * Handed to AppsAdapter when the adapter is built; cleared on each tab switch before the
     * request and appended to when a reply arrives.
     */
    private ArrayList<Content> appsList = new ArrayList<>();

    //params
    private String title = null;
    /**
     * Query fields read by getContents; they hold these initial values only until updateParams
     * runs for the first selected tab. title is never reassigned in this class, so it is always
     * sent as null.
     */
    private int championId = -1;
    private int contentTypeId = 0;
    private int contentTypeDetailId = 0;
    private int languageId = 0;        private int featured = -1;
    private int orderBy = 0;
    private int orderByDirection = 0;
    private int[] tagsInclude = null;
    private int[] tagsExclude = null;
    private int currentPage = 0;    private boolean pageFinished = false;


    //items
    private LinearLayout llTop, llItem1, llItem2, llItem3;
    private ImageView ivTop, ivItem1, ivItem2, ivItem3;
    private TextView tvItem1, tvItem2, tvItem3;

    private ImageView ivScrollDown;
    private NestedScrollView nestedScrollView;
    private LinearLayout llPane;

    /**
     * Tab identifiers. whichItem starts at ITEM_NONE so the first click passes the "already
     * selected" check in onClick and loads data, even on the default tab.
     */
    private final int ITEM_NONE = -1;
    private final int ITEM_TOP = 0;
    private final int ITEM_1 = 1;
    private final int ITEM_2 = 2;
    private final int ITEM_3 = 3;
    private int whichItem = ITEM_NONE;
    /**
     * Overlay states understood by manageState.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_ITEM = 2;
    public static final int STATE_ERROR = 3;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getLayoutInflater().inflate(R.layout.fragment_apps, null);
        // Order matters: widget references must exist before listeners attach, and setupFragment
        // triggers a click that uses the api, the tab views and the overlays.
        setWidgetReferences();
        setWidgetListeners();
        setupFragment();
        return view;
    }

    private void setWidgetReferences() {
        rvFeaturedApps = view.findViewById(R.id.rcvamaNikipooApps);
        llLoading = view.findViewById(R.id.llLoading);
        llNoItem = view.findViewById(R.id.llNoItem);
        llError = view.findViewById(R.id.llError);
        btnReload = view.findViewById(R.id.btnReload);
        llTop = view.findViewById(R.id.llamaItemTop);
        llItem1 = view.findViewById(R.id.llamaItem1);
        llItem2 = view.findViewById(R.id.llamaItem2);
        llItem3 = view.findViewById(R.id.llamaItem3);
        ivTop = view.findViewById(R.id.ivamaItemTop);
        ivItem1 = view.findViewById(R.id.ivamaItem1);
        ivItem2 = view.findViewById(R.id.ivamaItem2);
        ivItem3 = view.findViewById(R.id.ivamaItem3);
        tvItem1 = view.findViewById(R.id.tvamaItem1);
        tvItem2 = view.findViewById(R.id.tvamaItem2);
        tvItem3 = view.findViewById(R.id.tvamaItem3);
        ivScrollDown = view.findViewById(R.id.ivamaScrollDown);
        nestedScrollView = view.findViewById(R.id.nscfma);
        llPane = view.findViewById(R.id.llfaPane);
    }

    private void setWidgetListeners() {
        btnReload.setOnClickListener(this);
        llTop.setOnClickListener(this);
        llItem1.setOnClickListener(this);
        llItem2.setOnClickListener(this);
        llItem3.setOnClickListener(this);
        ivScrollDown.setOnClickListener(this);
    }

    private void setupFragment() {
        llPane.setVisibility(View.GONE);
        // The api must exist before manageInitialPaneClick, because the simulated click ends in
        // getContents.
        api = new APIMethods(this);
        manageInitialPaneClick();
    }

    /**
     * Picks the starting tab and selects it with performClick, so it runs the same onClick path as
     * a user tap. Without arguments, flavors "ps", "chkh_1" and "ch" start on item 2 and any other
     * flavor on item 1. With arguments, "which_item" decides and defaults to 1. An out-of-range
     * value such as 7 falls back to item 1.
     */
    private void manageInitialPaneClick(){
        int choice;
        if(getArguments() == null){
            if(Utils.equalsAny(BuildConfig.FLAVOR,
                    "ps", "chkh_1", "ch")){
                choice = 2;
            }else{
                choice = 1;
            }
        }else {
            choice = getArguments().getInt("which_item", 1);
        }
        if(choice == 0){
            llTop.performClick();

        } else if (choice == 1) {
            llItem1.performClick();

        } else if (choice == 2) {
            llItem2.performClick();

        } else if (choice == 3) {
            llItem3.performClick();

        } else {
            llItem1.performClick();
        }
    }

    private void setFeaturedAppsAdapter(){
        // Integer division happens before scaling: a 1000 px wide grid gives (1000 / 4) * 0.85 =
        // 212 px. A grid that has not been laid out reports width 0, which gives 0 here.
        int width = (int) ((rvFeaturedApps.getWidth() / 4) * 0.85) ;
        // A new adapter and layout manager are installed on every successful reply.
        rvFeaturedApps.setAdapter(new AppsAdapter((MainActivity) getActivity(), this, appsList, width));
        rvFeaturedApps.setLayoutManager(new GridLayoutManager(getActivity(), 4));

    }

    private void showApp(int position){
        // position indexes appsList directly, so the adapter must show appsList in the same order.
        Content content = appsList.get(position);
        // Passes the entry's content id along with the MainActivity.USER_INFO_UPDATE request code.
        Utils.launchActionViewForResult(getActivity(), content.getUrl(), MainActivity.USER_INFO_UPDATE, content.getContentId());
    }

    /////////////////////////////////////////////////////////////////////Scrolling
    private void smoothScroll(){
        // Jumps in one step to the y offset given by the view's bottom edge in its parent;
        // NestedScrollView clamps offsets beyond its scroll range.
        nestedScrollView.scrollTo(0, nestedScrollView.getBottom());
    }

    /////////////////////////////////////////////////////////////////////State
    private void manageState(int state){
        // Loading, empty and error each show exactly one overlay; success hides all three.
        // INVISIBLE keeps their layout space. An unknown state changes nothing.
        switch (state){
            case STATE_LOADING:
                llLoading.setVisibility(View.VISIBLE);
                llNoItem.setVisibility(View.INVISIBLE);
                llError.setVisibility(View.INVISIBLE);
                break;
            case STATE_SUCCESS:
                llLoading.setVisibility(View.INVISIBLE);
                llNoItem.setVisibility(View.INVISIBLE);
                llError.setVisibility(View.INVISIBLE);
                break;
            case STATE_NO_ITEM:
                llLoading.setVisibility(View.INVISIBLE);
                llNoItem.setVisibility(View.VISIBLE);
                llError.setVisibility(View.INVISIBLE);
                break;
            case STATE_ERROR:
                llLoading.setVisibility(View.INVISIBLE);
                llNoItem.setVisibility(View.INVISIBLE);
                llError.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each argument is a drawable resource id. Callers pass the "_selected" variant for the chosen
     * tab and the plain one for the others.
     */
    private void setSelected(int top, int item1, int item2, int item3){
        ivTop.setImageResource(top);
        ivItem1.setImageResource(item1);
        ivItem2.setImageResource(item2);
        ivItem3.setImageResource(item3);
    }

    private void getContents(){
        // Request id 0 is the value updateView checks to recognise this reply. The trailing
        // arguments 1 and 50 are the same for every tab.
        api.getContentsInfo(0, SharedPref.getAccessToken(getActivity()),
                ContentParams.getContentsInfoParams(title, championId, contentTypeId, contentTypeDetailId,
                        languageId, featured, orderBy, orderByDirection, tagsInclude, tagsExclude, 1, 50));
    }

    /**
     * The four tabs share the same champion, type, detail, language, feature and ordering values.
     * They differ only in tagsInclude: no tag filter for ITEM_TOP and one tag each for the others.
     * ITEM_NONE matches no branch and leaves the fields unchanged.
     */
    private void updateParams(){
        if(whichItem == ITEM_TOP){
            updateParams(Const.CHAMPION_ID_ALL, Const.CONTENT_TYPE_GAME, Const.DETAIL_GAME_MARKET,
                    Const.LANGUAGE_DEFAULT, Const.FEATURE_DEFAULT, Const.ORDER_BY_FEATURED, Const.ORDER_DIRECTION_DESCENDING,
                    null, null);

        }else if(whichItem == ITEM_1){
            updateParams(Const.CHAMPION_ID_ALL, Const.CONTENT_TYPE_GAME, Const.DETAIL_GAME_MARKET,
                    Const.LANGUAGE_DEFAULT, Const.FEATURE_DEFAULT, Const.ORDER_BY_FEATURED, Const.ORDER_DIRECTION_DESCENDING,
                    new int[]{Const.TAG_MINI_APP}, null);

        }else if(whichItem == ITEM_2){
            updateParams(Const.CHAMPION_ID_ALL, Const.CONTENT_TYPE_GAME, Const.DETAIL_GAME_MARKET,
                    Const.LANGUAGE_DEFAULT, Const.FEATURE_DEFAULT, Const.ORDER_BY_FEATURED, Const.ORDER_DIRECTION_DESCENDING,
                    new int[]{Const.TAG_PLAY_STORE}, null);

        }else if(whichItem == ITEM_3){
            updateParams(Const.CHAMPION_ID_ALL, Const.CONTENT_TYPE_GAME, Const.DETAIL_GAME_MARKET,
                    Const.LANGUAGE_DEFAULT, Const.FEATURE_DEFAULT, Const.ORDER_BY_FEATURED, Const.ORDER_DIRECTION_DESCENDING,
                    new int[]{Const.TAG_CAFE_BAZAAR}, null);

        }
    }

    /**
     * Overwrites every query field except title.
     */
    private void updateParams(int championId, int contentTypeId, int contentTypeDetailId,
                              int languageId, int featured, int orderBy, int orderByDirection,
                              int[] tagsInclude, int[] tagsExclude){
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
    ///////////////////////////////////////////////////////////////////Events
    @Override
    public void onClick(View view) {
        if(view == btnReload){
            // Reload repeats the last query unchanged and does not clear appsList, so its reply is
            // appended to whatever the list holds.
            manageState(STATE_LOADING);
            getContents();

        }else if(view == ivScrollDown){
            smoothScroll();

        }else if(view == llTop){
            // Re-tapping the active tab returns early, so it sends no duplicate request.
            if(whichItem == ITEM_TOP)
                return;
            whichItem = ITEM_TOP;
            setSelected(R.drawable.pane_app_selected, R.drawable.pane_champions,
                    R.drawable.pane_play_store, R.drawable.pane_bazaar);
            manageState(STATE_LOADING);
            // Cleared before the request, so the new tab's reply fills an empty list.
            appsList.clear();
            // updateParams branches on whichItem, so it must follow the assignment above.
            updateParams();
            getContents();

        }else if(view == llItem1){
            if(whichItem == ITEM_1)
                return;
            whichItem = ITEM_1;
            setSelected(R.drawable.pane_app, R.drawable.pane_champions_selected,
                    R.drawable.pane_play_store, R.drawable.pane_bazaar);
            manageState(STATE_LOADING);
            appsList.clear();
            updateParams();
            getContents();

        }else if(view == llItem2){
            if(whichItem == ITEM_2)
                return;
            whichItem = ITEM_2;
            setSelected(R.drawable.pane_app, R.drawable.pane_champions,
                    R.drawable.pane_play_store_selected, R.drawable.pane_bazaar);
            manageState(STATE_LOADING);
            appsList.clear();
            updateParams();
            getContents();

        }else if(view == llItem3){
            if(whichItem == ITEM_3)
                return;
            whichItem = ITEM_3;
            setSelected(R.drawable.pane_app, R.drawable.pane_champions,
                    R.drawable.pane_play_store, R.drawable.pane_bazaar_selected);
            manageState(STATE_LOADING);
            appsList.clear();
            updateParams();
            getContents();
        }
    }

    private void correctList(){
        for(int i = appsList.size() - 1; i >= 0; i--){
            Content content = appsList.get(i);
            content.setUrl(content.getUrl());
        }
    }

    /////////////////////////////////////////////////////////////////Callback
    @Override
    public void updateView(int requestIdentifier, int response, Object... objects) {
        // Only request id 0 is handled; replies with other ids are ignored.
        if(requestIdentifier == 0){
            NikiPooResponse nikiPooResponse;
            try{
                // An empty objects array or a payload of another type throws here. Both are
                // caught, and the error overlay is shown with the text Error.getText gives for a
                // null message.
                nikiPooResponse = (NikiPooResponse) objects[0];
            }catch (Exception e){
                e.printStackTrace();
                manageState(STATE_ERROR);
                ((TextView) llError.findViewById(R.id.tvError)).setText(com.ixbeza.nikipoo.utils.Error.getText(getActivity(), null));
                return;
            }
            // 1 is success and 0 is failure. Any other value leaves the overlays as they were, for
            // example still loading.
            if(response == 1){
                ArrayList<Content> contents = (ArrayList<Content>) nikiPooResponse.getResponse();
                // A null list adds nothing; if appsList was already empty this ends in
                // STATE_NO_ITEM.
                if(contents != null)
                    appsList.addAll(contents);

                if(Utils.equalsAny(BuildConfig.FLAVOR, "ca", "mk", "irapps"))
                    correctList();

                setFeaturedAppsAdapter();
                // Decided on the whole list after appending, not only on this reply.
                manageState(appsList.size() > 0? STATE_SUCCESS : STATE_NO_ITEM);

            }else if(response == 0){
                manageState(STATE_ERROR);
                ((TextView) llError.findViewById(R.id.tvError)).setText(com.ixbeza.nikipoo.utils.Error.getText(getActivity(), nikiPooResponse.getErrorMsg()));
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        showApp(position);
    }
}
