/*
 * Shows a leaderboard for one of three time periods: the top three entries fill a fixed header and
 * the rest go into a RecyclerView list. onCreate binds the views, makes this activity the single
 * click listener, sizes the header and then fetches, and each fetch first shows the loading panel.
 * updateView takes the response, splits it between header and list, and picks the success, empty
 * or error panel. Tab clicks change timePeriod and fetch again, while the reload button repeats
 * the fetch for the current period.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.Ranking;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.adapters.RankingAdapter;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements ToView so results arrive through updateView, and OnClickListener so one onClick
 * serves every tab and button.
 */
public class RankingActivity extends BaseActivity implements ToView, View.OnClickListener {


    private LinearLayout llLoading, llNoItem, llError;
    private Button btnReload;
    private TextView tvFirstPlus, tvFirstName, tvFirstPhoneNo;
    private TextView tvSecondPlus, tvSecondName, tvSecondPhoneNo;
    private TextView tvThirdPlus, tvThirdName, tvThirdPhoneNo;
    private Button btnToday, btnLastWeek, btnAlways;
    private ImageView ivFirstPic, ivSecondPic, ivThirdPic;
    private RecyclerView recyclerView;
    private ImageView ivBack;


    /**
     * Holds the whole response list until getAndSetTops replaces it with the entries after the
     * first three; setAdapter hands this same list to the adapter.
     */
    private ArrayList<Ranking> rankings;


    private APIMethods api;


