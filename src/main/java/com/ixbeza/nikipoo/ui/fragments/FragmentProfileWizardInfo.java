/*
 * Collects name, gender and birthday for the profile wizard and sends them to the server in one
 * update. Tapping one of two pictures sets gender and swaps their highlight backgrounds. Birthday
 * comes from a Persian date picker and is stored as Unix seconds. Next checks the three fields in
 * order, shows the loading overlay and calls updateUserInfo with mode 0. The reply arrives in
 * updateView, which moves the wizard forward on success or switches to the error state, and that
 * state shows the retry message. Previous moves the wizard backward without sending anything.
 */
package com.ixbeza.nikipoo.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.firebase.FirebaseTopic;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.activities.ProfileWizardActivity;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public class FragmentProfileWizardInfo extends Fragment implements View.OnClickListener, ToView {

    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;

    private LinearLayout llLoading;
    private EditText edName;
    private TextView tvNext, tvPrevious, tvChooseBirthday;
    private ImageView ivBoy, ivGirl;
    private View view;
    private APIMethods api;

    /**
     * Unix time in seconds; -1 means no date has been chosen yet, and it blocks updateProfile.
     */
    private long birthday = -1;
    /**
     * 0 means no choice has been made, and it blocks updateProfile.
     */
    private int gender = 0; // 1 = boy, 2 = girl

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; every lookup below and every snackbar anchor searches this
        // view.
        view = getLayoutInflater().inflate(R.layout.fragment_profile_wizard_info, null);
        setWidgetReferences();
        setWidgetListeners();
        setupFragment();

        return view;
    }

    private void setWidgetReferences() {
        llLoading = view.findViewById(R.id.llLoading);
        edName = view.findViewById(R.id.edfpwiName);
        tvChooseBirthday = view.findViewById(R.id.tvfpwiBirthday);
        ivBoy = view.findViewById(R.id.ivfpwiBoy);
        ivGirl = view.findViewById(R.id.ivfpwiGirl);
        tvNext = view.findViewById(R.id.tvfpwiNext);
        tvPrevious = view.findViewById(R.id.tvfpwiPrevious);
    }

    private void setWidgetListeners() {
        tvChooseBirthday.setOnClickListener(this);
        ivBoy.setOnClickListener(this);
        ivGirl.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvPrevious.setOnClickListener(this);
    }

    private void setupFragment() {
        // Replies to requests made through api come back to updateView.
        api = new APIMethods(this);
    }

    private void showDateTimeDialog() {

        // The picker opens on Persian date 1390/1/1, and setMinYear keeps 1300 as the earliest
        // selectable year.
        PersianCalendar defaultDate = new PersianCalendar();
        defaultDate.setPersianDate(1390, 1, 1);

        new PersianDatePickerDialog(getActivity())
                .setPositiveButtonString(getString(R.string.yes))
                .setNegativeButton(getString(R.string.no))
                .setTodayButton(getString(R.string.today))
                .setTodayButtonVisible(true)
                .setInitDate(defaultDate)
                .setMaxYear(-1)
                .setMinYear(1300)
                .setActionTextColor(Color.GRAY)
                .setTitleType(0)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // getTimeInMillis gives milliseconds and the division keeps seconds, so
                        // 1300000000000 ms is stored as 1300000000. The label shows the Jalali
                        // form of the same instant in Persian digits.
                        long timeInMilis = persianCalendar.getTimeInMillis();
                        tvChooseBirthday.setText(Persian.persianalize(Utils.unixToJalali(timeInMilis)));
                        birthday = timeInMilis / 1000;

                    }
                    // Dismissing without a choice keeps any earlier birthday and label.
                    @Override
                    public void onDismissed() {

                    }
                })
                .show();
    }

    /**
     * Checks run in a fixed order (name, then gender, then birthday) and only the first missing
     * field is reported before returning without a request.
     */
    private void updateProfile() {
        String name = edName.getText().toString();
        // A name made only of whitespace is rejected, but the untrimmed text is what gets sent.
        if (name.trim().isEmpty()) {
            CustomSnackBar.showMsg(view.findViewById(R.id.frfpwi), getString(R.string.entername), Snackbar.LENGTH_SHORT);
            return;
        }
        if (gender == 0) {
            CustomSnackBar.showMsg(view.findViewById(R.id.frfpwi), getString(R.string.chooseGender), Snackbar.LENGTH_SHORT);
            return;
        }
        if (birthday == -1) {
            CustomSnackBar.showMsg(view.findViewById(R.id.frfpwi), getString(R.string.enterBirthday), Snackbar.LENGTH_SHORT);
            return;
        }

        // Example body: firstName exactly as typed, birthday 1300000000, gender 2.
        JsonObject json = new JsonObject();
        json.addProperty("firstName", name);
        json.addProperty("birthday", birthday);
        json.addProperty("gender", gender);

        // The overlay stays visible until updateView receives a mode 0 reply.
        manageState(STATE_LOADING);
        api.updateUserInfo(0, SharedPref.getAccessToken(getActivity()), json);
    }

    /**
     * The error state shows the retry snackbar itself, so updateView only has to switch state.
     */
    private void manageState(int state) {
        if (state == STATE_LOADING)
            llLoading.setVisibility(View.VISIBLE);

        else if (state == STATE_SUCCESS)
            llLoading.setVisibility(View.INVISIBLE);

        else if (state == STATE_ERROR) {
            llLoading.setVisibility(View.INVISIBLE);
            CustomSnackBar.showMsg(view.findViewById(R.id.frfpwi), getString(R.string.tryAgain), Snackbar.LENGTH_SHORT);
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
        if (v == tvNext) {
            updateProfile();
        }

        else if (v == tvPrevious) {
            try {
                ((ProfileWizardActivity) getActivity()).move(getClass().getSimpleName(), "backward");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if (v == tvChooseBirthday) {
            showDateTimeDialog();
        }

        else if (v == ivBoy) {
            // The tapped picture turns blue and the other turns gray, so after the first tap
            // exactly one appears selected.
            gender = 1;
            ivGirl.setBackgroundResource(R.drawable.circle_gray);
            ivBoy.setBackgroundResource(R.drawable.circle_blue);
        }

        else if (v == ivGirl) {
            gender = 2;
            ivGirl.setBackgroundResource(R.drawable.circle_blue);
            ivBoy.setBackgroundResource(R.drawable.circle_gray);
        }
    }

    @Override
    public void updateView(int mode, int result, Object... objects) {
        // Mode 0 matches the request tag set in updateProfile; result 1 is success, 0 is failure,
        // and anything else is ignored.
        if (mode == 0  &&  result == 1) {
            manageState(STATE_SUCCESS);
            FirebaseTopic.profileInfo();

            try {
                ((ProfileWizardActivity) getActivity()).move(getClass().getSimpleName(), "forward");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (mode == 0  &&  result == 0) {
            manageState(STATE_ERROR);
        }
    }
}
