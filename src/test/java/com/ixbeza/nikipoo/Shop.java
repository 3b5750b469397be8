package com.ixbeza.nikipoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.ixbeza.nikipoo.model.BasicUser;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.stubs.StoreBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's side of the purchases: a signed-in user, the store app with its billing service,
 * the store's answers to a purchase, and what the screens show.
 */
public final class Shop {

    private static final String BAZAAR = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
    public static final String CHARKHONEH = "net.jhoobin.jhub.InAppBillingService.BIND";

    private Shop() {
    }

    /** Registers a user with the server stand-in and keeps its token and profile as the app does. */
    public static User signIn() {
        BasicUser user = (BasicUser) Host.call(api -> api.registerAnonymous(0, "android-id", "ca")).getResponse();
        SharedPref.setAccessToken(RuntimeEnvironment.getApplication(), user.getToken());
        return refreshUser();
    }

    /** The user as the server has it now, saved as the app saves it. */
    public static User refreshUser() {
        Context context = RuntimeEnvironment.getApplication();
        User user = (User) Host.call(api -> api.getUserSubscribedUserInfo(0, SharedPref.getAccessToken(context), 30201)).getResponse();
        User.saveUser(context, user);
        return user;
    }

    /** Installs the store app (Cafe Bazaar) and binds its billing action to the given service. */
    public static void installBazaar(IInAppBillingService service) {
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bazaar);
        bind(new Intent(BAZAAR).setPackage(bazaar.packageName), service);
    }

    public static void bind(Intent intent, IInAppBillingService service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(intent.getPackage(), "BillingService"), service.asBinder());
    }

    /** The store stand-in's billing service (unpaid). */
    public static IInAppBillingService unpaidStore() {
        return IInAppBillingService.Stub.asInterface(Robolectric.setupService(StoreBillingService.class).onBind(null));
    }

    public interface Result {
        void deliver(int requestCode, int resultCode, Intent data);
    }

    /** Runs the store's purchase screen the app started and hands its answer back to the app. */
    public static Intent storeAnswers(Activity activity) {
        return storeAnswers(activity, shadowOf(activity)::callOnActivityResult);
    }

    public static Intent storeAnswers(Activity activity, Result to) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        request.send();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(StoreBillingService.BuyActivity.class, buy).create().get();
        to.deliver(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return buy;
    }

    /** The answer of a store that was paid for sku. */
    public static void storeAnswersPaid(Activity activity, String sku) {
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
                "{\"orderId\":\"order-1\",\"purchaseToken\":\"token-1\",\"productId\":\"" + sku + "\"}");
        shadowOf(activity).callOnActivityResult(1002, Activity.RESULT_OK, data);
    }

    /** A store that has been paid for the given SKU: it reports it owned. Test code only. */
    public static class PaidStore extends IInAppBillingService.Stub {
        private final String owned;

        public PaidStore(String owned) {
            this.owned = owned;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(List.of(owned)));
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return new Bundle();
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return 0;
        }
    }

    /** Every text the activity and its latest dialog show, snackbars included. */
    public static String shown(Activity activity) {
        StringBuilder all = new StringBuilder();
        texts(activity.getWindow().getDecorView(), all);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void texts(View view, StringBuilder all) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), all);
        }
    }
}