    /**
     * Period codes passed as the last argument of api.getRankings and compared in
     * manageTabBackground; timePeriod starts at TIME_ALWAYS, so the all-time tab is selected
     * first.
     */
    public final int TIME_ALWAYS = 0;
    public final int TIME_LAST_WEEK = 1;
    public final int TIME_TODAY = 2;
    /**
     * Panel states for manageState; STATE_SUCCESS hides every panel so the header and list beneath
     * them show.
     */
    public static final int STATE_LOADING = 0, STATE_SUCCESS = 1, STATE_NO_ITEM = 2;
    public static final int STATE_ERROR = 3;
    private int timePeriod = TIME_ALWAYS;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        setWidgetReferences();
        setWidgetListeners();
        setupActivity();
    }


    private void setWidgetReferences() {
        llLoading = findViewById(R.id.llLoading);
        llNoItem = findViewById(R.id.llNoItem);
        llError = findViewById(R.id.llError);
        btnReload = findViewById(R.id.btnReload);
        tvFirstPlus = findViewById(R.id.tvalFirstPlus);
        tvFirstName = findViewById(R.id.tvalFirstName);
        tvFirstPhoneNo = findViewById(R.id.tvalFirstPhoneNo);
        tvSecondPlus = findViewById(R.id.tvalSecondPlus);
        tvSecondName = findViewById(R.id.tvalSecondName);
        tvSecondPhoneNo = findViewById(R.id.tvalSecondPhoneNo);
        tvThirdPlus = findViewById(R.id.tvalThirdPlus);
        tvThirdName = findViewById(R.id.tvalThirdName);
        tvThirdPhoneNo = findViewById(R.id.tvalThirdPhoneNo);
        btnToday = findViewById(R.id.btnalToday);
        btnLastWeek = findViewById(R.id.btnalLastWeek);
        btnAlways = findViewById(R.id.btnalAlways);
        ivFirstPic = findViewById(R.id.ivalFirst);
        ivSecondPic = findViewById(R.id.ivalSecond);
        ivThirdPic = findViewById(R.id.ivalThird);
        recyclerView = findViewById(R.id.rvalranking);
        ivBack = findViewById(R.id.ivalBack);
    }


    private void setWidgetListeners() {
        btnToday.setOnClickListener(this);
        btnLastWeek.setOnClickListener(this);
        btnAlways.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnReload.setOnClickListener(this);
    }


    /**
     * Fonts and widths run here, after setWidgetReferences, because they use the bound views; api
     * must exist before getRankings is called.
     */
    private void setupActivity() {
        customizeFonts();
        setRankingItemWidth();

        api = new APIMethods(this);
        manageTabBackground();
        manageState(STATE_LOADING);
        getRankings();
    }


    /**
     * Requests rankings for the current timePeriod with the stored access token; the loading panel
     * shown by callers stays up until updateView switches state.
     */
    private void getRankings() {
        api.getRankings(0,
                SharedPref.getAccessToken(this), timePeriod);
    }

    // Shows the top three in the header and keeps the rest for the list; with fewer than three
    // the header is emptied and all are listed
    private void getAndSetTops() {
        if (rankings == null || rankings.size() < 3) {
            for (TextView tv : new TextView[]{tvFirstPlus, tvFirstName, tvFirstPhoneNo, tvSecondPlus, tvSecondName,
                    tvSecondPhoneNo, tvThirdPlus, tvThirdName, tvThirdPhoneNo}) {
                tv.setText("");
            }
            return;
        }

        Ranking firstUser = rankings.get(0);
        Ranking secondUser = rankings.get(1);
        Ranking thirdUser = rankings.get(2);

        // subList is a view backed by the old list, so it is copied into a new ArrayList before
        // being stored; for example 5 entries put indexes 0, 1 and 2 in the header and leave
        // indexes 3 and 4 for the list.
        List<Ranking> subRankings = rankings.subList(3, rankings.size());
        rankings = new ArrayList<>(subRankings);


        tvFirstPlus.setText(Persian.persianalize(firstUser.getTotalPlus()));
        tvFirstName.setText(firstUser.getUsername());
        tvFirstPhoneNo.setText(Persian.persianalize(Utils.addMask(firstUser.getPhoneNo())));

        tvSecondPlus.setText(Persian.persianalize(secondUser.getTotalPlus()));
        tvSecondName.setText(secondUser.getUsername());
        tvSecondPhoneNo.setText(Persian.persianalize(Utils.addMask(secondUser.getPhoneNo())));

        tvThirdPlus.setText(Persian.persianalize(thirdUser.getTotalPlus()));
        tvThirdName.setText(thirdUser.getUsername());
        tvThirdPhoneNo.setText(Persian.persianalize(Utils.addMask(thirdUser.getPhoneNo())));
    }

    private void setAdapter() {
        // Without a list the RecyclerView keeps whatever adapter it already had; otherwise a new
        // adapter is built for each response.
        if (rankings == null) {
            return;
        }
        recyclerView.setAdapter(new RankingAdapter(this, rankings));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Each state makes exactly one of the three panels visible, except STATE_SUCCESS, which hides
     * all of them; INVISIBLE keeps their layout space, and an unknown code changes nothing.
     */
    private void manageState(int state) {
        if (state == STATE_LOADING) {
            llLoading.setVisibility(View.VISIBLE);
            llNoItem.setVisibility(View.INVISIBLE);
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


    /**
     * Marks only the tab matching timePeriod as selected so the button backgrounds can reflect it;
     * a value outside the three codes leaves the tabs as they were.
     */
    private void manageTabBackground() {
        if (timePeriod == TIME_TODAY) {
            btnToday.setSelected(true);
            btnLastWeek.setSelected(false);
            btnAlways.setSelected(false);
        } else if (timePeriod == TIME_LAST_WEEK) {
            btnToday.setSelected(false);
            btnLastWeek.setSelected(true);
            btnAlways.setSelected(false);
        } else if (timePeriod == TIME_ALWAYS) {
            btnToday.setSelected(false);
            btnLastWeek.setSelected(false);
            btnAlways.setSelected(true);
        }
    }

    /**
     * Each header slot gets 80% of one third of half the screen width, used for both the slot
     * width and its square picture; on a 1080 px wide screen this is 1080 / 2 = 540, 540 / 3 =
     * 180, 180 * 0.8 = 144 px. Integer division drops remainders before the scaling.
     */
    private void setRankingItemWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        width = width / 2;//get half of the screen
        width = width / 3;//Get one third of the width
        width = (int) (width * 0.8);

        RelativeLayout rlFirst = findViewById(R.id.rlFirst);
        RelativeLayout rlSecond = findViewById(R.id.rlSecond);
        RelativeLayout rlThird = findViewById(R.id.rlThird);

        // These casts require the header views to sit inside RelativeLayout parents in
        // activity_leaderboard.
        RelativeLayout.LayoutParams paramsFirst = (RelativeLayout.LayoutParams) rlFirst.getLayoutParams();
        paramsFirst.width = width;
        rlFirst.setLayoutParams(paramsFirst);
        RelativeLayout.LayoutParams paramsFirstPic = (RelativeLayout.LayoutParams) ivFirstPic.getLayoutParams();
        paramsFirstPic.width = width;
        paramsFirstPic.height = width;
        ivFirstPic.setLayoutParams(paramsFirstPic);

        RelativeLayout.LayoutParams paramsSecond = (RelativeLayout.LayoutParams) rlSecond.getLayoutParams();
        paramsSecond.width = width;
        rlSecond.setLayoutParams(paramsSecond);
        RelativeLayout.LayoutParams paramsSecondPic = (RelativeLayout.LayoutParams) ivSecondPic.getLayoutParams();
        paramsSecondPic.width = width;
        paramsSecondPic.height = width;
        ivSecondPic.setLayoutParams(paramsSecondPic);

        RelativeLayout.LayoutParams paramsThird = (RelativeLayout.LayoutParams) rlThird.getLayoutParams();
        paramsThird.width = width;
        rlThird.setLayoutParams(paramsThird);
        RelativeLayout.LayoutParams paramsThirdPic = (RelativeLayout.LayoutParams) ivThirdPic.getLayoutParams();
        paramsThirdPic.width = width;
        paramsThirdPic.height = width;
        ivThirdPic.setLayoutParams(paramsThirdPic);
    }


    //FONTS
    private void customizeFonts() {
        // Loads the bold font from assets once and applies it to the three period tabs.
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/iranb.ttf");

        btnAlways.setTypeface(bold);
        btnLastWeek.setTypeface(bold);
        btnToday.setTypeface(bold);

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
        // Reload keeps the current period and only repeats the request.
        if (v == btnReload) {
            manageState(STATE_LOADING);
            getRankings();
        } else if (v == btnToday) {
            // Tapping the tab that is already selected returns early, so no duplicate request is
            // sent.
            if (timePeriod == TIME_TODAY) {
                return;
            }
            timePeriod = TIME_TODAY;
            manageTabBackground();
            manageState(STATE_LOADING);
            getRankings();
        } else if (v == btnLastWeek) {
            if (timePeriod == TIME_LAST_WEEK) {
                return;
            }
            timePeriod = TIME_LAST_WEEK;
            manageTabBackground();
            manageState(STATE_LOADING);
            getRankings();
        } else if (v == btnAlways) {
            if (timePeriod == TIME_ALWAYS) {
                return;
            }
            timePeriod = TIME_ALWAYS;
            manageTabBackground();
            manageState(STATE_LOADING);
            getRankings();
        } else if (v == ivBack) {
            finish();
        }
    }


    @Override
    public void updateView(int reason, int status, Object... objects) {
        // objects[0] is cast before reason and status are checked, so every call must pass a
        // NikiPooResponse or null first.
        NikiPooResponse response = (NikiPooResponse) objects[0];

        if (reason == 0) {
            if (status == 1) {
                // The payload is copied into a fresh list through a raw Collection cast, so the
                // element type is not checked here.
                rankings = new ArrayList<>((Collection) response.getResponse());
                // Emptiness is measured before getAndSetTops trims the list; with exactly three
                // entries the list ends up empty, yet the success state is shown because the
                // header is filled.
                boolean noItem = rankings.isEmpty();
                getAndSetTops();
                setAdapter();
                manageState(noItem ? STATE_NO_ITEM : STATE_SUCCESS);
                return;
            }
        }

        // A null response passes a null message to Error.getText; reason and status pairs other
        // than 0/1 and 0/0 change nothing on screen.
        if (reason == 0 && status == 0) {
            manageState(STATE_ERROR);
            String error = response != null ? response.getErrorMsg() : null;
            TextView tvError = findViewById(R.id.tvError);
            tvError.setText(com.ixbeza.nikipoo.utils.Error.getText(this, error));
        }
    }


}
