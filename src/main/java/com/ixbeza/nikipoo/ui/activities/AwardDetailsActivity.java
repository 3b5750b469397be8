/*
 * Shows the locally stored user's award details in a fullscreen screen with two tabs, plus and
 * nikipool, next to a pane with name, phone, counts and picture. setupActivity reads the starting
 * tab from the tab_state extra. It fills the pane and the nikipool list from the stored User, then
 * requests plus details as request type 1 while the loading panel shows. updateView fills the
 * details list and the plus adapter, or shows the error panel. Tab taps only swap visibility,
 * reload repeats the plus request, and tapping a plus row opens that row's app link.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.PlusDetail;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.adapters.NikipoolDetailsAdapter;
import com.ixbeza.nikipoo.ui.adapters.PlusDetailsAdapter;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Extends AppCompatActivity directly, so nothing from BaseActivity runs for this screen.
 */
public class AwardDetailsActivity extends AppCompatActivity implements ToView, View.OnClickListener, SimpleItemClickListener {

    /**
     * Values accepted by manageState for the shared loading, no-item and error panels of the plus
     * request.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_ITEM = 2;
    public static final int STATE_ERROR = 3;

    /**
     * Tab ids for manageTab; they are also the values expected in the tab_state intent extra.
     */
    public static final int TAB_PLUS = 0;
    public static final int TAB_NIKIPOOL = 1;

    /**
     * Holds only the starting tab: onClick switches tabs through manageTab without updating this
     * field.
     */
    private int tabState = TAB_PLUS;

    private TextView tvTabNikipool, tvTabPlus, tvPlus, tvNikipool;
    private RecyclerView rvPlus, rvNikipool;
    private ImageView ivBack;

    private FrameLayout frTabNikipool, frTabPlus;
    private LinearLayout llNikipoolUnderline, llPlusUnderline;

    /**
     * Null until a successful type 1 reply; setPlusAdapter and onItemClick both read it.
     */
    private ArrayList<PlusDetail> details;

