/*
 * Sells Nikipool packages through an app-market in-app purchase, with the server issuing and
 * checking each payment. Setup fetches the plan list (request 1) and builds one card per plan. A
 * card click asks the server for a payment id (request 4), consumes any earlier purchase of the
 * plan's SKU, runs the market purchase flow and sends the result to the server for checking
 * (request 7). Server replies arrive in updateView and market events in the MarketListenerNew
 * callbacks, so selectedPlan and marketPaymentId must be set before the later steps read them.
 * manageState switches the loading and error panels for each step.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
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
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.ui.dialogs.DiscountDialog;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class MarketActivityNikipool extends BaseActivity implements ToView, View.OnClickListener, MarketListenerNew  {

    private APIMethods api;
    /**
     * Starts at, and is only ever set to, the package-list error, so retry always fetches the
     * package list again.
     */
    private int errorState = MarketActivityNikipool.STATE_GET_SUBSCRIPTION_PACKAGES_ERROR;
    //widgets
    private LinearLayout llLoading, llError;
    private Button btnReload;
    private ImageView ivScroll, ivBack;
    private TextView tvDiscount;


    /**
     * Stays null until the first successful package response; a new list replaces it on each
     * success.
     */
    ArrayList<SubscriptionPlan> items = null;

    /**
     * Three states for each of three steps (fetch packages, prepare the market payment, verify
     * it), used only by manageState and errorState.
     */
    public static final int STATE_GET_SUBSCRIPTION_PACKAGES = 1, STATE_GET_SUBSCRIPTION_PACKAGES_SUCCESSFUL = 2,STATE_GET_SUBSCRIPTION_PACKAGES_ERROR = 3,
            STATE_PREPARE_PAY_BY_MARKET = 4, STATE_PREPARE_PAY_BY_MARKET_SUCCESSFUL = 5,STATE_PREPARE_PAY_BY_MARKET_ERROR = 6,
            STATE_MARKET_PAYMENT_VERIFICATION = 7,STATE_MARKET_PAYMENT_VERIFICATION_SUCCESSFUL = 8,STATE_MARKET_PAYMENT_VERIFICATION_ERROR = 9;

    /**
     * Handles the market connection; its serviceState decides what a card click does, and it
     * reports back through the MarketListenerNew methods in this class.
     */
    private Market market;
    /**
     * Set by a card click and read by every later payment step, which relies on it being non-null.
     */
    private SubscriptionPlan selectedPlan;
    /**
     * Comes from the request-4 reply and is passed to both verification calls, so those calls
     * carry whatever the last successful request 4 stored.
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
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        llError = (LinearLayout) findViewById(R.id.llError);
        btnReload = (Button) findViewById(R.id.btnReload);
        ivScroll = (ImageView) findViewById(R.id.ivasScroll);
        ivBack = (ImageView) findViewById(R.id.ivasBack);
        tvDiscount = (TextView) findViewById(R.id.tvasIHaveDiscount);
    }

    private void setWidgetListener() {
        btnReload.setOnClickListener(this);
        ivScroll.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvDiscount.setOnClickListener(this);
    }

    /**
     * The market setup runs before the first request so that serviceState can be ready by the time
     * the user taps a card; the discount frame stays invisible here.
     */
    private void setupActivity() {
        findViewById(R.id.frasDiscount).setVisibility( View.INVISIBLE);
        Typeface typeface = Typeface.createFromAsset( getAssets(), "fonts/iranb.ttf" );
        tvDiscount.setTypeface(typeface);
        market = new Market(this,this);
        market.setup();

        api = new APIMethods(this);

        manageState(STATE_GET_SUBSCRIPTION_PACKAGES);
        getNikipoolPackages();

        tellNikipoolIsUsedEverywhere();
    }

    private void getNikipoolPackages() {
        // Request code 1 sends its reply to the requestCode==1 branches of updateView.
        api.getSubscriptionPackagesWithInput(1,SharedPref.getAccessToken(this),Utils.getMarketId(),2);
    }
    /**
     * Prepare-payment errors only hide the loading panel and keep the cards usable, while a
     * package or verification error also shows the error panel; any other value changes nothing.
     */
    private void manageState(int state)
    {
        if (state == STATE_GET_SUBSCRIPTION_PACKAGES || state == STATE_PREPARE_PAY_BY_MARKET || state == STATE_MARKET_PAYMENT_VERIFICATION)
        {
            llLoading.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        }
        else if (state == STATE_GET_SUBSCRIPTION_PACKAGES_SUCCESSFUL)
        {
            llLoading.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.INVISIBLE);
        }
        else if (state == STATE_GET_SUBSCRIPTION_PACKAGES_ERROR)
        {
            llLoading.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.VISIBLE);
        }
        else if (state == STATE_PREPARE_PAY_BY_MARKET_SUCCESSFUL || state == STATE_MARKET_PAYMENT_VERIFICATION_SUCCESSFUL)
        {
            llLoading.setVisibility(View.INVISIBLE);
        }
        else if (state == STATE_PREPARE_PAY_BY_MARKET_ERROR)
        {
            llLoading.setVisibility(View.INVISIBLE);
        }
        else if (state == STATE_MARKET_PAYMENT_VERIFICATION_ERROR)
        {
            llLoading.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the card row and refills it from items, so it can run again, as after a discount,
     * without leaving duplicate cards.
     */
    private void addItems()
    {
        if (items==null || items.isEmpty())
            return;

        // With more than three plans, the row is wider than three cards and the scroll arrow is
        // shown.
        if (items.size()<=3)
            ivScroll.setVisibility(View.INVISIBLE);
        else ivScroll.setVisibility(View.VISIBLE);

        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.llasSubscriptions);
        parentLayout.removeAllViews();

        Pair dimens = Utils.getScreenDimens(this);
        int height = (int)dimens.second;
        // Each card takes the full second value as its height and that height divided by 2.1 as
        // its width, three cards to a screen; for example, a second value of 600 gives 285 px.
        int width = (int)(height/2.1);

        int remaining = (int) dimens.first - width*3;
        // If three cards are wider than the screen, remaining is negative and the margin is 0, for
        // example for a -1662 overflow.
        int remainingForEachSide = Math.max(remaining/3/2, 0);

        Typeface typeface = Typeface.createFromAsset( getAssets(), "fonts/iranb.ttf" );



        for (int i=0;i<items.size();i++)
        {
            final SubscriptionPlan plan = items.get(i);
            FrameLayout fl = null;

            // Card styles cycle silver, bronze, gold by index modulo 3, so plan 4 is silver again;
            // the same code picks the matching background below.
            int code=i%3;

            if (code==0)
                fl = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_silver_nikipool, null);
            else if (code==1)
                fl = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_bronze_nikipool, null);
            else if (code==2)
                fl = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_gold_nikipool, null);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width,height);
            llp.setMargins(remainingForEachSide,0,remainingForEachSide,0);
            // Only the card at index 1 gets no padding, not every middle card.
            if (i!=1)
            {
                int paddingV = Utils.dpToPixInt(this,10);
                int paddingH = Utils.dpToPixInt(this,4);
                fl.setPadding(paddingH,paddingV,paddingH,paddingV);
            }
            fl.setLayoutParams(llp);

            View viewBackground = fl.findViewById(R.id.viewisBackground);
            TextView tvTitle = fl.findViewById(R.id.tvisPrice);
            TextView tvSubtitle = fl.findViewById(R.id.tvisNikiPool);

            tvTitle.setTypeface(typeface);
            // A dash in the title becomes a line break, so a two-part title fills two lines.
            tvTitle.setText(Persian.persianalize(plan.getTitle().replace("-","\n")));
            tvSubtitle.setText(Persian.persianalize(plan.getNikipooCount())+" "+getString(R.string.Nikipool));

            if (code==0)
                viewBackground.setBackgroundResource(R.drawable.item_subscription_silver_nikipool);
            else if (code==1)
                viewBackground.setBackgroundResource(R.drawable.item_subscription_bronze_nikipool);
            else if (code==2)
                viewBackground.setBackgroundResource(R.drawable.item_subscription_gold_nikipool);

            fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own final plan, so the click pays for that card's
                    // plan.
                    selectedPlan = plan;
                    payThroughMarket();
                }
            });

            parentLayout.addView(fl);
        }

        // The scroll waits 50 ms so that the cards just added can be laid out before fullScroll
        // measures the row.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        },50);
    }

    private void payThroughMarket() {
        // A state of 1 starts the payment, -1 shows the wait message and 0 shows the
        // service-not-available message; any other value does nothing.
        if (market.serviceState==1)
        {
            manageState(STATE_PREPARE_PAY_BY_MARKET);
            api.payByMarket(4,SharedPref.getAccessToken(this),selectedPlan.getPrice(),selectedPlan.getId());
        }
        else if (market.serviceState==-1)
            CustomSnackBar.showMsg(this,getString(R.string.wait),-1);
        else if (market.serviceState==0)
            CustomSnackBar.showMsg(this,getString(R.string.serviceNotAvailable),0);
    }

    private void launchPayment() {
        // Passing true makes the consumption result come back through onSKUConsumptionResult,
        // which then starts the purchase flow.
        market.consumeIfNeeded(selectedPlan.getSku(),true);
    }



    /**
     * OK closes the activity; the other two callbacks do nothing.
     */
    private void showSuccessDialog() {
        new CustomGeneralDialog(this, new DialogActionListener2() {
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
        },false).setTitle(getString(R.string.dearUser)).setMessage(getString(R.string.aNumberOf)+
                Persian.persianalize(selectedPlan.getNikipooCount())+getString(R.string.nikipoolAssignedToYou)).setOk(getString(R.string.ok)).show();

    }

    private void tellNikipoolIsUsedEverywhere() {
        new CustomGeneralDialog(this, null,true).setTitle(getString(R.string.dearUser)).setMessage(getString(R.string.youCanUseNikipooInOtherApps)).setOk(getString(R.string.ok)).show();
    }


    /**
     * Gives every loaded plan the SKU "100" and does nothing when no list is loaded yet.
     */
    private void addTestSKU()
    {
        if (items==null)return;

        for (SubscriptionPlan p:items)
        {
            p.setSku("100");
        }
    }

    @Override
    public void updateView(int requestCode, int OperationStatus, Object... object) {
        if (requestCode==1 && OperationStatus==1)
        {
            FirebaseAnalytics.getInstance(this).logEvent("view_item_list",null);
            // object[0] must be a NikiPooResponse whose payload is a collection of plans; it is
            // copied into a new list.
            NikiPooResponse response = (NikiPooResponse) object[0];
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES_SUCCESSFUL);
            items = new ArrayList<>((Collection<SubscriptionPlan>) response.getResponse());
            addItems();

        }
        else if (requestCode==1 && OperationStatus==0)
        {
            errorState = STATE_GET_SUBSCRIPTION_PACKAGES_ERROR;
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES_ERROR);
        }

        else if (requestCode==4 && OperationStatus==1)
        {

            NikiPooResponse response = (NikiPooResponse) object[0];
            PaymentCodeResponse response1 = (PaymentCodeResponse) response.getResponse();
            // Must be stored before launchPayment, because the verification calls later send this
            // id.
            marketPaymentId = response1.getPaymentId();

            launchPayment();
        }
        else if (requestCode==4 && OperationStatus==0)
        {
            manageState(STATE_PREPARE_PAY_BY_MARKET_ERROR);
            CustomSnackBar.showMsg(this,getString(R.string.errorOccurred),-1);
        }

        else if (requestCode==7 && OperationStatus==1)
        {
            manageState(STATE_MARKET_PAYMENT_VERIFICATION_SUCCESSFUL);
            showSuccessDialog();

            // Consumes the SKU again after the server accepts the purchase, this time with false
            // in place of the true used in launchPayment.
            market.consumeIfNeeded(selectedPlan.getSku(),false);
        }
        else if (requestCode==7 && OperationStatus==0)
        {
            // Shows the error panel, but Reload only fetches packages again because of errorState.
            manageState(STATE_MARKET_PAYMENT_VERIFICATION_ERROR);
        }

    }

    private void smoothScroll(int direction) {
        HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hscasItems);
        hsv.fullScroll(direction);
    }

    private void showDiscountDialog() {
        new DiscountDialog(this, new DiscountDialog.ActionListener() {
            @Override
            public void onConfirm(Discount discount) {
                // Puts the same discount on every plan, then rebuilds the cards so that their
                // texts are set again.
                for (SubscriptionPlan p:items)
                {
                    p.setDiscount(discount);
                }
                addItems();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        if (v==btnReload)
        {
            retry();
        }
        else if (v==ivScroll)
        {
            // The arrow scrolls to the left end, the opposite of the right scroll that follows
            // each rebuild.
            smoothScroll(HorizontalScrollView.FOCUS_LEFT);
        }
        else if (v==ivBack)
        {
            finish();
        }
        else if (v==tvDiscount)
        {
            showDiscountDialog();
        }
    }

    private void retry() {
        if (errorState==STATE_GET_SUBSCRIPTION_PACKAGES_ERROR)
        {
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES);
            getNikipoolPackages();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {

        // Passes every activity result to the market, which turns the purchase screen's result
        // into onMarketPurchaseResult.
        market.onActivityResult(requestCode,responseCode,data);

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
    public void onMarketAppNotFound()
    {
        // Uses the prepare-payment error state, so the cards stay usable and the user can tap
        // again.
        manageState(STATE_PREPARE_PAY_BY_MARKET_ERROR);
        CustomSnackBar.showMsg(this,getString(R.string.noAppFoundToPurchaseFrom)
                +Utils.getMarketName()+getString(R.string.wannotfound),0);
    }

    @Override
    public void onSKUConsumptionResult(boolean successful)
    {
        // Only a successful consumption opens the purchase flow; a failure ends the attempt with a
        // dialog that names the market.
        if (successful)
        {
            market.launchPurchaseFlow(selectedPlan.getSku());
        }
        else
        {
            manageState(STATE_PREPARE_PAY_BY_MARKET_ERROR);
            new CustomGeneralDialog(MarketActivityNikipool.this, null,true).setMessage(getString(R.string.ProblemInPurchaseIf)+
                    Utils.getMarketName()+getString(R.string.enterYourAccount)).setOk(getString(R.string.ok))
                    .setCancel("").show();
        }
    }

    @Override
    public void onMarketPurchaseResult(boolean successful, Intent data) {

        if (successful)
        {
            String orderId;
            String purchaseToken;

            try
            {
                // A missing response code reads as 0. A null data intent, missing purchase data or
                // a missing orderId or purchaseToken key throws and lands in the catch below.
                int responseCode = data.getIntExtra("RESPONSE_CODE",0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                JSONObject jo = new JSONObject(purchaseData);
                orderId = jo.getString("orderId");
                purchaseToken = jo.getString("purchaseToken");

                // Sends the market's order id, purchase token and response code with the server's
                // payment id; the reply comes to the requestCode==7 branches.
                api.verifyMarketPayment(7,SharedPref.getAccessToken(this),
                        true,marketPaymentId,orderId,purchaseToken,responseCode,true);
            }catch (Exception e)
            {
                manageState(STATE_PREPARE_PAY_BY_MARKET_ERROR);
                CustomSnackBar.showMsg(this,getString(R.string.errorOccurred),-1);
                e.printStackTrace();
            }
        }
        else
        {
            manageState(STATE_PREPARE_PAY_BY_MARKET_ERROR);
            CustomSnackBar.showMsg(this,getString(R.string.NoPurchaseDone),-1);

            // A failed or cancelled purchase is still sent to the server with a false flag, null
            // order data and the code -888, and the reply uses the same request-7 branches.
            api.verifyMarketPayment(7,SharedPref.getAccessToken(this),
                    false,marketPaymentId,null,null,-888,false);
        }
    }
}
