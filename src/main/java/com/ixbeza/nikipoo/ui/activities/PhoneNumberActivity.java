/*
 * Runs a phone sign-in in three steps shown as tabs: enter a number, enter the code sent for it,
 * then a congratulations panel that restarts the app at MainActivity. Clicks go through onClick to
 * small methods that check input, set a state with manageState and send a request with APIMethods,
 * passing the same state constant as the request tag. Replies come back through updateView, which
 * uses that tag and a status of 1 or 0 to pick the next state and to save the user id, token and
 * phone number. A countdown on timerHandler gates resending the code, and a number change is
 * refused within two minutes of the last one.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixbeza.nikipoo.BuildConfig;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.firebase.FirebaseTopic;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;
import com.ixbeza.nikipoo.model.CodeValidationResponse;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.PhoneNumberResponse;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.ui.dialogs.TermsDialog;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;

/**
 * Screen where the user enters the phone number.
 * The number is sent to the API, then the user enters the confirmation code
 * to validate it and continue to {@link MainActivity}.
 */
public class PhoneNumberActivity extends BaseActivity implements ToView, View.OnClickListener {

    private LottieAnimationView animationView;
    private LinearLayout llNumber;
    private LinearLayout llCode;
    private LinearLayout llLoading;
    private LinearLayout llCongrats;
    private TextView tvNumberMessage;
    private TextView tvCodeMessage;
    private TextView tvTimerMessage;
    private TextView tvChangeNumber;
    private TextView tvValidateCode;
    private TextView tvGetNumber;
    private TextView tvStartApp;
    private TextView tvGoToSupport1;
    private TextView tvGoToSupport2;
    private TextView tvTermsOfService;
    private LinearLayout llTabPhoneNumber;
    private LinearLayout llTabValidate;
    private LinearLayout llTabCongrats;
    private ImageView ivBack;

    private EditText edNumber;
    private EditText edCode;

    /**
     * Filled first from the confirmation code in the number-validation reply, then overwritten by
     * getCode with what the user types; validateCode sends this field.
     */
    private String code = "";
    /**
     * The normalised number, e.g. 09123456789, set by getNumber and saved on the user once the
     * code is accepted.
     */
    private String phoneNo = "";
    /**
     * Class name of the launching activity from the "sender" extra; updateView compares it with
     * MainActivity and ProfileWizardActivity to choose which analytics events to log.
     */
    private String sender;
    private APIMethods api;
    /**
     * Time of the last accepted number change in milliseconds; zero means none yet, so the first
     * change is always allowed.
     */
    private long lastTimeNumberChanged = 0;


