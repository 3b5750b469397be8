/*
 * Shows the profile wizard step where the user picks an avatar, and sends the chosen id to the
 * server. Tapping the picture or the choose label opens AvatarsActivity. The public setters are
 * how a caller hands back a chosen avatar: avatarId gates Next, and avatarUrl only drives the
 * picture. Next builds a JSON body with avatarId, shows the loading overlay and calls
 * updateUserInfo with mode 0. APIMethods replies through updateView, which hides the overlay and
 * then either moves the wizard forward or shows a retry message.
 */
package com.ixbeza.nikipoo.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixbeza.nikipoo.ui.activities.AvatarsActivity;
import com.ixbeza.nikipoo.ui.activities.ProfileWizardActivity;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.squareup.picasso.Picasso;

public class FragmentProfileWizardAvatar extends Fragment implements View.OnClickListener, ToView {

    /**
     * View states passed to manageState; in this class SUCCESS and ERROR both only hide the
     * loading overlay.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;

    private LinearLayout llLoading;
    private ImageView ivAvatar;
    private TextView tvNext, tvPrevious, tvChooseAvatar;
    private View view;
    private APIMethods api;

    /**
     * Stays -1 until setAvatarId is called, and updateProfile refuses to send while it is -1.
     */
    private int avatarId = -1;
    /**
     * A null or empty value makes setAvatar leave the image untouched.
     */
    private String avatarUrl = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and kept in a field, because the widget lookups and the snackbar
        // anchor all search this view.
        view = getLayoutInflater().inflate(R.layout.fragment_profile_wizard_avatar, null);
        setWidgetReferences();
        setWidgetListeners();
        // APIMethods gets this fragment as its ToView, so server replies arrive in updateView.
        setupFragment();

        return view;
    }

    private void setWidgetReferences() {
        llLoading = view.findViewById(R.id.llLoading);
        ivAvatar = view.findViewById(R.id.ivfpwaAvatar);
        tvChooseAvatar = view.findViewById(R.id.tvfpwaChooseAvatar);
        tvNext = view.findViewById(R.id.tvfpwaNext);
        tvPrevious = view.findViewById(R.id.tvfpwaPrevious);
    }

    private void setWidgetListeners() {
        ivAvatar.setOnClickListener(this);
        tvChooseAvatar.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvPrevious.setOnClickListener(this);
    }

    private void setupFragment() {
        api = new APIMethods(this);
    }

    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }

    public void setAvatarUrl(String url) {
        this.avatarUrl = url;
    }

    /**
     * Loads only when a non-empty URL was set beforehand, and it must run after onCreateView
     * because it writes into ivAvatar; avatarId is not touched.
     */
    public void setAvatar() {
        if (this.avatarUrl != null  &&  !this.avatarUrl.isEmpty())
            Picasso.get().load(this.avatarUrl).into(ivAvatar);
    }

    /**
     * With avatarId -1 it shows a snackbar on the frfpwa view and sends nothing; otherwise it
     * sends a body such as {"avatarId": 7}.
     */
    private void updateProfile() {
        if (avatarId == -1) {
            CustomSnackBar.showMsg(view.findViewById(R.id.frfpwa), "ابتدا قهرمان کارتونی خود را انتخاب کنید", Snackbar.LENGTH_SHORT);
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("avatarId", avatarId);
        // The overlay is shown before the call and stays up until updateView gets a mode 0 result.
        manageState(STATE_LOADING);
        // Mode 0 tags the request; updateView reacts only to replies that carry the same mode.
        api.updateUserInfo(0, SharedPref.getAccessToken(getActivity()), json);
    }

    /**
     * A value other than the three constants leaves the overlay as it is.
     */
    private void manageState(int state) {
        if (state == STATE_LOADING)
            llLoading.setVisibility(View.VISIBLE);

        else if (state == STATE_SUCCESS)
            llLoading.setVisibility(View.INVISIBLE);

        else if (state == STATE_ERROR)
            llLoading.setVisibility(View.INVISIBLE);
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
        if (v == ivAvatar  ||  v == tvChooseAvatar) {
            Intent i = new Intent(getActivity(), AvatarsActivity.class);
            // Started on the activity, so the result goes to the activity's onActivityResult under
            // REQUEST_CODE_AVATAR and not to this fragment.
            getActivity().startActivityForResult(i, ProfileWizardActivity.REQUEST_CODE_AVATAR);
        }

        else if (v == tvNext) {
            updateProfile();
        }

        else if (v == tvPrevious) {

        }
    }

    @Override
    public void updateView(int mode, int result, Object... objects) {
        // result 1 means success and 0 means failure; any other combination is ignored.
        if (mode == 0  &&  result == 1) {
            manageState(STATE_SUCCESS);
            FirebaseTopic.profileAvatar();

            // If the cast or move fails, for example because the fragment is detached and
            // getActivity returns null, the exception is only printed and the user stays on this
            // step.
            try {
                ((ProfileWizardActivity) getActivity()).move(getClass().getSimpleName(), "forward");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (mode == 0  &&  result == 0) {
            manageState(STATE_ERROR);
            // The message is shown here because manageState in this class only hides the overlay.
            CustomSnackBar.showMsg(view.findViewById(R.id.frfpwa), "دوباره تلاش کتید", Snackbar.LENGTH_SHORT);
        }
    }

}
