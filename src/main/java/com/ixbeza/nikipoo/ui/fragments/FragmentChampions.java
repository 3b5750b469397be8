/*
 * Shows a five-column grid of champions fetched from the server, with an extra entry of id -1 at
 * the front, and opens a content screen for the tapped entry. setupFragment sets the grid margins,
 * creates the api, shows the loading overlay and requests the list at once. updateView builds
 * champions from the reply, drops ids in a fixed set, rebuilds the adapter, picks an overlay and
 * stores the list with Champion.saveChampions. A tap passes the champion's id and picture to
 * MainActivity.loadFragment and updates the activity's logo.
 */
package com.ixbeza.nikipoo.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Champion;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.adapters.ChampionsAdapter;
import com.ixbeza.nikipoo.utils.CircleTransform;
import com.ixbeza.nikipoo.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;

public class FragmentChampions extends Fragment implements View.OnClickListener, SimpleItemClickListener, ToView {
    private View view;
    private RecyclerView recyclerView;
    private LinearLayout llLoading, llNoItem, llError;
    private Button btnReload;
    private ImageView ivSmoothScroll;
    /**
     * Null until the first successful reply. smoothScroll reads its size only after finding a
     * layout manager, which setAdapter installs together with this list.
     */
    private ArrayList<Champion> champions;
    private APIMethods api;
    /**
     * Tapping this container calls the activity's onBackPressed.
     */
    private FrameLayout frContainer;

    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_ITEM = 2;
    public static final int STATE_ERROR = 3;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = getLayoutInflater().inflate(R.layout.fragment_champions, null);
        setWidgetReferences();
        setWidgetListeners();
        setupFragment();
        return view;
    }

    private void setWidgetReferences() {
        recyclerView = view.findViewById(R.id.rvfc);
        llLoading = view.findViewById(R.id.llLoading);
        llNoItem = view.findViewById(R.id.llNoItem);
        llError = view.findViewById(R.id.llError);
        btnReload = view.findViewById(R.id.btnReload);
        ivSmoothScroll = view.findViewById(R.id.ivfcSmoothScroll);
        frContainer = view.findViewById(R.id.frfcContainer);
    }

    private void setWidgetListeners() {
        btnReload.setOnClickListener(this);
        ivSmoothScroll.setOnClickListener(this);
        frContainer.setOnClickListener(this);
    }

    private void setupFragment() {
        // Margins first, then the api, then the loading overlay and request: getChampionsList
        // needs api set.
        setRecyclerViewWidth();
        api = new APIMethods(this);
        manageState(STATE_LOADING);
        getChampionsList();
    }

    private void setRecyclerViewWidth(){
        // Leaves the margins untouched when Utils.getScreenDimens returns null.
        if(Utils.getScreenDimens(getActivity()) == null)
            return;
        final int LEFT_DP =  30;
        final int RIGHT_DP = 30;

        int left = Utils.dpToPixInt(getActivity(), LEFT_DP);
        int right = Utils.dpToPixInt(getActivity(), RIGHT_DP);

        FrameLayout frameLayout = view.findViewById(R.id.frfcItemsContainer);
        // The existing LayoutParams object is changed in place; the view is not attached yet, so
        // the new margins apply at its first layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        params.rightMargin = right;
        params.leftMargin = left;

    }

    private void getChampionsList(){
        api.getChampions(0, SharedPref.getAccessToken(getActivity()));
    }

    private void setAdapter(){
        // One fifth of the grid width, with a second size of 20% of it: a 1000 px grid gives 200
        // and 40. An unmeasured grid gives 0 for both.
        int width = recyclerView.getWidth() / 5;
        recyclerView.setAdapter(new ChampionsAdapter((MainActivity) getActivity(), this, champions, width, (int) (width * 0.2)));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
    }

    private void smoothScroll(){
        GridLayoutManager gm = (GridLayoutManager) recyclerView.getLayoutManager();
        if(gm == null)
            return;
        // Targets the item after the last visible one. When nothing is visible,
        // findLastVisibleItemPosition returns -1, giving position 0.
        int position = gm.findLastVisibleItemPosition() + 1;
        // Stops at the last index: with 20 entries and index 19 visible, position 20 is skipped.
        if(position <= champions.size() - 1)
            recyclerView.smoothScrollToPosition(position);
    }

    private void manageState(int state){
        // Loading leaves llNoItem as it was; the other states set all three overlays.
        switch (state){
            case STATE_LOADING:
                llLoading.setVisibility(View.VISIBLE);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if(v == btnReload){
            manageState(STATE_LOADING);
            getChampionsList();

        }else if(v == ivSmoothScroll){
            smoothScroll();

        }else if(v == frContainer){
            getActivity().onBackPressed();
        }
    }


    @Override
    public void updateView(int requestIdentifier, int response, Object... objects) {
        // Only request id 0 is handled; the failure path mirrors the apps screen's handling.
        if(requestIdentifier == 0){
            NikiPooResponse nikiPooResponse;
            try{
                nikiPooResponse = (NikiPooResponse) objects[0];
            }catch (Exception e){
                e.printStackTrace();
                manageState(STATE_ERROR);
                ((TextView) llError.findViewById(R.id.tvError)).setText(com.ixbeza.nikipoo.utils.Error.getText(getActivity(), null));
                return;
            }
            if(response == 1){
                // Copies the reply into a new list, so the insertions and removals below do not
                // touch the response object.
                champions = new ArrayList<>((Collection<Champion>) nikiPooResponse.getResponse());

                Champion nikiPoo = new Champion();
                // Extra entry with id -1 inserted at index 0. Its id is not in the removal set, so
                // it survives the filter. loadContent shows the built-in logo for it instead of
                // loading a picture.
                nikiPoo.setId(-1);
                nikiPoo.setTitle("نیکی پو");
                champions.add(0, nikiPoo);

                // Walks backwards so remove(i) only shifts entries that were already checked. For
                // example, removing index 3 moves indices 4 and up, which were visited before it.
                for(int i = champions.size() - 1; i >= 0; i--){
                    int championId = champions.get(i).getId();
                    if(shouldRemove(championId))
                        champions.remove(i);
                }
                setAdapter();
                manageState(champions.isEmpty()? STATE_NO_ITEM : STATE_SUCCESS);
                // Saves the filtered list, including the id -1 entry.
                Champion.saveChampions(getActivity(), champions);

            }else if(response == 0){
                manageState(STATE_ERROR);
                ((TextView) llError.findViewById(R.id.tvError)).setText(com.ixbeza.nikipoo.utils.Error.getText(getActivity(), nikiPooResponse.getErrorMsg()));
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        manageClick(position);
    }

    private void manageClick(int position){
        loadContent(position);
    }

    private void loadContent(int position){
        // position indexes champions in adapter order.
        Champion champion = champions.get(position);
        Bundle bundle = new Bundle();
        bundle.putInt("champion_id", champion.getId());
        // content_type is always 0 from this screen; the bundle keys must match what the content
        // fragment reads.
        bundle.putInt("content_type", 0);
        bundle.putString("champion_pic", champion.getPic());
        ((MainActivity) getActivity()).loadFragment(MainActivity.FRAGMENT_CONTENT, bundle);

        // The logo lives in the activity's layout, not in this fragment's view.
        ImageView ivLogo = getActivity().findViewById(R.id.ivLogo);
        if(champion.getId() == -1){
            ivLogo.setImageResource(R.drawable.nikipoo_logo_no_text);
        }else {
            Picasso.get().load(champion.getPic()).transform(new CircleTransform()).into(ivLogo);
        }

    }

    /**
     * Returns true for any id in a fixed set of 28 values; other ids, including -1, are kept.
     */
    private boolean shouldRemove(int id){
        return (id == 14) || (id == 13) || (id == 12) || (id == 18) || (id == 16) || (id == 25) ||
                (id == 24) || (id == 23) || (id == 21) || (id == 20) || (id == 31) || (id == 30) ||
                (id == 28) || (id == 26) || (id == 36) || (id == 35) || (id == 34) || (id == 33) ||
                (id == 32) || (id == 42) || (id == 39) || (id == 38) || (id == 37) || (id == 46) ||
                (id == 50) || (id == 49) || (id == 48) || (id == 47);
    }
}
