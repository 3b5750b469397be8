/*
 * Lists subscription plans fetched from the server as cards and takes the user through buying one
 * with a market app. setupActivity sets up Market and requests the packages. Each API reply comes
 * back to updateView, keyed by the request's act code and a state of 1 for success or 0 for
 * failure. A card tap stores selectedPlan and asks the server for a payment id. Then launchPayment
 * consumes the SKU, onSKUConsumptionResult starts the purchase flow, and onMarketPurchaseResult
 * reports the result to the server for verification. selectedPlan and marketPaymentId carry data
 * across these asynchronous steps, and manageState switches the loading and error overlays.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.content.Intent;
import android.graphics.Typeface;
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
import com.ixbeza.nikipoo.Market;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;
import com.ixbeza.nikipoo.interfaces.MarketListenerNew;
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
import java.util.Collection;

import org.json.JSONObject;

/**
 * ToView delivers API results through updateView, and MarketListenerNew delivers the market
 * callbacks that move a purchase forward.
 */
public class MarketActivitySubscription extends BaseActivity implements ToView, View.OnClickListener, MarketListenerNew {
    private APIMethods api;
    private LinearLayout llLoading, llError;
    private Button btnReload;
    private ImageView ivScroll, ivBack;
    private TextView tvDiscount;
    /**
     * Indicate current error state for retry action.
     */
    private int errorState = STATE_GET_SUBSCRIPTION_PACKAGES_ERROR;
    /**
     * Hold all subscription items
     */
    ArrayList<SubscriptionPlan> items = null;

    /**
     * Created in setupActivity. Its serviceState decides whether payThroughMarket may start, and
     * it reports back through the MarketListenerNew methods below.
     */
    private Market market;
    /**
     * Set by a card tap and read again in launchPayment, onSKUConsumptionResult and after
     * verification succeeds, so it must stay the same plan for the whole purchase.
     */
    private SubscriptionPlan selectedPlan;
    /**
     * Payment id the server returns when a purchase is prepared. Both verification calls send it,
     * including the one that reports a failed purchase.
     */
    private long marketPaymentId;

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
        // The discount frame starts hidden, so the discount entry is not visible on this screen.
        findViewById(R.id.frasDiscount).setVisibility(View.INVISIBLE);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/iranb.ttf");
        tvDiscount.setTypeface(font);
        market = new Market(this, this);
        // Market is set up here, before any card exists, so its serviceState can be ready by the
        // time the user taps a plan.
        market.setup();
        api = new APIMethods(this);
        // The loading overlay is shown before the request goes out, and updateView hides it when
        // the reply arrives.
        manageState(STATE_GET_SUBSCRIPTION_PACKAGES);
        getSubscriptionPackages();

