/*
 * Loads subscription plans from the API and shows them as cards in a horizontal scroll. Tapping a
 * card asks for a payment code and opens its redirect URL with an external ACTION_VIEW intent.
 * Each later resume fetches the user's info and compares the nikipool count with the saved user,
 * so a rise is saved and reported in a dialog. Every API reply returns through updateView, keyed
 * by the STATE constant passed as the request code and a result code of 1 or 0. manageState
 * switches the loading and error panels, and errorState tells the reload button which request to
 * repeat.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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
import java.util.Collection;

public class BankActivityNikipool extends BaseActivity implements ToView, View.OnClickListener
{
    private LinearLayout llLoading, llError;
    private Button btnReload;
    private ImageView ivScroll, ivBack;

    private TextView tvDiscount;

    /**
     * Set only when a request fails, to the matching error constant; retry reads it to decide what
     * to repeat. It stays 0 until the first failure, and with 0 retry does nothing.
     */
    private int errorState;

    private APIMethods api;
    /**
     * Becomes true after the payment URL has been handed to another app. From then on, every
     * onResume asks the server for the user's subscription info.
     */
    private boolean purchaseLaunched = false;
    
    /**
     * These constants serve both as request codes passed to APIMethods, which come back to
     * updateView, and as UI states for manageState.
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

    boolean calledExternally;
    
    /**
     * Stays null until the package list loads successfully. After that it is replaced by a fresh
     * copy of the server list.
     */
    ArrayList<SubscriptionPlan> items = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        setWidgetReferences();
        setWidgetListener();

        setupActivity();
    }


    private void setWidgetReferences()
    {
        llLoading = findViewById(R.id.llLoading);
        llError = findViewById(R.id.llError);
        btnReload = findViewById(R.id.btnReload);
        ivScroll = findViewById(R.id.ivasScroll);
        ivBack = findViewById(R.id.ivasBack);
        tvDiscount = findViewById(R.id.tvasIHaveDiscount);
    }


    private void setWidgetListener()
    {
        btnReload.setOnClickListener(this);
        ivScroll.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvDiscount.setOnClickListener(this);
    }


    private void setupActivity()
    {
        // INVISIBLE, not GONE, so the discount frame still takes its place in the layout.
        findViewById(R.id.frasDiscount).setVisibility(View.INVISIBLE);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/iranb.ttf");
        tvDiscount.setTypeface(typeFace);

        api = new APIMethods(this);
        // The extra defaults to true, so an intent without it is treated as an external launch.
        calledExternally = getIntent().getBooleanExtra("called_externally", true);

        // Both branches start the same package load. An external launch also checks the user's
        // subscription info at once, so nikipools credited before this screen opened are reported.
        if (calledExternally)
        {
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES);
            getNikipoolPackages();
            checkSubscriptionResult();
        }
        else
        {
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES);
            getNikipoolPackages();
        }
    }


    private void getNikipoolPackages()
    {
        // The reply comes back to updateView with requestCode STATE_GET_SUBSCRIPTION_PACKAGES.
        api.getSubscriptionPackagesWithInput(STATE_GET_SUBSCRIPTION_PACKAGES,
                                             SharedPref.getAccessToken(this),
                                             Utils.getMarketId(),
                                             2);
    }


    /**
     * Request states show the spinner, and success states hide both panels. Package and user-info
     * errors show the retry panel. A payment-code failure only hides the spinner and leaves the
     * error panel as it was, since updateView reports it with a snackbar. Any value not listed
     * changes nothing.
     */
    private void manageState(int state)
    {
        switch (state)
        {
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

            case STATE_GET_PAYMENT_CODE_ERROR:
                llLoading.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Rebuilds every card from items. It is called again after a discount is applied, so
     * removeAllViews is needed to avoid duplicate cards.
     */
    private void addItems()
    {
        if (items == null || items.isEmpty())
            return;

        // The scroll arrow appears only when more than three plans are loaded.
        if (items.size() <= 3)
            ivScroll.setVisibility(View.INVISIBLE);
        else
            ivScroll.setVisibility(View.VISIBLE);

        LinearLayout llItems = findViewById(R.id.llasSubscriptions);
        llItems.removeAllViews();

        Pair<Integer, Integer> screenDimens = Utils.getScreenDimens(BankActivityNikipool.this);

        // Each card is square, with its side taken from the second screen dimension. For a pair
        // (1080, 1920), the side is (int)(1920 / 2.1) = 914. The margin is ((1080 − 3·914) / 3) /
        // 2 = (−1662 / 3) / 2 = −277. Math.abs then turns that into 277 on each side.
        int boxHeight = (int) (screenDimens.second / 2.1);
        int boxWidth = boxHeight / 1;
        int itemMargin = ((screenDimens.first - (3 * boxWidth)) / 3) / 2;
        itemMargin = Math.abs(itemMargin);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/iranb.ttf");
        for (int i = 0; i < items.size(); i++)
        {
            final SubscriptionPlan plan = items.get(i);

            FrameLayout flSubscription = null;
            // The card style repeats every three plans: index 0 is silver, 1 is bronze and 2 is
            // gold. Index 4 is bronze again.
            switch (i % 3)
            {
                case 0:
                    flSubscription = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_silver_nikipool, null);
                    break;

                case 1:
                    flSubscription = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_bronze_nikipool, null);
                    break;

                case 2:
                    flSubscription = (FrameLayout) getLayoutInflater().inflate(R.layout.item_subscription_gold_nikipool, null);
                    break;
            }

            LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(boxWidth, screenDimens.second);
            llLayoutParams.setMargins(itemMargin, 0, itemMargin, 0);

            // Every card except the one at index 1 gets 4dp side padding and 10dp top and bottom
            // padding. The second card keeps its layout's own padding.
            if (i != 1)
            {
                int padding = Utils.dpToPixInt(this, 10);
                int remaining = Utils.dpToPixInt(this, 4);
                flSubscription.setPadding(remaining, padding, remaining, padding);
            }

            flSubscription.setLayoutParams(llLayoutParams);

            View viewBackground = flSubscription.findViewById(R.id.viewisBackground);
            TextView tvPrice = flSubscription.findViewById(R.id.tvisPrice);
            TextView tvPooCount = flSubscription.findViewById(R.id.tvisNikiPool);

            tvPrice.setTypeface(typeFace);

            // Dashes in the title become line breaks, and digits are passed through
            // Persian.persianalize before display.
            tvPrice.setText(Persian.persianalize(plan.getTitle().replace("-", "\n")));
            tvPooCount.setText(Persian.persianalize(plan.getNikipooCount()) + " " + "نیکی پول");

            switch (i % 3) {
                case 0:
                    viewBackground.setBackgroundResource(R.drawable.item_subscription_silver_nikipool);
                    break;

                case 1:
                    viewBackground.setBackgroundResource(R.drawable.item_subscription_bronze_nikipool);
                    break;

                case 2:
                    viewBackground.setBackgroundResource(R.drawable.item_subscription_gold_nikipool);
                    break;
            }

            // Each listener keeps its own final plan, so a tap starts payment for the plan shown
            // on that card, including any discount set on it.
            flSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tryBankPaymentMethod(plan);
                }
            });

            llItems.addView(flSubscription);
        }


        // Delayed so the new cards are added and laid out before the scroll view jumps to its
        // right end.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScroll(View.FOCUS_RIGHT);
            }
        }, 50);
    }


    private void tryBankPaymentMethod(SubscriptionPlan plan)
    {
        // log the selected plan to Firebase Analytics
        Bundle params = new Bundle();
        // The plan's price, not its id, is logged as the analytics item id.
        params.putLong(FirebaseAnalytics.Param.ITEM_ID, plan.getPrice());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        getPurchaseLink(plan);
    }


    private void getPurchaseLink(SubscriptionPlan plan)
    {
        String accessToken = SharedPref.getAccessToken(BankActivityNikipool.this);
        long price = plan.getPrice();
        int id = plan.getId();

        // Stays null when no discount has been applied to this plan. It is sent with the request
        // either way.
        String discount = null;
        if (plan.getDiscount() != null)
        {
            discount = plan.getDiscount().getDiscountCode();
        }

        manageState(STATE_GET_PAYMENT_CODE);
        // The reply reaches updateView under STATE_GET_PAYMENT_CODE, and on success its redirect
        // URL is opened.
        api.getPaymentCode(STATE_GET_PAYMENT_CODE, accessToken, price, id, discount);
    }

    /**
     * Reacts only to a higher nikipool count than the saved user has. A null, equal or lower count
     * leaves the stored user unchanged and shows no dialog.
     */
    private void manageNewUser(User newUser)
    {
        User prevUser = User.getUser(this);
        if (newUser != null && newUser.getNikipool() != prevUser.getNikipool() )
        {
            if (newUser.getNikipool() > prevUser.getNikipool())
            {
                User.saveUser(this, newUser);

                CustomGeneralDialog customDialog = new CustomGeneralDialog(BankActivityNikipool.this,
                                                                           new DialogActionListener2()
												{
                                                    @Override
                                                    public void onYes() {
                                                        // Confirming the dialog closes the activity.
                                                        finish();
                                                    }


													@Override
													public void onNo()
													{
                                                        // nothing to do here.
													}


													@Override
													public void onDismiss()
													{
                                                        // nothing to do here.
													}

												}, false);

                // Only the gain is shown: if the saved count is 10 and the new count is 25, the
                // dialog reports 15.
                int newNikiPools = newUser.getNikipool() - prevUser.getNikipool();

                customDialog.setMessage("تعداد " + Persian.persianalize(newNikiPools) + " نیکی پول به حساب شما اضافه گردید.")
                            .setOk("باشه")
                            .show();
            }
        }
    }


    /**
     * response[0] is always read as a NikiPooResponse. What its getResponse() holds depends on the
     * request: a collection of plans, a PaymentCodeResponse, or a User.
     */
    @Override
    public void updateView(int requestCode, int resultCode, Object... response)
    {
        if (requestCode == STATE_GET_SUBSCRIPTION_PACKAGES && resultCode == 1)
        {
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, null);

            NikiPooResponse nikiPooResponse = (NikiPooResponse) response[0];

            manageState(STATE_GET_SUBSCRIPTION_PACKAGES_SUCCESSFUL);
            items = new ArrayList<>((Collection<SubscriptionPlan>) nikiPooResponse.getResponse());
            addItems();
        }
        else if (requestCode == STATE_GET_SUBSCRIPTION_PACKAGES && resultCode == 0)
        {
            // Recorded so the reload button repeats the package load.
            errorState = STATE_GET_SUBSCRIPTION_PACKAGES_ERROR;
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES_ERROR);
        }
        else if (requestCode == STATE_GET_PAYMENT_CODE && resultCode == 1)
        {
            manageState(STATE_GET_PAYMENT_CODE_SUCCESSFUL);
            NikiPooResponse nikiPooResponse = (NikiPooResponse) response[0];
            PaymentCodeResponse responseObj = (PaymentCodeResponse) nikiPooResponse.getResponse();

            String redirectUrl = responseObj.getRedirectUrl();
            launchPurchaseFlow(redirectUrl);

        }
        else if (requestCode == STATE_GET_PAYMENT_CODE && resultCode == 0)
        {
            errorState = STATE_GET_PAYMENT_CODE_ERROR;
            manageState(STATE_GET_PAYMENT_CODE_ERROR);
            // A payment-code failure is reported with a snackbar instead of the retry panel.
            CustomSnackBar.showMsg(this, com.ixbeza.nikipoo.utils.Error.getText(this, null), 0);
        }
        else if (requestCode == STATE_GET_SUBSCRIBED_USER_INFO && resultCode == 1)
        {
            // Using the payment-code success state still hides both panels, the same as any
            // success state.
            manageState(STATE_GET_PAYMENT_CODE_SUCCESSFUL);
            NikiPooResponse nikiPooResponse = (NikiPooResponse) response[0];
            User newUser = (User) nikiPooResponse.getResponse();
            manageNewUser(newUser);
        }
        else if (requestCode == STATE_GET_SUBSCRIBED_USER_INFO && resultCode == 0)
        {
            errorState = STATE_GET_SUBSCRIBED_USER_INFO_ERROR;
            manageState(STATE_GET_SUBSCRIBED_USER_INFO_ERROR);
        }
    }


    /**
     * fullScroll jumps to the end of the scroll view in the given direction: FOCUS_RIGHT after the
     * cards are built, FOCUS_LEFT from the arrow button.
     */
    private void smoothScroll(int direction)
    {
        HorizontalScrollView hscView = findViewById(R.id.hscasItems);
        hscView.fullScroll(direction);
    }

    /**
     * purchaseLaunched is set only if startActivity returns normally. If no app can open the URL,
     * the exception is logged, the error is shown and no poll follows on resume.
     */
    private void launchPurchaseFlow(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            purchaseLaunched = true;
        } catch (Exception e)
        {
            e.printStackTrace();
            CustomSnackBar.showMsg(this, com.ixbeza.nikipoo.utils.Error.getText(this, null), 0);
        }
    }

    /**
     * Reached in three ways: an external launch, every resume after a payment URL was opened, and
     * a retry after a user-info error. The reply is handled in updateView and then manageNewUser.
     */
    public void checkSubscriptionResult()
    {
        api.getUserSubscribedUserInfo(STATE_GET_SUBSCRIBED_USER_INFO,
                                      SharedPref.getAccessToken(this),
                                      30201);
    }


    /**
     * The confirmed discount is written into every loaded plan, and the cards are rebuilt. From
     * then on, getPurchaseLink sends the discount code with whichever plan is tapped.
     */
    private void showDiscountDialog()
    {
        DiscountDialog discountDialog = new DiscountDialog(this, new DiscountDialog.ActionListener()
        {
            @Override
            public void onConfirm(Discount discount)
            {
                for (SubscriptionPlan plan: items)
                {
                    plan.setDiscount(discount);
                }
                addItems();
            }
        });

        discountDialog.show();
    }


    @Override
    public void onClick(View view)
    {
        // Clicks are matched by view identity against the four views registered in
        // setWidgetListener.
        if (view == btnReload)
        {
            retry();
        }
        else if (view == ivScroll)
        {
            smoothScroll(View.FOCUS_LEFT);
        }
        else if (view == ivBack)
        {
            finish();
        }
        else if (view == tvDiscount)
        {
            showDiscountDialog();
        }
    }

    /**
     * Repeats the request recorded in errorState and shows the spinner for it.
     */
    private void retry()
    {
        if (errorState == STATE_GET_SUBSCRIPTION_PACKAGES_ERROR)
        {
            manageState(STATE_GET_SUBSCRIPTION_PACKAGES);
            getNikipoolPackages();
        }
        else if (errorState == STATE_GET_PAYMENT_CODE_ERROR)
        {
            // not implemented.
        }
        else if (errorState == STATE_GET_SUBSCRIBED_USER_INFO_ERROR)
        {
            manageState(STATE_GET_SUBSCRIBED_USER_INFO);
            checkSubscriptionResult();
        }
    }


    @Override
    public void onBackPressed() {

        // when opened from outside, go back to MainActivity instead of the previous task

        boolean callCalledExternally = getIntent().getBooleanExtra("called_externally", true);
        // This reads the same extra as setupActivity, defaulting to true when it is missing.
        if (callCalledExternally)
        {
            finish();
            // The activity finishes first, and then MainActivity is started, so back from here
            // lands in the app's main screen.
            startActivity(new Intent(BankActivityNikipool.this, MainActivity.class));
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The flag is not cleared here, so every resume after a payment launch queries the user
        // info again. Any increase found is saved, so the dialog only appears when the count has
        // risen since the last save.
        if (purchaseLaunched)
        {
            manageState(STATE_GET_SUBSCRIBED_USER_INFO);
            checkSubscriptionResult();
        }
    }
}
