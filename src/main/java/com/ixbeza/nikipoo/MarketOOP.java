/*
 * Runs the same billing flow as Market, but reports through the nested MarketListener with typed
 * results. Owned SKUs are handed over as a list, and each consumption result carries its SKU. A
 * purchase arrives as a PurchaseData built from the returned JSON. setup binds the service, and
 * onSuccessfullyConnected signals that mService is ready; billing calls made earlier hit a null
 * mService and end in their catch blocks. Consumption messages go through consumptionHandler with
 * the SKU in obj and the outcome in arg1.
 */
package com.ixbeza.nikipoo;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.ixbeza.nikipoo.model.PurchaseData;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MarketOOP {
    private AppCompatActivity activity;
    private IInAppBillingService mService;
    private MarketListener listener;
    /**
     * Sent as the developer payload with every buy-intent request.
     */
    private final String payload = "lNvF8wcQ8WWT9Pn9Uwx3oNH2goFZQQFmNI4MPhXQRHtVNm5RcS";
    public static final int REQUEST_MARKET_PURCHASE = 1002;
    /**
     * Built in the instance initializer, which runs after the field initializers and before the
     * constructor body.
     */
    Handler consumptionHandler;

    public static final int SERVICE_UNAVAILABLE = 0;
    public static final int SERVICE_CONNECTED = 1;
    public static final int SERVICE_CONNECTING = -1;
    /**
     * Goes from SERVICE_CONNECTING to SERVICE_UNAVAILABLE in setup when the store package is
     * absent, or to SERVICE_CONNECTED once the binding completes.
     */
    public int serviceState = SERVICE_CONNECTING;

    public MarketOOP(AppCompatActivity activity, MarketListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setup() {
        if (activity == null) {
            return;
        }

        if (Utils.isPackageInstalled(activity, "com.farsitel.bazaar")) {
            Intent serviceIntent =
                    new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
            serviceIntent.setPackage("com.farsitel.bazaar");
            // bindService only starts the connection, so callers wait for onSuccessfullyConnected
            // before making billing calls.
            activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } else {
            // If no Cafe Bazaar is installed
            serviceState = SERVICE_UNAVAILABLE;
            listener.onMarketAppNotFound();
        }
    }

    /**
     * Answers through onOwnedItems on every path. It passes the SKU list on response code 0, and
     * null for another code or an exception.
     */
    public void getOwnedItems() {
        try {
            Bundle ownedItems = mService.getPurchases(3, "com.ixbeza.nikipoo", "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                listener.onOwnedItems(ownedSkus);


            } else {
                listener.onOwnedItems(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onOwnedItems(null);
        }
    }

    public void consumeIfNeeded(String skuToConsume, boolean userRequested) {
        try {
            Bundle ownedItems = mService.getPurchases(3, "com.ixbeza.nikipoo", "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                // Entry i of INAPP_PURCHASE_ITEM_LIST pairs with entry i of
                // INAPP_PURCHASE_DATA_LIST, and only the first SKU that matches is consumed.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    JSONObject jo = new JSONObject(purchaseData);
                    String token = jo.getString("purchaseToken");
                    String sku = ownedSkus.get(i);
                    if (sku.equals(skuToConsume)) {
                        // The SKU travels with the token so that the delayed result can name it.
                        consumePurchase(skuToConsume, token, userRequested);
                        return;
                    }
                }
                // nothing to consume for this sku
                if (userRequested) {
                    // Owning nothing under this SKU is reported as success, for example when both
                    // lists are empty.
                    listener.onSKUConsumptionResult(true, skuToConsume);
                }
                return;
            }
            // if we were not successful, we should notify the listener.
        } catch (Exception e) {
            // Parse errors, a missing purchaseToken or a null mService land here, and the failure
            // is reported below only if userRequested is true.
            e.printStackTrace();
        }
        if (userRequested) {
            listener.onSKUConsumptionResult(false, skuToConsume);
        }
    }

    public void consumePurchase(String sku, String token, boolean userRequested) {
        // One Message carries the SKU in obj for both outcomes. arg1 is set to 1 or 0 just before
        // the message is sent 1000 ms later; nothing is sent when userRequested is false.
        Message message = new Message();
        message.obj = sku;
        try {
            int response = mService.consumePurchase(3, "com.ixbeza.nikipoo", token);
            if (response == 0) {
                if (userRequested) {
                    message.arg1 = 1;
                    consumptionHandler.sendMessageDelayed(message, 1000);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userRequested) {
            message.arg1 = 0;
            consumptionHandler.sendMessageDelayed(message, 1000);
        }
    }


    /**
     * The outcome returns through onActivityResult, which the host activity must forward. A throw
     * here, such as from a null mService or a missing BUY_INTENT, reports failure at once.
     */
    public void launchPurchaseFlow(String sku) {
        try {
            Bundle buyIntentBundle =
                    mService.getBuyIntent(3, "com.ixbeza.nikipoo", sku, "inapp", payload);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    REQUEST_MARKET_PURCHASE, new Intent(),
                    Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));
        } catch (Exception e) {
            listener.onMarketPurchaseResult(false, null);
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MARKET_PURCHASE) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                try {
                    // A missing RESPONSE_CODE extra defaults to 0 and so counts as success.
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    if (responseCode == 0) {
                        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                        JSONObject jo = new JSONObject(purchaseData);
                        // getString throws JSONException when orderId, purchaseToken or productId
                        // is missing, which turns the whole result into a failure.
                        String orderId = jo.getString("orderId");
                        String purchaseToken = jo.getString("purchaseToken");
                        final String skuPurchased = jo.getString("productId");
                        PurchaseData purchaseData1 = new PurchaseData();
                        purchaseData1.setSku(skuPurchased);
                        purchaseData1.setOrderId(orderId);
                        purchaseData1.setPurchaseToken(purchaseToken);
                        listener.onMarketPurchaseResult(true, purchaseData1);
                    } else {
                        listener.onMarketPurchaseResult(false, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onMarketPurchaseResult(false, null);
                }

            } else {
                listener.onMarketPurchaseResult(false, null);
            }
        }
    }

    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            serviceState = SERVICE_CONNECTED;
            // mService is non-null from this point, so the listener can start querying or buying.
            listener.onSuccessfullyConnected();
        }
    };

    /**
     * The field is never null, and unbinding a connection that was never bound throws
     * IllegalArgumentException, which is caught here.
     */
    public void onDestroy() {
        try {
            if (mServiceConn != null) {
                activity.unbindService(mServiceConn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    {
        // The Handler binds to the constructing thread's Looper, and each consumption result is
        // delivered one second after consumePurchase posts it.
        consumptionHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    listener.onSKUConsumptionResult(true, (String) msg.obj);
                } else {
                    listener.onSKUConsumptionResult(false, (String) msg.obj);
                }
                return false;
            }
        });
    }


    /**
     * Each failed purchase passes null for PurchaseData, and onOwnedItems receives null whenever
     * the query fails.
     */
    public interface MarketListener {

        void onMarketPurchaseResult(boolean success, PurchaseData purchaseData);

        void onSKUConsumptionResult(boolean success, String sku);

        void onMarketAppNotFound();

        void onSuccessfullyConnected();

        void onOwnedItems(ArrayList<String> ownedSKUs);

    }
}
