/*
 * Shows subscription plans fetched from the API as horizontally scrolling cards and opens a bank
 * payment page in an external viewer when a card is tapped. Each request goes out through
 * APIMethods with a request code, and the answer comes back to updateView, which switches the
 * loading and error panels through manageState and routes the data: plan lists to addItems,
 * payment codes to launchPurchaseFlow, user info to manageNewUser. Once a payment page has been
 * opened, every resume asks the server for the user again, and only a longer remaining
 * subscription than the stored one is saved and announced. The discount dialog and a hidden
 * test-plan gesture both change items and then rebuild every card through addItems.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;
import com.ixbeza.nikipoo.model.Discount;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.PaymentCodeResponse;
import com.ixbeza.nikipoo.model.SubscriptionPlan;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.ui.dialogs.DiscountDialog;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives API results through the ToView callback updateView and handles its own header, reload
 * and discount clicks in onClick.
 */
public class BankActivitySubscription extends BaseActivity implements ToView, View.OnClickListener {
    /**
     * Only the three request codes 1, 4 and 7 are sent to APIMethods and come back in updateView;
     * the _SUCCESSFUL and _ERROR values are used as manageState inputs and as errorState.
     */
    public static final int STATE_GET_SUBSCRIPTION_PACKAGES = 1;
    public static final int STATE_GET_SUBSCRIPTION_PACKAGES_SUCCESSFUL = 2;
    public static final int STATE_GET_SUBSCRIPTION_PACKAGES_ERROR = 3;
    public static final int STATE_GET_PAYMENT_CODE = 4;
    public static final int STATE_GET_PAYMENT_CODE_SUCCESSFUL = 5;
    public static final int STATE_GET_PAYMENT_CODE_ERROR = 6;
    public static final int STATE_GET_SUBSCRIBED_USER_INFO = 7;
    public static final int STATE_GET_SUBSCRIBED_USER_INFO_SUCCESSFUL = 8;
    public static final int STATE_GET_SUBSCRIBED_USER_INFO_ERROR = 9;


