/*
 * Shows the locally saved user's profile and lets them edit name, gender, birthday, city and
 * avatar, then sends the edits to the server. onCreate binds views, then wires listeners, then
 * fills the fields from the stored User. Choosing a province rebuilds the city spinner and the
 * provinceCities list, whose indexes match the spinner's positions. The birthday dialog and the
 * avatar picker's result store their picks in fields that updateProfile reads when saving. The
 * server's answer comes back through updateView under request code 0, which stores the returned
 * user and hides the loading overlay.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.BuildConfig;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.City;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.Province;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.PlaceReader;
import com.ixbeza.nikipoo.utils.Utils;
import com.squareup.picasso.Picasso;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;

public class ProfileEditActivity extends BaseActivity implements View.OnClickListener, ToView {
    
    private ImageView ivAvatar, ivProfilePic, ivBack, ivEdit;
    private TextView tvAppVersion, tvPhoneNo, tvFullName, tvChooseBirthday, tvSubscriptionRemainingDays;
    private RadioButton rbBoy, rbGirl;
    private LinearLayout llSubscriptionRemainingDays, llLoading;
    private TextView tvSave, tvTopProfile, tvTopExitAccount, tvNikipool, tvPlus;
    private EditText edName, edLastName;
    private Spinner spProvinces, spCities;
    private APIMethods api;
    
    /**
     * Birthday in Unix seconds, as stored on the User and as sent to the server; -1 means none was
     * loaded or picked.
     */
    private long birthday = -1;
    /**
     * -1 means no avatar was picked here, so updateProfile leaves avatarId out of the request.
     */
    private int avatarId = -1;
    private String avatarUrl;
    
    /**
     * Filled once in setupActivity and filtered by province each time the city spinner is rebuilt.
     */
    ArrayList<City> allCities;
    /**
     * Parallel to provinceCityNames and to the positions in spCities, with a placeholder city (id
     * 0) at index 0, so a selected position indexes straight into this list.
     */
    ArrayList<City> provinceCities = new ArrayList<>();
    ArrayList<String> provinceCityNames = new ArrayList<>();
    
    /**
     * Tags the AvatarsActivity launch so that onActivityResult can recognise its answer.
     */
    private final int REQUEST_CODE = 1;
    
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_ERROR = 2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_x);
        
        setWidgetReferences();
        setWidgetListeners();
        setupActivity();
        
    }
    
    private void setWidgetReferences() {
        ivProfilePic = findViewById(R.id.ivapProfilePic);
        tvPhoneNo = findViewById(R.id.tvapPhoneNo);
        tvFullName = findViewById(R.id.tvapFullName);
        edName = findViewById(R.id.edapName);
        edLastName = findViewById(R.id.edapLastName);
        tvChooseBirthday = findViewById(R.id.tvapBirthday);
        tvSubscriptionRemainingDays = findViewById(R.id.tvapSubscriptionRemainingDays);
        llSubscriptionRemainingDays = findViewById(R.id.llapSubscriptionRemainingDays);
        tvSave = findViewById(R.id.tvapSave);
        llLoading = findViewById(R.id.llLoading);
        rbBoy = findViewById(R.id.rbapBoy);
        rbGirl = findViewById(R.id.rbapGirl);
        spProvinces = findViewById(R.id.spapProvinces);
        spCities = findViewById(R.id.spapCities);
        tvTopProfile = findViewById(R.id.tvapTabProfile);
        tvTopExitAccount = findViewById(R.id.tvapExitAccount);
        tvNikipool = findViewById(R.id.tvapNikipool);
        tvPlus = findViewById(R.id.tvapPlus);
        tvAppVersion = findViewById(R.id.tvapAppVersion);
        ivBack = findViewById(R.id.ivapExit);
        ivEdit = findViewById(R.id.ivapEdit);
        ivAvatar = findViewById(R.id.ivapAvatar);
    }
    
    private void setWidgetListeners() {
        tvTopProfile.setOnClickListener(this);
        tvTopExitAccount.setOnClickListener(this);
        tvNikipool.setOnClickListener(this);
        tvPlus.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        ivProfilePic.setOnClickListener(this);
        tvChooseBirthday.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        spProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position includes the placeholder at 0, so a real province at position k is
                // passed on as provinceID k.
                setCitySpinner(i);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            
            }
        });
    }
    
    private void setupActivity() {
        setFonts();
        tvAppVersion.setText(Persian.persianalize(BuildConfig.VERSION_NAME));
        tvTopProfile.setSelected(true);
        User user = User.getUser(ProfileEditActivity.this);
        if (user.getPhoneNo() != null && !user.getPhoneNo().isEmpty()) {
            tvPhoneNo.setText(Persian.persianalize(user.getPhoneNo()));
        }
        // String concatenation turns a null part into "null", so a user with neither name yields
        // "null null", which the next check rejects.
        String name = user.getName() + " " + user.getLastName();
        if (!name.trim().isEmpty() && !name.equals("null null")) {
            tvFullName.setText(name);
        }
        // Negative remaining days are shown as 0.
        tvSubscriptionRemainingDays.setText(Persian.persianalize(user.getSubscriptionRemainingDays() < 0 ? 0 : user.getSubscriptionRemainingDays()));
        tvNikipool.setText(Persian.persianalize(user.getNikipool()));
        tvPlus.setText(Persian.persianalize(user.getPlus()));
        edName.setText(user.getName() == null ? "" : user.getName());
        edLastName.setText(user.getLastName() == null ? "" : user.getLastName());
        if (user.getBirthDay() > 0) {
            birthday = user.getBirthDay();
            // The stored value is in seconds, while unixToJalali gets milliseconds; for example,
            // 1000000000 becomes 1000000000000.
            tvChooseBirthday.setText(Persian.persianalize(Utils.unixToJalali(user.getBirthDay() * 1000L)));
        }
        
        // Must be loaded before setProvinceSpinner, which searches it for the user's city.
        allCities = PlaceReader.readCities(this);
        setProvinceSpinner(user);
        setGender(user.getGender());
        
        // Created last, since it is used only when saving.
        api = new APIMethods(this);
        
    }
    
    private void setFonts() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/iranb.ttf");
        tvTopProfile.setTypeface(tf);
        tvTopExitAccount.setTypeface(tf);
    }
    
    private void setGender(int gender) {
        if (gender == Const.GENDER_BOY) {
            rbBoy.setChecked(true);
        } else if (gender == Const.GENDER_GIRL) {
            rbGirl.setChecked(true);
        }
    }
    
    /**
     * Fills the province spinner with a placeholder label at position 0 and the provinces in read
     * order after it. It then preselects the province of the user's saved city. A cityId of 0
     * means no city is saved, so the placeholder stays selected.
     */
    private void setProvinceSpinner(User user) {
        ArrayList<Province> provinces = PlaceReader.readProvinces(this);
        ArrayList<String> provinceNames = new ArrayList<>();
        provinceNames.add(getString(R.string.province));
        for (Province p : provinces) {
            provinceNames.add(p.getName());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_text, provinceNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProvinces.setAdapter(spinnerAdapter);
        
        if (user.getCityId() == 0) {
            return;
        }
        
        for (City c : allCities) {
            if (c.getId().equals(String.valueOf(user.getCityId()))) {
                // The province id is used directly as the spinner position, which relies on ids
                // matching the 1-based read order; for example, id 3 selects provinceNames[3], the
                // third province read.
                int provinceId = Integer.valueOf(c.getProvinceId());
                spProvinces.setSelection(provinceId);
                break;
            }
        }
        
    }
    
    /**
     * Rebuilds both city lists from scratch: the placeholder comes first, then the cities of the
     * given province. Position 0 (the province placeholder) leaves only the city placeholder. The
     * user is read again from storage, so after a save the newly saved city is the one reselected.
     * If the saved city is not in this province, nothing matches and the spinner stays on the
     * placeholder.
     */
    private void setCitySpinner(int provinceID) {
        provinceCities.clear();
        provinceCityNames.clear();
        City city = new City();
        city.setId(String.valueOf(0));
        city.setName(getString(R.string.city));
        city.setProvinceId(String.valueOf(0));
        provinceCities.add(city);
        provinceCityNames.add(city.getName());
        
        if (provinceID == 0) {
        
        } else {
            for (City c : allCities) {
                if (Integer.valueOf(c.getProvinceId()) == provinceID) {
                    provinceCities.add(c);
                    provinceCityNames.add(c.getName());
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_text, provinceCityNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCities.setAdapter(adapter);
        User user = User.getUser(this);
        for (int i = 0; i < provinceCities.size(); i++) {
            if (provinceCities.get(i).getId().equals(String.valueOf(user.getCityId()))) {
                spCities.setSelection(i);
                break;
            }
        }
    }
    
    /**
     * Success and error both only hide the overlay; the messages are shown by updateView.
     */
    private void manageState(int state) {
        if (state == STATE_LOADING) {
            llLoading.setVisibility(View.VISIBLE);
        } else if (state == STATE_SUCCESS) {
            llLoading.setVisibility(View.INVISIBLE);
        } else if (state == STATE_ERROR) {
            llLoading.setVisibility(View.INVISIBLE);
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
    
    /**
     * A null or empty URL leaves the current picture in place.
     */
    private void setProfilePhoto() {
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            Picasso.get().load(avatarUrl).into(ivProfilePic);
        }
    }
    
    /**
     * Opens a Persian-calendar picker that starts at 1390/1/1. A confirmed date converts the
     * chosen millis to seconds in birthday and shows it as a Jalali string; dismissing changes
     * nothing.
     */
    private void showDateTimeDialog() {
        PersianCalendar initDate = new PersianCalendar();
        initDate.setPersianDate(1390, 1, 1);
        
        new PersianDatePickerDialog(this)
                .setPositiveButtonString(getString(R.string.yes))
                .setNegativeButton(getString(R.string.no))
                .setTodayButton(getString(R.string.today))
                .setTodayButtonVisible(true)
                .setInitDate(initDate)
                .setMaxYear(-1)
                .setMinYear(1300)
                .setActionTextColor(Color.GRAY)
                .setTitleType(0)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        long time = persianCalendar.getTimeInMillis();
                        tvChooseBirthday.setText(Persian.persianalize(Utils.unixToJalali(time)));
                        // Dividing by 1000 keeps birthday in the same seconds unit as the value
                        // loaded in setupActivity.
                        birthday = time / 1000;
                    }
                    
                    @Override
                    public void onDismissed() {
                    
                    }
                }).show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (data == null) {
                return;
            } else {
                avatarId = data.getIntExtra("avatar_id", -1);
                avatarUrl = data.getStringExtra("avatar_url");
                setProfilePhoto();
            }
        }
    }
    
    /**
     * Builds the update request from the current widget state and sends it under request code 0,
     * which updateView handles.
     */
    private void updateProfile() {
        // fullname + gender + city + birthday
        String newName = edName.getText().toString();
        String newLastName = edLastName.getText().toString();
        // The spinner position indexes provinceCities directly; the placeholder gives city id 0.
        City selectedCity = provinceCities.get(spCities.getSelectedItemPosition());
        int cityID = Integer.valueOf(selectedCity.getId());
        // Stays indeterminate when neither button is checked; the girl check runs last, so it wins
        // if both were checked.
        int gender = Const.GENDER_INDETERMINATE;
        if (rbBoy.isChecked()) {
            gender = Const.GENDER_BOY;
        }
        if (rbGirl.isChecked()) {
            gender = Const.GENDER_GIRL;
        }
        
        JsonObject request = new JsonObject();
        request.addProperty("firstName", newName);
        request.addProperty("lastName", newLastName);
        // Sent as -1 when no birthday was loaded or picked.
        request.addProperty("birthday", birthday);
        request.addProperty("gender", gender);
        request.addProperty("cityId", cityID);
        if (avatarId != -1) {
            request.addProperty("avatarId", avatarId);
        }
        
        manageState(STATE_LOADING);
        api.updateUserInfo(0, SharedPref.getAccessToken(this), request);
    }
    
    @Override
    public void onClick(View v) {
        if (v == tvChooseBirthday) {
            showDateTimeDialog();
        } else if (v == tvSave) {
            updateProfile();
        } else if (v == tvTopExitAccount) {
            User.promptLogout(this);
        } else if (v == ivEdit) {
        
        } else if (v == ivAvatar || v == ivProfilePic) {
            startActivityForResult(new Intent(this, AvatarsActivity.class), REQUEST_CODE);
        } else if (v == ivBack) {
            finish();
        }
    }
    
    @Override
    public void updateView(int request, int responseState, Object... data) {
        // Handles only request code 0, the profile update. data[0] must be a NikiPooResponse; a
        // state of 1 carries the updated User, and 0 carries an error message. Any other state
        // leaves the loading overlay visible.
        if (request == 0) {
            NikiPooResponse response = (NikiPooResponse) data[0];
            if (responseState == 1) {
                // success
                User user = (User) response.getResponse();
                // Saving here lets later reads of User.getUser, such as in setCitySpinner, see the
                // server's copy.
                User.saveUser(this, user);
                manageState(STATE_SUCCESS);
                CustomSnackBar.showMsg(findViewById(R.id.frapContainer), getString(R.string.infoUpdated), Snackbar.LENGTH_SHORT);
            } else if (responseState == 0) {
                // error
                manageState(STATE_ERROR);
                CustomSnackBar.showMsg(findViewById(R.id.frapContainer), com.ixbeza.nikipoo.utils.Error.getText(this, response.getErrorMsg()), Snackbar.LENGTH_SHORT);
            }
        }
    }
    
}
