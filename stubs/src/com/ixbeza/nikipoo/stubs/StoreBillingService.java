// Stand-in for the store's billing service (Cafe Bazaar, Charkhoneh), always unpaid: nothing is
// owned, and a purchase flow ends as cancelled by the user (RESPONSE_CODE 1) in BuyActivity.
package com.ixbeza.nikipoo.stubs;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * onBind hands out one binder. Its getPurchases reports success with empty owned lists,
 * getBuyIntent wraps BuyActivity in an immutable PendingIntent, and consumePurchase always answers
 * item-not-owned.
 */
public class StoreBillingService extends Service {
    static final int RESPONSE_OK = 0, RESPONSE_USER_CANCELED = 1, RESPONSE_ITEM_NOT_OWNED = 8;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", RESPONSE_OK);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Intent buy = new Intent(StoreBillingService.this, BuyActivity.class).putExtra("sku", sku);
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESPONSE_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(StoreBillingService.this, 0, buy,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESPONSE_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The store's purchase screen: it closes at once, the purchase cancelled. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESPONSE_USER_CANCELED));
            finish();
        }
    }
}