    private APIMethods api;
    private LinearLayout llLoading, llError;
    private Button btnReload;
    private ImageView ivScroll, ivBack;
    private TextView tvDiscount;
    /**
     * Last failed state, read by retry; it stays 0 until a failure occurs, and retry has no case
     * for 0.
     */
    private int errorState;
    /**
     * Set once a payment page has been opened; from then on every onResume re-checks the
     * subscription.
     */
    private boolean purchaseLaunched = false;
    boolean calledExternally;
    SubscriptionPlan testPlan = null;
    /**
     * Plans currently shown; addItems may remove the test plan from the front, and the unlock
     * gesture appends it at the end.
     */
    ArrayList<SubscriptionPlan> items = null;
    private int testClickCounter;
    private boolean testEnabled = false;
    /**
     * A value of -1 in lastTestLongClick turns the unlock gesture off for the rest of this
     * activity instance.
     */
    private long lastTestLongClick = 0, lastTestClick = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription);

        setWidgetReferences();

        setWidgetListener();

        setupActivity();
    }

    private void setWidgetReferences() {
        llLoading = findViewById(R.id.llLoading);
        llError = findViewById(R.id.llError);
        btnReload = findViewById(R.id.btnReload);
        ivScroll = findViewById(R.id.ivasScroll);
        ivBack = findViewById(R.id.ivasBack);
        tvDiscount = findViewById(R.id.tvasIHaveDiscount);
    }

    private void setWidgetListener() {
        btnReload.setOnClickListener(this);
        ivScroll.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvDiscount.setOnClickListener(this);
    }

    private void setupActivity() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/iranb.ttf");
        tvDiscount.setTypeface(font);

        api = new APIMethods(this);

        // A missing extra counts as an external launch.
        calledExternally = getIntent().getBooleanExtra("called_externally", true);
        if (calledExternally) {
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES);
            getSubscriptionPackages();

            // External launches also check the subscription at once, so the package and user-info
            // requests are both in flight and either answer can change the panels.
            checkSubscriptionResult();
        } else {
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES);
            getSubscriptionPackages();

            // Only internal launches whose stored user has subscription state 5 show the renewal
            // dialog over the loading package list.
            if (User.getUser(this).getSubscriptionState() == 5) {
                showExtensionDialog();
            }
        }
    }

    private void showExtensionDialog() {
        // Every callback is empty, so the dialog only informs and closing it changes nothing.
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
        }, true).setTitle("کاربر گرامی")
                .setMessage("اشتراک شما به اتمام رسیده است. برای تمدید اشتراک، یکی از بسته ها را انتخاب کنید.")
                .setOk("باشه")
                .show();
    }

    private void getSubscriptionPackages() {
        // The answer arrives in updateView under STATE_GET_SUBSCRIPTION_PACKAGES; the market id
        // and the trailing 1 are passed through unchanged.
        api.getSubscriptionPackagesWithInput(STATE_GET_SUBSCRIPTION_PACKAGES,
                SharedPref.getAccessToken(this), Utils.getMarketId(), 1);
    }

    private void showOnePurchaseDialog() {
        // Shown only for internal launches, once after each successful package load.
        if (calledExternally) return;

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
        }, true).setTitle("کاربر گرامی")
                .setMessage("با یک بار خرید اشتراک می توانید به همه امکانات برنامه دسترسی داشته باشید.")
                .setOk("باشه")
                .show();
    }

    private void manageState(int state) {
        switch (state) {
            case STATE_GET_SUBSCRIPTION_PACKAGES:
            case STATE_GET_PAYMENT_CODE:
            case STATE_GET_SUBSCRIBED_USER_INFO:
                llLoading.setVisibility(View.VISIBLE);
                llError.setVisibility(View.INVISIBLE);
                break;

            case STATE_GET_SUBSCRIPTION_PACKAGES_SUCCESSFUL:
            case STATE_GET_PAYMENT_CODE_SUCCESSFUL:
            case STATE_GET_SUBSCRIBED_USER_INFO_SUCCESSFUL:
                llLoading.setVisibility(View.INVISIBLE);
                llError.setVisibility(View.INVISIBLE);
                break;

            case STATE_GET_SUBSCRIPTION_PACKAGES_ERROR:
            case STATE_GET_SUBSCRIBED_USER_INFO_ERROR:
                llLoading.setVisibility(View.INVISIBLE);
                llError.setVisibility(View.VISIBLE);
                break;

            // Only loading is hidden here; the error panel keeps its current visibility because
            // updateView reports this failure with a snackbar instead.
            case STATE_GET_PAYMENT_CODE_ERROR:
                llLoading.setVisibility(View.INVISIBLE);
                break;

        }
    }

    private void addItems() {
        // With no plans nothing is rebuilt, so any cards already on screen stay.
        if (this.items == null || this.items.isEmpty()) return;

        // Cleared on every build so a test plan found earlier is never carried over unless found
        // again.
        testPlan = null;

        // A plan priced at 100 is a test plan and stays hidden until unlocked
        if (!testEnabled) {
            // Only the first plan is checked, and only while test mode is off; after unlocking,
            // the appended test plan stays in items through later rebuilds.
            if (items.get(0).getPrice() == 100) {
                testPlan = items.get(0);
                items.remove(0);
            }
        }

        // The width formula below sizes cards so three fill the row, so the scroll arrow appears
        // only with four or more.
        if (items.size() <= 3) {
            ivScroll.setVisibility(View.INVISIBLE);
        } else {
            ivScroll.setVisibility(View.VISIBLE);
        }

        LinearLayout llSubscriptions = findViewById(R.id.llasSubscriptions);
        // Every call rebuilds all cards from scratch, which is how discount and unlock changes
        // reach the screen.
        llSubscriptions.removeAllViews();

        Pair<Integer, Integer> screenDimens = Utils.getScreenDimens(this);
        int height = screenDimens.second;
        int width = (int) (height / 2.1);
        // Example: first = 1920 and second = 1000 give width = 476, then (1920 - 1428) / 3 = 164
        // and margin = 82 on each side.
        int margin = ((int) Math.abs((screenDimens.first - (width * 3)) / 3) / 2);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/iranb.ttf");
        for (int i = 0; i < items.size(); i++) {
            final SubscriptionPlan item = items.get(i);

            FrameLayout flSubscription = null;

            // The second card always uses the large layout; the others pick silver, bronze or gold
            // by i % 3, so bronze layouts appear only from index 4 onward.
            if (i == 1) {
                flSubscription = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_large, null);
            } else {
                switch (i % 3) {
                    case 0:
                        flSubscription = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_silver, null);
                        break;

                    case 1:
                        flSubscription = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_bronze, null);
                        break;

                    case 2:
                        flSubscription = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_gold, null);
                        break;
                }
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(margin, 0, margin, 0);

            // Non-large cards get inner padding, which makes them draw smaller than the second
            // card.
            if (i != 1) {
                int paddingY = Utils.dpToPixInt(this, 10);
                int paddingX = Utils.dpToPixInt(this, 4);
                flSubscription.setPadding(paddingX, paddingY, paddingX, paddingY);
            }

            flSubscription.setLayoutParams(params);

            View viewisBackground = flSubscription.findViewById(R.id.viewisBackground);
            TextView tvisPrice = flSubscription.findViewById(R.id.tvisPrice);
            final TextView tvisLength = flSubscription.findViewById(R.id.tvisLength);
            TextView tvisNikiPool = flSubscription.findViewById(R.id.tvisNikiPool);
            TextView tvisLotteryChance = flSubscription.findViewById(R.id.tvisLotteryChance);
            TextView tvisDiscountMark = flSubscription.findViewById(R.id.tvisDiscountMark);

            // Example: a card width of 476 gives a 119 px square mark, padding 119 * 18 / 100 = 21
            // and text size 119 / 6 = 19 px.
            int discountMarkWidth = (int) width / 4;
            tvisDiscountMark.getLayoutParams().width = discountMarkWidth;
            tvisDiscountMark.getLayoutParams().height = discountMarkWidth;
            int padding = discountMarkWidth * 18 / 100;
            tvisDiscountMark.setPadding(padding, 5, 5, padding);
            tvisDiscountMark.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) discountMarkWidth / 6);

            tvisPrice.setTypeface(font);
            tvisLength.setTypeface(font);
            tvisLotteryChance.setTypeface(font);

            if (item.getDiscount() == null) {
                // Without a discount the plan title is shown, with each dash turned into a line
                // break.
                tvisPrice.setText(Persian.persianalize(item.getTitle().replace("-", "\n")));
            } else {
                long price = 0;
                if (item.getDiscount().getPercentDiscount() > 0) {
                    // Percent wins over a fixed amount; example: price 150000 at 20 percent gives
                    // 150000 - 30000 = 120000, while a fixed discount of 10 gives 150000 - 10000 =
                    // 140000.
                    price = (item.getPrice() - (((long) item.getDiscount().getPercentDiscount() * item.getPrice()) / 100));
                } else {
                    price = (item.getPrice() - (((long) item.getDiscount().getFixDiscount()) * 1000));
                }
                // The discounted price is shown in thousands with integer division, so 123456
                // appears as 123.
                tvisPrice.setText(Html.fromHtml("<font color=#eb4034>--price--</font><br> <font color=#333333>هزار تومان</font>"
                        .replace("--price--", Persian.persianalize(
                                price / 1000
                        ))));

                tvisDiscountMark.setVisibility(View.VISIBLE);
                if (item.getDiscount().getPercentDiscount() > 0) {
                    tvisDiscountMark.setText(Persian.persianalize(item.getDiscount().getPercentDiscount()) + " درصد تخفیف");
                } else if (item.getDiscount().getFixDiscount() > 0) {
                    tvisDiscountMark.setText(Persian.persianalize(item.getDiscount().getFixDiscount() * 1000) + " تومان\nتخفیف");
                }
            }

            tvisLength.setText(Persian.persianalize(item.getValidationDays()) + " روز اعتبار");
            tvisNikiPool.setText(Persian.persianalize(item.getNikipooCount()) + " نیکی پول");
            tvisLotteryChance.setText(Persian.persianalize(item.getChanceCount() + " شانس قرعه کشی"));

            // The background colour follows i % 3 for every card, including the large second one.
            switch (i % 3) {
                case 0:
                    viewisBackground.setBackgroundResource(R.drawable.item_subscription_silver);
                    break;

                case 1:
                    viewisBackground.setBackgroundResource(R.drawable.item_subscription_bronze);
                    break;

                case 2:
                    viewisBackground.setBackgroundResource(R.drawable.item_subscription_gold);
                    break;
            }

            // Each listener captures its own plan, so a tap pays for exactly the card pressed.
            flSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryBankPaymentMethod(item);
                }
            });

            // Hidden gesture: a long press followed by five taps within 10 seconds reveals the test plan
            tvisPrice.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A negative value means the gesture was already used, so long presses are
                    // ignored.
                    if (lastTestLongClick < 0) return false;
                    lastTestLongClick = System.currentTimeMillis();
                    // A long press restarts the tap count and the 10-second window.
                    testClickCounter = 0;
                    return false;
                }
            });

            tvisPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    testClickCounter++;
                    lastTestClick = System.currentTimeMillis();

                    // The window runs from the long press, not from the first tap, and the counter
                    // must equal 5 exactly, so a sixth or later tap does nothing until another
                    // long press resets it.
                    if (Math.abs(lastTestClick - lastTestLongClick) < 10_000L && testClickCounter == 5) {
                        lastTestLongClick = -1;
                        lastTestClick = -1;
                        testClickCounter = 0;

                        // Without a stashed test plan the gesture is still used up but nothing
                        // changes.
                        if (testPlan != null) {
                            items.add(testPlan);
                            testEnabled = true;
                            // The appended test plan becomes the last card, and testEnabled keeps
                            // addItems from removing it again.
                            addItems();
                        }
                    }
                }
            });

            llSubscriptions.addView(flSubscription);
        }

        // Delayed so the scroll runs after the newly added cards are laid out and the scroll view
        // knows their full width.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScroll(View.FOCUS_RIGHT);
            }
        }, 50);
    }

    private void tryBankPaymentMethod(SubscriptionPlan item) {
        Bundle params = new Bundle();
        // The plan price is logged as the item id.
        params.putLong(FirebaseAnalytics.Param.ITEM_ID, item.getPrice());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        getPurchaseLink(item);
    }

    private void getPurchaseLink(SubscriptionPlan item) {
        String token = SharedPref.getAccessToken(this);
        // The undiscounted list price is sent; any discount travels only as its code, and a plan
        // without a discount sends a null code.
        long price = item.getPrice();
        int subscriptionId = item.getId();
        String discountCode = null;
        if (item.getDiscount() != null)
            discountCode = item.getDiscount().getDiscountCode();

        manageState(STATE_GET_PAYMENT_CODE);
        api.getPaymentCode(STATE_GET_PAYMENT_CODE, token, price, subscriptionId, discountCode);
    }

    private void manageNewUser(User newUser) {
        User oldUser = User.getUser(this);
        // The stored user is read first; a null reply is ignored.
        if (newUser == null) return;
        if (newUser.getSubscriptionRemainingDays() == oldUser.getSubscriptionRemainingDays()) return;
        // Only a strictly longer remaining period counts as a purchase; an equal or shorter one
        // leaves the stored user unchanged and shows nothing.
        if (newUser.getSubscriptionRemainingDays() <= oldUser.getSubscriptionRemainingDays()) return;
        User.saveUser(BankActivitySubscription.this, newUser);

        String message = "";
        // An old value of -1 is logged as a purchase and any value from 0 up as a renewal; other
        // negative values log nothing and show the dialog with an empty message.
        if (oldUser.getSubscriptionRemainingDays() == -1) {
            message = "خرید اشتراک با موفقیت انجام شد";

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CURRENCY, "Rials");
            params.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(newUser.getSubscriptionRemainingDays()));
            params.putString("type", "purchase");
            FirebaseAnalytics.getInstance(BankActivitySubscription.this).logEvent("ecommerce_purchase", params);
        } else if (oldUser.getSubscriptionRemainingDays() >= 0) {
            message = "تمدید اشتراک با موفقیت انجام شد";

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CURRENCY, "Rials");
            params.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(newUser.getSubscriptionRemainingDays()));
            params.putString("type", "renew");
            FirebaseAnalytics.getInstance(BankActivitySubscription.this).logEvent("ecommerce_purchase", params);
        }

        // Confirming clears the whole activity stack and starts MainActivity fresh, so the new
        // subscription is read on a clean start.
        CustomGeneralDialog customGeneralDialog = new CustomGeneralDialog(BankActivitySubscription.this, new DialogActionListener2() {
            @Override
            public void onYes() {
                finishAffinity();
                startActivity(new Intent(BankActivitySubscription.this, MainActivity.class));
            }

            @Override
            public void onNo() {

            }

            @Override
            public void onDismiss() {

            }
        }, false).setMessage(message)
                .setOk("باشه");
        customGeneralDialog.show();
    }

    @Override
    public void updateView(int requestCode, int result, Object... data) {
        // A result of 1 means success and 0 failure; on success data[0] holds the typed response.
        if (requestCode == STATE_GET_SUBSCRIPTION_PACKAGES && result == 1) {

            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, null);

            NikiPooResponse<List<SubscriptionPlan>> response = (NikiPooResponse<List<SubscriptionPlan>>) data[0];
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES_SUCCESSFUL);

            // Copied into an ArrayList that addItems can remove from and append to.
            ArrayList<SubscriptionPlan> items = new ArrayList<>(response.getResponse());
            this.items = items;

            addItems();

            showOnePurchaseDialog();
        } else if (requestCode == STATE_GET_SUBSCRIPTION_PACKAGES && result == 0) {
            errorState = STATE_GET_SUBSCRIPTION_PACKAGES_ERROR;
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES_ERROR);
        }
        // Bank payment method
        else if (requestCode == STATE_GET_PAYMENT_CODE && result == 1) {
            manageState(STATE_GET_PAYMENT_CODE_SUCCESSFUL);
            NikiPooResponse<PaymentCodeResponse> response = (NikiPooResponse<PaymentCodeResponse>) data[0];
            // The server's redirect URL is opened outside the app; the outcome is learned later in
            // onResume.
            launchPurchaseFlow(response.getResponse().getRedirectUrl());
        } else if (requestCode == STATE_GET_PAYMENT_CODE && result == 0) {
            errorState = STATE_GET_PAYMENT_CODE_ERROR;
            manageState(STATE_GET_PAYMENT_CODE_ERROR);
            CustomSnackBar.showMsg(this, com.ixbeza.nikipoo.utils.Error.getText(this, null), 0);
        } else if (requestCode == STATE_GET_SUBSCRIBED_USER_INFO && result == 1) {
            // This success case passes the payment-code success state, which hides both panels
            // just as the user-info success state would.
            manageState(STATE_GET_PAYMENT_CODE_SUCCESSFUL);
            NikiPooResponse<User> response = (NikiPooResponse<User>) data[0];
            manageNewUser(response.getResponse());
        } else if (requestCode == STATE_GET_SUBSCRIBED_USER_INFO && result == 0) {
            errorState = STATE_GET_SUBSCRIBED_USER_INFO_ERROR;
            manageState(STATE_GET_SUBSCRIBED_USER_INFO_ERROR);
        }
    }

    private void smoothScroll(int direction) {
        HorizontalScrollView hsv = findViewById(R.id.hscasItems);
        // fullScroll moves to the very end in the given direction, not by one card.
        hsv.fullScroll(direction);
    }


    private void launchPurchaseFlow(String url) {
        try {
            // If no app can open the URL the exception is caught and purchaseLaunched stays false,
            // so resumes do not re-check.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            purchaseLaunched = true;
        } catch (Exception e) {
            e.printStackTrace();
            CustomSnackBar.showMsg(this, com.ixbeza.nikipoo.utils.Error.getText(this, null), 0);
        }
    }

    public void checkSubscriptionResult() {
        // The number 30201 is passed unchanged; the answer returns to updateView under
        // STATE_GET_SUBSCRIBED_USER_INFO.
        api.getUserSubscribedUserInfo(STATE_GET_SUBSCRIBED_USER_INFO, SharedPref.getAccessToken(this), 30201);
    }

    @Override
    public void onClick(View v) {
        if (v == btnReload) {
            retry();
        } else if (v == ivScroll) {
            // The arrow scrolls to the left end, opposite to the right-end scroll done after each
            // build.
            smoothScroll(View.FOCUS_LEFT);
        } else if (v == ivBack) {
            finish();
        } else if (v == tvDiscount) {
            showDiscountDialog();
        }
    }

    private void showDiscountDialog() {
        DiscountDialog d = new DiscountDialog(this, new DiscountDialog.ActionListener() {
            @Override
            public void onConfirm(Discount discount) {
                // The same discount replaces any earlier one on every plan, including an unlocked
                // test plan, before the cards are rebuilt.
                if (items != null) {
                    for (SubscriptionPlan p : items) {
                        p.setDiscount(discount);
                    }
                }
                addItems();
            }
        });
        d.show();

    }

    private void retry() {
        // Only package and user-info failures are retried; a payment-code failure or an errorState
        // of 0 does nothing.
        switch (errorState) {
            case STATE_GET_SUBSCRIPTION_PACKAGES_ERROR:
                manageState(STATE_GET_SUBSCRIPTION_PACKAGES);
                getSubscriptionPackages();
                break;
            case STATE_GET_PAYMENT_CODE_ERROR:

                break;
            case STATE_GET_SUBSCRIBED_USER_INFO_ERROR:
                manageState(STATE_GET_SUBSCRIBED_USER_INFO);
                checkSubscriptionResult();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The extra is read again with the same default, so a missing extra returns to a fresh
        // MainActivity instead of the previous screen.
        if (getIntent().getBooleanExtra("called_externally", true)) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume after a payment page was opened, because purchaseLaunched is never
        // cleared.
        if(purchaseLaunched) {
            manageState(STATE_GET_SUBSCRIBED_USER_INFO);
            checkSubscriptionResult();
        }
    }
}