        // When the stored user's subscription state equals 5, a renewal notice opens on top of the
        // loading screen.
        if (User.getUser(this).getSubscriptionState() == 5)
            showExtensionDialog();
    }

    private void showExtensionDialog() {
        CustomGeneralDialog dialog = new CustomGeneralDialog(this, null, true);
        dialog.setTitle("کاربر گرامی")
                .setMessage("اشتراک شما به اتمام رسیده است. برای تمدید اشتراک، یکی از بسته ها را انتخاب کنید.")
                .setOk("باشه")
                .show();
    }

    private void getSubscriptionPackages() {
        // The act code STATE_GET_SUBSCRIPTION_PACKAGES tags the request, so its reply reaches the
        // first two branches of updateView.
        api.getSubscriptionPackagesWithInput(STATE_GET_SUBSCRIPTION_PACKAGES, SharedPref.getAccessToken(this), Utils.getMarketId(), 1);
    }

    private void showOnePurchaseDialog() {
        CustomGeneralDialog dialog = new CustomGeneralDialog(this, null, true);
        dialog.setTitle("کاربر گرامی")
                .setMessage("با یک بار خرید اشتراک می توانید به همه امکانات برنامه دسترسی داشته باشید.")
                .setOk("باشه")
                .show();
    }

    /**
     * Maps a state code to the visibility of the loading and error overlays. The payment success
     * and prepare-error states change only the loading overlay and leave the error overlay as it
     * was. An unknown code changes nothing.
     */
    private void manageState(int state) {
        if (state == STATE_GET_SUBSCRIPTION_PACKAGES) {
            llLoading.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_GET_SUBSCRIPTION_PACKAGES_SUCCESSFUL) {
            llLoading.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_GET_SUBSCRIPTION_PACKAGES_ERROR) {
            llLoading.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.VISIBLE);
        } else if (state == STATE_PREPARE_PAY_BY_MARKET) {
            llLoading.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_PREPARE_PAY_BY_MARKET_SUCCESSFUL) {
            llLoading.setVisibility(View.INVISIBLE);
        } else if (state == STATE_PREPARE_PAY_BY_MARKET_ERROR) {
            llLoading.setVisibility(View.INVISIBLE);
        } else if (state == STATE_MARKET_PAYMENT_VERIFICATION) {
            llLoading.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_MARKET_PAYMENT_VERIFICATION_SUCCESSFUL) {
            llLoading.setVisibility(View.INVISIBLE);
        } else if (state == STATE_MARKET_PAYMENT_VERIFICATION_ERROR) {
            llLoading.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the whole row of plan cards from items and does nothing when the list is null or
     * empty. It runs again after a discount is confirmed, which is why the old views are removed
     * first.
     */
    private void addItems() {
        if (items != null && !items.isEmpty()) {
            // The scroll arrow appears only when there are more cards than the three that fit on
            // screen.
            if (items.size() <= 3)
                ivScroll.setVisibility(View.INVISIBLE);
            else
                ivScroll.setVisibility(View.VISIBLE);

            LinearLayout llItems = findViewById(R.id.llasSubscriptions);
            llItems.removeAllViews();

            Pair<Integer, Integer> screenDim = Utils.getScreenDimens(this);
            int height = screenDim.second;
            // Card width follows the screen height. Example: a height of 1080 gives 1080 / 2.1 =
            // 514.
            int width = (int) ((double) height / 2.1);
            // Half of one third of the width left over by three cards, applied on both sides of
            // each card, so three cards fill the screen. Example: screen 1920, card 514 gives
            // (1920-1542)/3/2 = 63. The margin is 0 when three cards are wider than the screen.
            int margin = Math.max((screenDim.first - 3 * width) / 3 / 2, 0);

            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/iranb.ttf");

            for (int i = 0; i < items.size(); i++) {
                FrameLayout flItem = null;

                final SubscriptionPlan plan = items.get(i);

                // The card at index 1 always gets the large layout. The others pick a layout by
                // index mod 3: 0 is silver, 1 is bronze, 2 is gold. For example, index 4 gives 4 %
                // 3 = 1, which is bronze.
                if (i == 1)
                    flItem = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_large, null);
                else
                    switch (i % 3) {
                        case 0:
                            flItem = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_silver, null);
                            break;
                        case 1:
                            flItem = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_bronze, null);
                            break;
                        case 2:
                            flItem = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_gold, null);
                            break;
                    }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(margin, 0, margin, 0);

                // Only the non-large cards get 10dp of top and bottom padding and 4dp of side
                // padding, so their content sits inside a smaller area than the large card's.
                if (i != 1) {
                    int topPadding = Utils.dpToPixInt(this, 10);
                    int margin2 = Utils.dpToPixInt(this, 4);
                    flItem.setPadding(margin2, topPadding, margin2, topPadding);
                }

                flItem.setLayoutParams(params);

                View viewBackground = flItem.findViewById(R.id.viewisBackground);
                TextView tvPrice = flItem.findViewById(R.id.tvisPrice);
                TextView tvLength = flItem.findViewById(R.id.tvisLength);
                TextView tvNikiPool = flItem.findViewById(R.id.tvisNikiPool);
                TextView tvLotteryChance = flItem.findViewById(R.id.tvisLotteryChance);
                TextView tvDiscountMark = flItem.findViewById(R.id.tvisDiscountMark);

                // The discount mark is a square a quarter of the card wide. Example: width 514
                // gives a mark of 128px, a text inset of 128 * 18 / 100 = 23px, and a text size of
                // 128 / 6 = 21px.
                int markWidth = width / 4;
                tvDiscountMark.getLayoutParams().width = markWidth;
                tvDiscountMark.getLayoutParams().height = markWidth;
                int markTxtMargin = markWidth * 18 / 100;
                tvDiscountMark.setPadding(markTxtMargin, 5, 5, markTxtMargin);
                tvDiscountMark.setTextSize(TypedValue.COMPLEX_UNIT_PX, markWidth / 6);

                tvPrice.setTypeface(font);
                tvLength.setTypeface(font);
                tvLotteryChance.setTypeface(font);

                Discount discount = plan.getDiscount();

                // Without a discount, the price view shows the plan title, with each dash turned
                // into a line break.
                if (discount == null) {
                    tvPrice.setText(Persian.persianalize(plan.getTitle().replace("-", "\n")));
                } else {
                    long price = 0;
                    long discountAmount = 0;
                    // A percentage discount takes priority over a fixed one. The fixed amount is
                    // multiplied by 1000. The price shown is (price - discountAmount) / 1000, in
                    // thousand toman, using integer division. Example: a price of 50000 with 20%
                    // off gives 10000 off and shows 40. A fixed value of 5 gives 5000 off and
                    // shows 45.
                    if (discount.getPercentDiscount() > 0) {
                        price = plan.getPrice();
                        discountAmount = ((discount.getPercentDiscount() * plan.getPrice()) / 100);
                    } else {
                        price = plan.getPrice();
                        discountAmount = discount.getFixDiscount() * 1000;
                    }
                    tvPrice.setText(Html.fromHtml("<font color=#eb4034>--price--</font><br> <font color=#333333>هزار تومان</font>".replace("--price--", Persian.persianalize((price - discountAmount) / 1000))));
                    tvDiscountMark.setVisibility(View.VISIBLE);
                    if (discount.getPercentDiscount() > 0) {
                        tvDiscountMark.setText(Persian.persianalize(discount.getPercentDiscount()) + " درصد تخفیف");
                    } else if (discount.getFixDiscount() > 0) {
                        tvDiscountMark.setText(Persian.persianalize(discount.getFixDiscount() * 1000) + " تومان\nتخفیف");
                    }
                }

                tvLength.setText(Persian.persianalize(plan.getValidationDays()) + " روز اعتبار");
                tvNikiPool.setText(Persian.persianalize(plan.getNikipooCount()) + " نیکی پول");
                tvLotteryChance.setText(Persian.persianalize(plan.getChanceCount() + " شانس قرعه کشی"));

                // The background also follows index mod 3, so the large card at index 1 gets the
                // bronze background.
                switch (i % 3) {
                    case 0:
                        viewBackground.setBackgroundResource(R.drawable.item_subscription_silver);
                        break;
                    case 1:
                        viewBackground.setBackgroundResource(R.drawable.item_subscription_bronze);
                        break;
                    case 2:
                        viewBackground.setBackgroundResource(R.drawable.item_subscription_gold);
                        break;
                }

                // Each listener captures its own final plan, so a tap selects the plan for that
                // card, not the last one in the loop.
                flItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPlan = plan;
                        payThroughMarket();
                    }
                });

                llItems.addView(flItem);
            }

            // The jump to the right edge is posted 50 ms later, after the cards just added have
            // been laid out, so that fullScroll has content to scroll through.
            new Handler().postDelayed(() -> smoothScroll(View.FOCUS_RIGHT), 50);
        }
    }

    /**
     * Goes ahead only when serviceState is 1. A value of -1 shows a wait message, 0 shows a
     * service-unavailable message, and any other value does nothing. The server reply arrives in
     * updateView under STATE_PREPARE_PAY_BY_MARKET.
     */
    private void payThroughMarket() {
        if (market.serviceState == 1) {
            manageState(STATE_PREPARE_PAY_BY_MARKET);
            api.payByMarket(STATE_PREPARE_PAY_BY_MARKET, SharedPref.getAccessToken(this), selectedPlan.getPrice(), selectedPlan.getId());
        } else if (market.serviceState == -1) {
            CustomSnackBar.showMsg(this, "لطفا صبر کنید", -1);
        } else if (market.serviceState == 0) {
            CustomSnackBar.showMsg(this, "سرویس در دسترس نیست", 0);
        }

    }

    /**
     * The consume result arrives in onSKUConsumptionResult, which starts the purchase flow only if
     * the consume succeeded.
     */
    private void launchPayment() {
        // first thing we should do is to consume the sku
        market.consumeIfNeeded(selectedPlan.getSku(), true);
    }

    /**
     * Only the OK action closes the activity. The other dialog callbacks do nothing.
     */
    private void showSuccessDialog() {
        CustomGeneralDialog dialog = new CustomGeneralDialog(this, new DialogActionListener2() {
            @Override
            public void onYes() {
                finish();
            }

            @Override
            public void onNo() {

            }

            @Override
            public void onDismiss() {

            }
        }, false);
        dialog.setTitle("کاربر گرامی")
                .setMessage("اشتراک نیکی پویی شما با موفقیت فعال گردید")
                .setOk("باشه")
                .show();
    }

    /**
     * Gives every loaded plan the same SKU, "100". Does nothing before the packages have loaded.
     */
    private void addTestSKU() {
        if (items != null) {
            for (SubscriptionPlan plan : items) {
                plan.setSku("100");
            }
        }
    }

    @Override
    public void updateView(int act, int state, Object... params) {
        if (act == STATE_GET_SUBSCRIPTION_PACKAGES && state == 1) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent("view_item_list", null);
            NikiPooResponse response = (NikiPooResponse) params[0];
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES_SUCCESSFUL);
            // The response's collection is wrapped in a new ArrayList, and the plan objects in it
            // are what showDiscountDialog later changes.
            items = new ArrayList<SubscriptionPlan>((Collection<SubscriptionPlan>) response.getResponse());
            addItems();
            // The one-purchase notice opens after every successful load, including a load done by
            // retry.
            showOnePurchaseDialog();
        } else if (act == STATE_GET_SUBSCRIPTION_PACKAGES && state == 0) {
            // Recording the error lets the reload button fetch the packages again.
            errorState = STATE_GET_SUBSCRIPTION_PACKAGES_ERROR;
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES_ERROR);
        } else if (act == STATE_PREPARE_PAY_BY_MARKET && state == 1) {
            NikiPooResponse response = (NikiPooResponse) params[0];
            PaymentCodeResponse paymentCodeResponse = (PaymentCodeResponse) response.getResponse();
            // The payment id is saved before the market flow starts, because the verification
            // calls need it once the purchase returns.
            marketPaymentId = paymentCodeResponse.getPaymentId();
            // The loading overlay stays visible here, through the market flow, until a later
            // callback or verification result hides it.
            launchPayment();
        } else if (act == STATE_PREPARE_PAY_BY_MARKET && state == 0) {
            manageState(STATE_PREPARE_PAY_BY_MARKET_ERROR);
            CustomSnackBar.showMsg(this, "مشکلی پیش آمد.", -1);
        } else if (act == STATE_MARKET_PAYMENT_VERIFICATION && state == 1) {
            manageState(STATE_MARKET_PAYMENT_VERIFICATION_SUCCESSFUL);
            showSuccessDialog();
            // After the server confirms the payment, the SKU is passed to consumeIfNeeded again,
            // this time with false.
            market.consumeIfNeeded(selectedPlan.getSku(), false);
        } else if (act == STATE_MARKET_PAYMENT_VERIFICATION && state == 0) {
            manageState(STATE_MARKET_PAYMENT_VERIFICATION_ERROR);
        }
    }

    /**
     * fullScroll jumps to the end of the card row in the given direction. The arrow uses
     * FOCUS_LEFT, and the first display after loading uses FOCUS_RIGHT.
     */
    private void smoothScroll(int direction) {
        HorizontalScrollView scrollView = findViewById(R.id.hscasItems);
        scrollView.fullScroll(direction);
    }

    private void showDiscountDialog() {
        DiscountDialog discountDialog = new DiscountDialog(this, new DiscountDialog.ActionListener() {
            @Override
            public void onConfirm(Discount discount) {
                // A confirmed discount is set on every plan, and the cards are rebuilt so the new
                // prices and marks appear.
                for (SubscriptionPlan plan : items) {
                    plan.setDiscount(discount);
                }
                addItems();
            }
        });
        discountDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each branch matches the clicked view by reference against the stored widgets.
        if (v == btnReload) {
            retry();
        } else if (v == ivScroll) {
            smoothScroll(View.FOCUS_LEFT);
        } else if (v == ivBack) {
            finish();
        } else if (v == tvDiscount) {
            showDiscountDialog();
        }
    }

    private void retry() {
        // errorState is only ever set to the package error, so a tap on reload shows loading and
        // requests the packages again.
        if (errorState == STATE_GET_SUBSCRIPTION_PACKAGES_ERROR) {
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES);
            getSubscriptionPackages();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is handed to market, which handles the purchase flow's activity result.
        market.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onMarketAppNotFound() {
        // Hides the loading overlay that was left on while the purchase was being prepared.
        manageState(STATE_PREPARE_PAY_BY_MARKET_ERROR);
        // no market is running or found
        CustomSnackBar.showMsg(this, "هیچ برنامه ای برای خرید از " + Utils.getMarketName() + " یافت نشد.", 0);
    }

    @Override
    public void onSKUConsumptionResult(boolean succeeded) {
        // Once the consume succeeds, the purchase flow starts for the same selected SKU. On
        // failure, the loading overlay is hidden and a dialog asks the user to sign in to the
        // market account.
        if (succeeded) {
            market.launchPurchaseFlow(selectedPlan.getSku());
        } else {
            manageState(STATE_PREPARE_PAY_BY_MARKET_ERROR);
            CustomGeneralDialog customGeneralDialog = new CustomGeneralDialog(this, null, true);
            customGeneralDialog.setMessage("مشکل در فرایند خرید. در صورتی که هنوز وارد حساب " + Utils.getMarketName() + " خود نشده اید، وارد حساب خود شوید.")
                    .setOk("باشه")
                    .setCancel("")
                    .show();
        }
    }

    @Override
    public void onMarketPurchaseResult(boolean succeeded, Intent purchaseData) {
        if (succeeded) {
            try {
                // The RESPONSE_CODE extra defaults to 0. INAPP_PURCHASE_DATA must be JSON with
                // orderId and purchaseToken, and both go to the server together with
                // marketPaymentId.
                int responseCode = purchaseData.getIntExtra("RESPONSE_CODE", 0);
                String purchaseStr = purchaseData.getStringExtra("INAPP_PURCHASE_DATA");
                JSONObject purchaseJson = new JSONObject(purchaseStr);
                String orderId = purchaseJson.getString("orderId");
                String purchaseToken = purchaseJson.getString("purchaseToken");
                api.verifyMarketPayment(STATE_MARKET_PAYMENT_VERIFICATION,
                        SharedPref.getAccessToken(this),
                        true,
                        marketPaymentId,
                        orderId,
                        purchaseToken,
                        responseCode,
                        true);
            } catch (Exception e) {
                manageState(STATE_PREPARE_PAY_BY_MARKET_ERROR);
                CustomSnackBar.showMsg(this, "مشکلی پیش آمد", -1);
                e.printStackTrace();
            }
        } else {
            manageState(STATE_PREPARE_PAY_BY_MARKET_ERROR);
            CustomSnackBar.showMsg(this, "خریدی انجام نشد", -1);
            // A failed purchase is still reported to the server under the saved payment id, with
            // no order id or token and a response code of -888.
            api.verifyMarketPayment(STATE_MARKET_PAYMENT_VERIFICATION,
                    SharedPref.getAccessToken(this),
                    false,
                    marketPaymentId,
                    null,
                    null,
                    -888,
                    false);
        }
    }

    /**
     * These codes do double duty: API calls use them as act codes and manageState uses them as
     * states, so each value must stay distinct.
     */
    public static final int STATE_GET_SUBSCRIPTION_PACKAGES = 1;
    public static final int STATE_GET_SUBSCRIPTION_PACKAGES_SUCCESSFUL = 2;
    public static final int STATE_GET_SUBSCRIPTION_PACKAGES_ERROR = 3;
    public static final int STATE_PREPARE_PAY_BY_MARKET = 4;
    public static final int STATE_PREPARE_PAY_BY_MARKET_SUCCESSFUL = 5;
    public static final int STATE_PREPARE_PAY_BY_MARKET_ERROR = 6;
    public static final int STATE_MARKET_PAYMENT_VERIFICATION = 7;
    public static final int STATE_MARKET_PAYMENT_VERIFICATION_SUCCESSFUL = 8;
    public static final int STATE_MARKET_PAYMENT_VERIFICATION_ERROR = 9;
}
