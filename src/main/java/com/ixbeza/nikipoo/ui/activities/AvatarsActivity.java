/*
 * Lets the user pick an avatar from a server-provided grid and hands the choice back as the
 * activity result. setupActivity shows the loading panel and asks APIMethods for avatars, tagging
 * the call with request type 0. updateView answers that type: it builds the avatars list and the
 * four-column grid adapter, then shows the success, empty or error panel. The reload button
 * repeats the same request. Tapping a cell reads the avatars list that updateView filled, returns
 * that avatar's id and URL, and finishes.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Avatar;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.adapters.AvatarsAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class AvatarsActivity extends BaseActivity implements View.OnClickListener, SimpleItemClickListener, ToView {

    /**
     * Values accepted by manageState; each one decides which of the loading, no-item and error
     * panels is visible.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_ITEM = 2;
    public static final int STATE_ERROR = 3;

    private RecyclerView recyclerView;
    private LinearLayout llLoading, llNoItem, llError;
    private Button btnReload;

    //variables
    private APIMethods api;
    /**
     * Stays null until the first successful reply, and is replaced on every later success; item
     * positions index into it.
     */
    private ArrayList<Avatar> avatars;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);

        setWidgetReferences();
        setWidgetListeners();


        setupActivity();
    }

    private void setWidgetReferences() {
        recyclerView = findViewById(R.id.rcvaa);
        llLoading = findViewById(R.id.llLoading);
        llNoItem = findViewById(R.id.llNoItem);
        llError = findViewById(R.id.llError);
        btnReload = findViewById(R.id.btnReload);
    }

    private void setWidgetListeners() {
        btnReload.setOnClickListener(this);
    }

    private void setupActivity() {
        // getAvatars tags its call with 0, the same request type that updateView checks before it
        // reads a reply.
        api = new APIMethods(this);


        manageState(STATE_LOADING);
        getAvatars();
    }

    private void getAvatars() {
        api.getAvatars(0, SharedPref.getAccessToken(this));
    }

    /**
     * Sends back avatar_id and avatar_url with RESULT_OK, then closes; position must lie within
     * avatars, which holds because the adapter was built from this same list.
     */
    private void selectAvatar(int position) {
        Avatar avatar = avatars.get(position);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("avatar_id", avatar.getId());
        returnIntent.putExtra("avatar_url", avatar.getUrl());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void setAdapter() {
        // Each grid cell gets a quarter of the list's current width, and top is a fifth of that: a
        // 1080-pixel-wide list gives left 270 and top 54, both passed to the adapter.
        int left = recyclerView.getWidth() / 4;
        int top = (int) (left * 0.2);
        recyclerView.setAdapter(new AvatarsAdapter(this, this, avatars, left, top));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    }


    /**
     * STATE_LOADING sets only the loading and error panels; the other three states set all three
     * panels explicitly.
     */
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


    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Retry repeats the original request and shows loading until updateView receives the new
        // reply.
        if (v == btnReload) {
            manageState(STATE_LOADING);
            getAvatars();
        }
    }


    @Override
    public void updateView(int requestType, int statusCode, Object... response) {
        if (requestType == 0) {
            NikiPooResponse resp;

            try {
                // An empty response array or an object that is not a NikiPooResponse throws here.
                // The catch shows the error panel with the text Error.getText returns for a null
                // message.
                resp = (NikiPooResponse) response[0];
            } catch (Exception e) {
                e.printStackTrace();

                manageState(STATE_ERROR);
                TextView tvError = llError.findViewById(R.id.tvError);
                tvError.setText(com.ixbeza.nikipoo.utils.Error.getText(AvatarsActivity.this, null));
                return;
            }

            // Status 1 fills the grid and status 0 shows the server's error message; any other
            // status leaves the panels as they are.
            if (statusCode == 1) {

                // The payload must be a collection of Avatar; it is copied into a fresh list and
                // the adapter is rebuilt, so an empty reply gives an empty grid under the no-item
                // panel.
                avatars = new ArrayList<>((Collection<? extends Avatar>) resp.getResponse());
                setAdapter();

                manageState((avatars.isEmpty() ? STATE_NO_ITEM : STATE_SUCCESS));

            } else if (statusCode == 0) {

                manageState(STATE_ERROR);
                TextView tvError = llError.findViewById(R.id.tvError);
                tvError.setText(com.ixbeza.nikipoo.utils.Error.getText(AvatarsActivity.this, resp.getErrorMsg()));

            }
        }
    }

    @Override
    public void onItemClick(int position) {
        selectAvatar(position);
    }
}