    /**
     * These states serve both as manageState arguments and as request tags that come back as
     * updateView's stateCode.
     */
    public static final int STATE_START = 0;
    public static final int STATE_NUMBER_VALIDATE = 1;
    public static final int STATE_NUMBER_SUCCESS = 2;
    public static final int STATE_NUMBER_ERROR = 3;
    public static final int STATE_CODE_VALIDATE = 4;
    public static final int STATE_CODE_SUCCESS = 5;
    public static final int STATE_CODE_ERROR = 6;
    public static final int STATE_NEW_NUMBER = 7;
    public static final int STATE_RESEND_CODE = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        setWidgetReferences();
        setWidgetListeners();
        setUpActivity();
    }


    /**
     * Use this method to associate the variables of the activity to the resources existed in the xml file.
     */
    private void setWidgetReferences() {
        edCode = findViewById(R.id.edasCode);
        edNumber = findViewById(R.id.edasNumber);
        llLoading = findViewById(R.id.llLoading);
        llNumber = findViewById(R.id.llasNumber);
        llCode = findViewById(R.id.llasCode);
        tvCodeMessage = findViewById(R.id.tvasCodeMessage);
        tvNumberMessage = findViewById(R.id.tvasNumberMessage);
        tvValidateCode = findViewById(R.id.tvasGetCode);
        tvGetNumber = findViewById(R.id.tvasGetNumber);
        tvChangeNumber = findViewById(R.id.tvalChangeNumber);
        tvTimerMessage = findViewById(R.id.tvTimerMessage);
        llTabPhoneNumber = findViewById(R.id.llapnTabPhoneNumber);
        llTabValidate = findViewById(R.id.llapnTabValidate);
        llTabCongrats = findViewById(R.id.llapnTabCongrats);
        ivBack = findViewById(R.id.ivapnExit);
        llCongrats = findViewById(R.id.llapnCongrats);
        tvStartApp = findViewById(R.id.tvapnStartApp);
        animationView = findViewById(R.id.animationViewapnCongrats);
        tvGoToSupport1 = findViewById(R.id.tvapnGoToSupport);
        tvGoToSupport2 = findViewById(R.id.tvapnGoToSupport2);
        tvTermsOfService = findViewById(R.id.tvapnTerms);
    }

    /**
     * Use this method to associate the widgets with a listener.
     */
    private void setWidgetListeners() {
        tvGetNumber.setOnClickListener(this);
        tvValidateCode.setOnClickListener(this);
        tvChangeNumber.setOnClickListener(this);
        tvTimerMessage.setOnClickListener(this);
        tvStartApp.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvGoToSupport1.setOnClickListener(this);
        tvGoToSupport2.setOnClickListener(this);
        tvTermsOfService.setOnClickListener(this);
    }

    /**
     * Use this method to manage different STATES of the activity.
     * Though some STATES have a self-explanatory meaning,
     * they are well expressed to better understand how this activity works.
     *
     * @param state Different STATES of the activity.
     */
    private void manageState(int state) {
        // Each case changes only the views it names and leaves the rest as they were; e.g.
        // STATE_NUMBER_ERROR hides loading but keeps the number panel and its message view
        // showing, so updateView can write the error text there.
        switch (state) {
            case STATE_START: {
                llCongrats.setVisibility(View.INVISIBLE);
                llLoading.setVisibility(View.INVISIBLE);
                llNumber.setVisibility(View.VISIBLE);
                llCode.setVisibility(View.INVISIBLE);
                setSelected(llTabPhoneNumber);
                break;
            }
            case STATE_NUMBER_VALIDATE: {
                llLoading.setVisibility(View.VISIBLE);
                // Clears the previous error text before the new request, so an old message does
                // not stay beside a new result.
                tvNumberMessage.setText("");
                setSelected(llTabPhoneNumber);
                break;
            }
            // Swaps the number panel for the code panel; reached after both a first validation and
            // a resend, since updateView handles both replies the same way.
            case STATE_NUMBER_SUCCESS: {
                llLoading.setVisibility(View.INVISIBLE);
                llNumber.setVisibility(View.INVISIBLE);
                llCode.setVisibility(View.VISIBLE);
                setSelected(llTabValidate);
                break;
            }
            case STATE_NUMBER_ERROR: {
                llLoading.setVisibility(View.INVISIBLE);
                setSelected(llTabPhoneNumber);
                break;
            }
            case STATE_CODE_VALIDATE: {
                llLoading.setVisibility(View.VISIBLE);
                tvCodeMessage.setText("");
                setSelected(llTabValidate);
                break;
            }
            case STATE_CODE_SUCCESS: {
                llLoading.setVisibility(View.INVISIBLE);
                // The congrats panel is made visible over the others without hiding them.
                llCongrats.setVisibility(View.VISIBLE);
                playLottie();
                setSelected(llTabCongrats);
                break;
            }
            case STATE_CODE_ERROR: {
                llLoading.setVisibility(View.INVISIBLE);
                setSelected(llTabValidate);
                break;
            }
            // Leaves the loading panel untouched, so it stays however an earlier success or error
            // left it.
            case STATE_NEW_NUMBER: {
                llNumber.setVisibility(View.VISIBLE);
                llCode.setVisibility(View.INVISIBLE);
                tvCodeMessage.setText("");
                setSelected(llTabPhoneNumber);
                break;
            }
            case STATE_RESEND_CODE: {
                llLoading.setVisibility(View.VISIBLE);
                tvCodeMessage.setText("");
                setSelected(llTabValidate);
                break;
            }
        }
    }

    /**
     * Clears all three tabs before marking the given one, so exactly one tab is selected at a
     * time.
     */
    private void setSelected(View view) {
        llTabPhoneNumber.setSelected(false);
        llTabValidate.setSelected(false);
        llTabCongrats.setSelected(false);

        view.setSelected(true);
    }

    private void playLottie() {
        animationView.playAnimation();
    }

    /**
     * This method is responsible to hide the soft keyboard.
     * It is called after the number or the code has been sent for validation.
     *
     * @param editText The view whose window the keyboard is hidden from.
     */
    private void hideSoftKeyboard(View editText) {
        try {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow needs the window token of a view in the focused window; any
            // failure is printed and otherwise ignored.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to get the phone number.
     * First, the user types the phone number.
     * Then we check if its length is compatible with Iran phone numbers,
     * we consider it valid
     *
     * @param editText, we read the text from edNumber and use it as phoneNo in the rest of the app.
     * @return True whether phoneNo is valid.
     */
    private boolean getNumber(EditText editText) {
        // Connectivity is checked before the input, so an offline user sees the connection message
        // even for a short number.
        if (!Utils.isOnline(this)) {
            CustomSnackBar.showMsg(findViewById(R.id.fralContainer), PhoneNumberActivity.this.getResources().getString(R.string.connecttointernet), Snackbar.LENGTH_SHORT);
            return false;
        } else {
            String phoneNumber = editText.getText().toString().trim();
            // Only the length is checked: at least 11 characters after trimming, which a number
            // such as 09123456789 meets.
            if (phoneNumber != null && phoneNumber.length() >= 11) {
                // Example: +989123456789 loses its +98 prefix to give 9123456789, and
                // addZeroIfNotExist then makes it 09123456789.
                this.phoneNo = correctPhoneNumber(phoneNumber);
                this.phoneNo = addZeroIfNotExist(phoneNo);
            } else {
                showNumberWrongDialog();
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the phone number to the API for validation.
     *
     * @param editText Afterwards, we hide the keyboard of this EditText.
     */
    private void validateNumber(EditText editText) {
        // STATE_NUMBER_VALIDATE is the tag that updateView receives back with the reply.
        api.validateNumber(STATE_NUMBER_VALIDATE, phoneNo, SharedPref.getAccessToken(this));
        hideSoftKeyboard(editText);
    }

    /**
     * Sends the confirmation code along with the device information to the API for validation.
     *
     * @param editText Afterwards, we hide the keyboard of this EditText.
     */
    private void validateCode(EditText editText) {
        String androidID = null;
        String osType = null;
        String model = null;
        String os = null;
        String appVersion = null;
        // If any lookup throws, the values after it stay null and are sent to the API as null.
        try {
            androidID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            osType = "android";
            model = android.os.Build.MODEL;
            os = String.valueOf(Build.VERSION.SDK_INT);
            appVersion = String.valueOf(Utils.getAppVersionCode(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends the code field, which getCode has just set from the user's input.
        api.validateCode(STATE_CODE_VALIDATE, code, SharedPref.getAccessToken(this), androidID, osType, model, os, appVersion);
        hideSoftKeyboard(editText);
    }

    /**
     * This method is used to get the confirmation code.
     * First, the user reads the confirmation code from the SMS and enters it.
     * If the text is not empty, we consider it as an ordinary code.
     *
     * @param editText, we read the text from edCode and use it as code in the rest of the app.
     * @return True whether code is valid.
     */
    private boolean getCode(EditText editText) {
        String code = null;
        try {
            code = editText.getText().toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null code can only come from an exception while reading the text; both null and blank
        // input show the snackbar and leave the code field unchanged.
        if (code == null || code.trim().equals("")) {
            CustomSnackBar.showMsg(findViewById(R.id.fralContainer), PhoneNumberActivity.this.getResources().getString(R.string.enterdisposablecode), Snackbar.LENGTH_SHORT);
            return false;
        } else {
            this.code = code;
        }
        return true;
    }

    /**
     * For any reason, user enters a wrong number, a dialog appears and informs him/her.
     */
    private void showNumberWrongDialog() {
        // A plain dialog with no title whose only button dismisses it; the transparent background
        // lets the layout draw its own shape.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.number_warning_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.tvGeneral)).setText(R.string.wrongnumberenteracorrectnumber);
        dialog.show();
        Button btnGDYes = dialog.findViewById(R.id.btnGDYes);
        btnGDYes.setText(R.string.ok);
        btnGDYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void setUpActivity() {
        addAppVersion();
        // Read once here and used only in updateView to choose the analytics events.
        this.sender = getIntent().getStringExtra("sender");
        this.api = new APIMethods(this);
        manageState(STATE_START);
        // Shown each time the screen is created; its listener callbacks do nothing, so closing it
        // has no further effect.
        showConfirmPhoneNoDialog();
    }

    private void addAppVersion() {
        ((TextView) findViewById(R.id.tvapnAppVersion)).setText(Persian.persianalize(BuildConfig.VERSION_NAME));
    }

    private void showConfirmPhoneNoDialog(){
        new CustomGeneralDialog(this, new DialogActionListener2() {
            @Override
            public void onYes() {

            }

            @Override
            public void onNo() {

            }

            @Override
            public void onDismiss() {

            }
        }, true).setTitle(getString(R.string.dearUser))
                .setMessage(getString(R.string.addNumberToHaveRecord))
                .setOk(getString(R.string.ok))
                .setCancel("")
                .show();
    }

    private void animateView(View view) {
        shouldRepeatAnimation = true;
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(shouldRepeatAnimation)
                    view.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(shouldRepeatAnimation)
                    view.startAnimation(fadeIn);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeIn);
    }

    private boolean shouldRepeatAnimation;
    private void stopAnimation(View view){
        shouldRepeatAnimation = false;
        view.clearAnimation();
    }


    /*
    Returns true if the SMS permission is granted; otherwise requests it and returns false.
     */
    private boolean canReceiveSMS() {

        //Runtime permissions exist only from API 23 on.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(PhoneNumberActivity.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(PhoneNumberActivity.this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        117);

            } else {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    public String correctPhoneNumber(String phoneNo) {
        if (phoneNo != null) {
            // The checks run in order, so a leading 0 wins; a +98 number fails the "98" test
            // because its first two characters are "+9", then matches the third test.
            if (phoneNo.substring(0, 1).equals("0"))
                phoneNo = phoneNo.substring(1, phoneNo.length());
            else if (phoneNo.substring(0, 2).equals("98"))
                phoneNo = phoneNo.substring(2, phoneNo.length());
            else if (phoneNo.substring(0, 3).equals("+98"))
                phoneNo = phoneNo.substring(3, phoneNo.length());
        } else {
            phoneNo = null;
        }
        return phoneNo;
    }

    public String addZeroIfNotExist(String phoneNo) {
        // A null or one-character value becomes the empty string; otherwise a missing leading 0 is
        // added.
        if (phoneNo != null && phoneNo.length() > 1) {
            if (!phoneNo.substring(0, 1).equals("0"))
                phoneNo = "0" + phoneNo;
        } else {
            phoneNo = "";
        }
        return phoneNo;
    }

    private boolean hasRepeatedNumberChange() {
        if(lastTimeNumberChanged == 0) {
            lastTimeNumberChanged = System.currentTimeMillis();
            return false;
        }

        // Within two minutes of the last accepted change the user is told how long to wait; e.g.
        // 45 seconds after it, 120 - 45 = 75 seconds remain. The stored time is left unchanged, so
        // the wait counts from the last accepted change.
        if(System.currentTimeMillis() - lastTimeNumberChanged < 2 * 60 * 1000){
            long remainingSeconds = 120 - ((System.currentTimeMillis() - lastTimeNumberChanged) / 1000);
            Toast.makeText(this, getString(R.string.toChangePhoneNumber) + Persian.persianalize(remainingSeconds) + getString(R.string.waitseconds), Toast.LENGTH_SHORT).show();
            return true;
        }

        lastTimeNumberChanged = System.currentTimeMillis();
        return false;
    }

    private void getNumber() {
        // The state moves to validating only after the input passed, so a rejected number leaves
        // the screen as it was.
        if(getNumber(edNumber)) {
            manageState(PhoneNumberActivity.STATE_NUMBER_VALIDATE);
            validateNumber(edNumber);
        }
    }

    private void getCode() {
        if(getCode(edCode)) {
            // Stops the resend countdown and clears its text so neither changes while the code is
            // being checked.
            timerHandler.removeCallbacksAndMessages(null);
            tvTimerMessage.setText("");
            manageState(PhoneNumberActivity.STATE_CODE_VALIDATE);
            validateCode(edCode);
        }
    }

    private void changeNumber(){
        // The first call only records the time, so only a later change within two minutes is
        // blocked.
        if(hasRepeatedNumberChange())
            return;
        // Cancels a running countdown and clears its text, so the next successful number
        // validation starts a fresh 120-second timer.
        timerHandler.removeCallbacksAndMessages(null);
        tvTimerMessage.setText("");
        manageState(PhoneNumberActivity.STATE_NEW_NUMBER);
    }

    private void resendCode(){
        try{
            // While the countdown text parses as an integer the method returns without resending;
            // empty text or the send-again message fails to parse, and the catch branch sends the
            // resend request.
            int resendTimeRemaining = Integer.valueOf(tvTimerMessage.getText().toString());
            return;
        } catch (NumberFormatException e){
            e.printStackTrace();
            manageState(PhoneNumberActivity.STATE_RESEND_CODE);
            // Tagged STATE_RESEND_CODE so updateView treats a success like a first number
            // validation and a failure like a code error.
            api.resendCode(PhoneNumberActivity.STATE_RESEND_CODE, SharedPref.getAccessToken(this));
        }
    }

    private void relaunchApp(){
        // Closes every activity in this task before starting MainActivity, so the app starts again
        // from its main screen with the saved token and user.
        finishAffinity();
        startActivity(new Intent(this, MainActivity.class));
    }

    private void showTerms(){
        new TermsDialog(this,null, true).setTitle(getString(R.string.termsAndRules))
                .setMessage(getString(R.string.terms))
                .setOk(getString(R.string.IAgree))
                .setCancel("")
                .show();
    }

    @Override
    public void updateView(int stateCode, int status, Object... response) {

        // A status of 1 means success and 0 failure; every branch reads response[0] as a
        // NikiPooResponse.
        if ((stateCode == STATE_NUMBER_VALIDATE || stateCode == STATE_RESEND_CODE) && status == 1) {

            NikiPooResponse nikipooResponse = (NikiPooResponse) response[0];

            manageState(PhoneNumberActivity.STATE_NUMBER_SUCCESS);

            // Start the timerHandler defined in this class with 120 seconds;
            // it counts down the remaining time before the user is able to do a resend.
            Message msgTimerHandler = new Message();
            // The first message is handled at once and shows 119; each message posts the next one
            // a second later, so 0 shows after about two minutes and the send-again text a second
            // after that.
            msgTimerHandler.arg1 = 120;
            timerHandler.sendMessage(msgTimerHandler);

            //Set the code which assumes to be sent to the number the user entered.
            code = ((PhoneNumberResponse) nikipooResponse.getResponse()).getConfirmationCode();

            //Catch API userId and save it.
            User user  = User.getUser(this);
            // The user id and token from this reply are saved before the code is confirmed; the
            // token is replaced later by the one in the code-validation reply.
            user.setId(((PhoneNumberResponse) nikipooResponse.getResponse()).getUserId());
            User.saveUser(this, user);

            //Catch API token and save it.
            SharedPref.setAccessToken(this, ((PhoneNumberResponse) nikipooResponse.getResponse()).getToken());
            FirebaseTopic.phoneEntered();
        } else if (stateCode == STATE_NUMBER_VALIDATE && status == 0) {
            NikiPooResponse nikipooResponse = (NikiPooResponse) response[0];
            manageState(PhoneNumberActivity.STATE_NUMBER_ERROR);
            tvNumberMessage.setText(com.ixbeza.nikipoo.utils.Error.getText(this, nikipooResponse.getErrorMsg()));
        } else if (stateCode == STATE_CODE_VALIDATE && status == 1) {
            // Shows the congrats panel and starts its animation before the reply is read and
            // saved.
            manageState(PhoneNumberActivity.STATE_CODE_SUCCESS);
            NikiPooResponse nikipooResponse = (NikiPooResponse) response[0];

            CodeValidationResponse codeResponse = (CodeValidationResponse) nikipooResponse.getResponse();

            //Catch API token and save it.
            SharedPref.setAccessToken(this, codeResponse.getToken());
            User user  = User.getUser(this);
            user.setId(codeResponse.getUserId());
            user.setPhoneNo(phoneNo);
            User.saveUser(this, user);
            SharedPref.setNikipoolRewardToBeShown(this, codeResponse.getNikipoolReward());

            FirebaseTopic.phoneConfirmed();
            FirebaseTopic.login();
            // First launch is marked done only once the code has been accepted.
            SharedPref.setFirstLaunch(this, false);


            Bundle bundle = new Bundle();
            //phoneNo is now the logged in phone number.
            bundle.putString("phone_no", phoneNo);

            //Send login / sign up events to Firebase Analytics.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // A MainActivity sender logs only login, a ProfileWizardActivity sender logs sign_up
            // and then login, and any other sender logs nothing.
            if (sender.equals(MainActivity.class.getSimpleName())) {
                mFirebaseAnalytics.logEvent("login", bundle);
            } else if (sender.equals(ProfileWizardActivity.class.getSimpleName())) {
                FirebaseAnalytics.getInstance(this).logEvent("sign_up", bundle);
                FirebaseAnalytics.getInstance(this).logEvent("login", bundle);
            }
        } else if ((stateCode == STATE_CODE_VALIDATE || stateCode == STATE_RESEND_CODE) && status == 0) {
            // A failed resend also lands here, so its error shows under the code field rather than
            // the number field.
            NikiPooResponse nikipooResponse = (NikiPooResponse) response[0];
            manageState(PhoneNumberActivity.STATE_CODE_ERROR);
            tvCodeMessage.setText(com.ixbeza.nikipoo.utils.Error.getText(this, nikipooResponse.getErrorMsg()));
        }
    }

    /**
     * Built in a field initializer on the main thread, so it runs on the main looper and may
     * update views; msg.arg1 carries the seconds left.
     */
    public Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int timeRemaining = msg.arg1;
            // At zero no further message is posted, which ends the countdown and leaves the
            // send-again text for resendCode to see.
            if (timeRemaining == 0) {
                tvTimerMessage.setText(getString(R.string.sendCodeAgain));
            } else {
                Message msgTimerHandler = new Message();
                msgTimerHandler.arg1 = timeRemaining - 1;
                timerHandler.sendMessageDelayed(msgTimerHandler, 1000);
                tvTimerMessage.setText(Persian.persianalize(timeRemaining - 1));
            }

            // Returning false lets the Handler's own handleMessage run as well; it does nothing
            // here.
            return false;
        }
    });



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown messages so none are handled after the activity is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onClick(View v) {
        if(v == tvGetNumber){
            getNumber();
        } else if(v == tvValidateCode){
            getCode();
        } else if(v == tvChangeNumber){
            changeNumber();
        } else if(v == ivBack){
            // Back leaves this screen without saving anything beyond what earlier replies have
            // already stored.
            finish();
        } else if(v == tvTimerMessage){
            resendCode();
        } else if(v == tvStartApp){
            relaunchApp();
        } else if(v == tvGoToSupport1 || v == tvGoToSupport2){
            Utils.launchActionView(this, "https://chat.example/support");
        } else if(v == tvTermsOfService){
            showTerms();
        }
    }
}