    private Button btnReload;
    private LinearLayout llLoading, llNoItem, llError;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_FULLSCREEN hides the status bar while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_award_details);

        setWidgetReferences();
        setWidgetListeners();


        setupActivity();
    }

    private void setWidgetReferences() {
        llLoading = findViewById(R.id.llLoading);
        llNoItem = findViewById(R.id.llNoItem);
        llError = findViewById(R.id.llError);
        btnReload = findViewById(R.id.btnReload);
        rvPlus = findViewById(R.id.rvapdPlusDetails);
        rvNikipool = findViewById(R.id.rvapdNikipoolDetails);
        tvTabNikipool = findViewById(R.id.tvapdTabNikipool);
        tvTabPlus = findViewById(R.id.tvapdTabPlus);
        ivBack = findViewById(R.id.ivapdExit);
        tvPlus = findViewById(R.id.tvapdPlus);
        tvNikipool = findViewById(R.id.tvapdNikipool);
        frTabNikipool = findViewById(R.id.frapdTabNikipool);
        frTabPlus = findViewById(R.id.frapdTabPlus);

        llNikipoolUnderline = findViewById(R.id.llaadTabNikipoolUnderline);
        llPlusUnderline = findViewById(R.id.llaadTabPlusUnderline);
    }

    private void setWidgetListeners() {
        btnReload.setOnClickListener(this);
        frTabPlus.setOnClickListener(this);
        frTabNikipool.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }


    private void setupActivity() {
        // A tab_state value other than 0 or 1 matches neither branch of manageTab, so the tab
        // views keep their layout defaults.
        tabState = getIntent().getIntExtra("tab_state", TAB_PLUS);
        manageTab(tabState);

        manageRightPane();

        // The nikipool list needs no network call; it is built once, from the stored user, before
        // the plus request starts.
        setNikipoolAdapter();

        manageState(STATE_LOADING);
        getPlusDetails();

    }

    private void manageRightPane() {
        TextView tvName = findViewById(R.id.tvapdName);
        TextView tvPhone = findViewById(R.id.tvapdPhoneNo);
        ImageView ivPic = findViewById(R.id.ivapdProfilePic);

        final User me = User.getUser(this);


        String name = me.getName() + " " + me.getLastName();
        // String concatenation turns null parts into the word null, so two null names give "null
        // null" and two empty names give a single space that trims to empty; either case shows the
        // placeholder text instead.
        name = (name.trim().isEmpty() || name.equals("null null") ? "نام - نام خانوادگی" : name);
        tvName.setText(name);

        // The phone view is filled only when a non-empty number exists; otherwise it keeps its
        // layout text.
        if (me.getPhoneNo() != null && !me.getPhoneNo().isEmpty()) {
            tvPhone.setText(Persian.persianalize(me.getPhoneNo()));
        }

        tvPlus.setText(Persian.persianalize(me.getPlus()));
        tvNikipool.setText(Persian.persianalize(me.getNikipool()));

        // Picasso loads the picture only when the stored URL is non-empty; otherwise the layout
        // image stays.
        if (!me.getPic().isEmpty()) {
            Picasso.get().load(me.getPic()).into(ivPic);
        }
    }

    private void getPlusDetails() {
        // Request type 1 is the case updateView handles for the plus list.
        new APIMethods(this).getPlusDetails(1, SharedPref.getAccessToken(this), 0);
    }


    private void setPlusAdapter() {
        // Returns without touching the list when no reply has arrived yet.
        if (details == null)
            return;

        rvPlus.setAdapter(new PlusDetailsAdapter(this, details, this));
        rvPlus.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setNikipoolAdapter() {

        // A one-element list holding the current user, so the nikipool list always shows exactly
        // one row.
        ArrayList<User> myAwardDetails = new ArrayList<>();

        final User me = User.getUser(this);
        myAwardDetails.add(me);

        rvNikipool.setAdapter(new NikipoolDetailsAdapter(this, myAwardDetails, this));
        rvNikipool.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Switches the selected tab label, the count shown, the visible list and the underline
     * together; it neither reloads data nor changes the state panels.
     */
    private void manageTab(int tab) {
        if (tab == TAB_PLUS) {
            tvTabPlus.setSelected(true);
            tvTabNikipool.setSelected(false);

            tvPlus.setVisibility(View.VISIBLE);
            tvNikipool.setVisibility(View.INVISIBLE);

            rvNikipool.setVisibility(View.INVISIBLE);
            rvPlus.setVisibility(View.VISIBLE);

            llPlusUnderline.setVisibility(View.VISIBLE);
            llNikipoolUnderline.setVisibility(View.INVISIBLE);

        } else if (tab == TAB_NIKIPOOL) {
            tvTabPlus.setSelected(false);
            tvTabNikipool.setSelected(true);

            tvPlus.setVisibility(View.INVISIBLE);
            tvNikipool.setVisibility(View.VISIBLE);

            rvNikipool.setVisibility(View.VISIBLE);
            rvPlus.setVisibility(View.INVISIBLE);

            llPlusUnderline.setVisibility(View.INVISIBLE);
            llNikipoolUnderline.setVisibility(View.VISIBLE);

        }
    }

    /**
     * STATE_LOADING sets only the loading and error panels; the other states set all three panels.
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
        // Reload re-requests only the plus list; the nikipool list from setupActivity stays as it
        // is.
        if (v == btnReload) {
            manageState(STATE_LOADING);
            getPlusDetails();

        } else if (v == frTabNikipool) {
            manageTab(TAB_NIKIPOOL);

        } else if (v == frTabPlus) {
            manageTab(TAB_PLUS);

        } else if (v == ivBack) {
            finish();
        }
    }


    @Override
    public void updateView(int requestType, int statusCode, Object... response) {
        // Request type 1 carries the plus-detail list, or an error that shows the error panel;
        // type 3 means failure. Other types are ignored.
        switch (requestType) {
            case 1: {
                // A non-success status shows the error panel before response[0] is read, so a
                // failed reply needs no payload.
                if (statusCode != APIMethods.SUCCESS) {
                    manageState(STATE_ERROR);
                    break;
                }
                NikiPooResponse resp = ((NikiPooResponse) response[0]);
                // The payload must be a collection of PlusDetail; it is copied into a new list,
                // the adapter is rebuilt, and an empty list shows the no-item panel.
                details = new ArrayList<>((Collection<? extends PlusDetail>) resp.getResponse());

                setPlusAdapter();
                manageState((details.isEmpty() ? STATE_NO_ITEM : STATE_SUCCESS));
                break;
            }

            // Type 3 shows the error panel whatever its status code.
            case 3: {
                manageState(STATE_ERROR);
                break;
            }
        }
    }


    @Override
    public void onItemClick(int position) {
        // The position indexes details, the same list the plus adapter was built from, and that
        // row's app link goes to Utils.launchActionView.
        Utils.launchActionView(this, details.get(position).getAppLink());
    }
}
