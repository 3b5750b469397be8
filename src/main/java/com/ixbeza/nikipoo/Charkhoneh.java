/*
 * Buys and consumes in-app products through an IInAppBillingService bound by intent action, using
 * API version 3 and the app's package name, and reports results to a MarketListenerNew. setup must
 * run first: it either marks the service unavailable and tells the listener, or binds the first
 * matching service, and serviceState becomes SERVICE_CONNECTED once the binder arrives.
 * launchPurchaseFlow opens the store's buy screen, and the host activity must pass its
 * onActivityResult here. consumeIfNeeded and consumePurchase remove an owned item and report
 * through a Handler one second later. onDestroy unbinds.
 */
package com.ixbeza.nikipoo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.ixbeza.nikipoo.interfaces.MarketListenerNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class  Charkhoneh {

    private AppCompatActivity activity;
    private MarketListenerNew listener;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Matched in onActivityResult, so the host must not use 1002 for any other result.
     */
    public static final int REQUEST_CHARKHONEH_PURCHASE = 1002;
    /**
     * Sent as the developer payload with every buy intent.
     */
    private final String payload = "8WZxsnRKWZYnBig7BZh1BuRn0I4wqeXhN4dhiyerDd7C297HbW";
    /**
     * Built with new Handler(Callback), so it uses the Looper of the thread that runs the
     * constructor, and consumption results arrive on that thread.
     */
    Handler consumptionHandler;
    /**
     * Only setup (UNAVAILABLE) and onServiceConnected (CONNECTED) change it; callers can poll it
     * to learn whether purchases can start.
     */
    public int serviceState = SERVICE_CONNECTING;
    public static final int SERVICE_UNAVAILABLE = 0;
    public static final int SERVICE_CONNECTED = 1;
    public static final int SERVICE_CONNECTING = -1;

    public Charkhoneh(AppCompatActivity activity, MarketListenerNew listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                serviceState = SERVICE_CONNECTED;
            }
        };

        consumptionHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message code 1 means the consume call returned 0; any other code reports
                // failure.
                if(msg.what == 1)
                    Charkhoneh.this.listener.onSKUConsumptionResult(true);
                else
                    Charkhoneh.this.listener.onSKUConsumptionResult(false);
                return false;
            }
        });
        this.activity = activity;
        this.listener = listener;
    }

    public void setup(){
        // Without an activity nothing happens: no listener call, and serviceState stays
        // SERVICE_CONNECTING.
        if(activity == null) return;
        Intent serviceIntent = new Intent("net.jhoobin.jhub.InAppBillingService.BIND");
        serviceIntent.setPackage(null);
        PackageManager packageManager = activity.getPackageManager();
        // With no package set, every installed package that exports a service for this action is
        // found.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(serviceIntent, 0);
        if (resolveInfo == null || resolveInfo.isEmpty()) {
            serviceState = SERVICE_UNAVAILABLE;
            listener.onMarketAppNotFound();
        }else{
            // The intent is made explicit with the first match's package, because bindService
            // rejects implicit service intents on Android 5.0 and later.
            serviceIntent.setPackage(resolveInfo.get(0).serviceInfo.packageName);
            activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Consumes the first owned purchase whose SKU equals sku. Having none to consume counts as
     * success; a non-zero response code or any exception, including mService still null before
     * binding, counts as failure. With notifyResult false nothing is reported.
     */
    public void consumeIfNeeded(final String sku, boolean notifyResult){
        try {
            Bundle ownedItems = mService.getPurchases(3, "com.ixbeza.nikipoo", "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
               ArrayList<String> skuList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // The SKU list and the purchase-data list are read as parallel by index.
                for(int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    JSONObject o = new JSONObject(purchaseData);
                    // The token is parsed before the SKU is compared, so bad JSON in an earlier
                    // entry throws and the method reports false even if a later entry matches.
                    String toBeConsumedToken = o.getString("purchaseToken");
                    if(skuList.get(i).equals(sku)){
                        consumePurchase(toBeConsumedToken, notifyResult);
                        return;
                    }
                }
                // Response 0 with no matching SKU, for example an empty list, reports true at once
                // and not through the delayed Handler.
                if(notifyResult)
                    listener.onSKUConsumptionResult(true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a non-zero response code or after a caught exception.
        if(notifyResult)
            listener.onSKUConsumptionResult(false);
    }

    /**
     * A response of 0 posts message 1 after 1000 ms; any other code or an exception posts message
     * 0 after 1000 ms, so the listener always hears after a delay and never within this call.
     */
    public void consumePurchase(String token, final boolean notifyResult){
        try {
            int response = mService.consumePurchase(3, "com.ixbeza.nikipoo", token);
            if(response == 0) {
                if(notifyResult)
                    consumptionHandler.sendEmptyMessageDelayed(1, 1000);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(notifyResult)
            consumptionHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Any failure, such as no binding yet or a missing BUY_INTENT, reports false to the listener
     * at once.
     */
    public void launchPurchaseFlow(String sku){
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, "com.ixbeza.nikipoo", sku, "inapp", payload);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The purchase result returns to the activity's onActivityResult with
            // REQUEST_CHARKHONEH_PURCHASE.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CHARKHONEH_PURCHASE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        }catch(Exception ex){
            listener.onMarketPurchaseResult(false, null);
            ex.printStackTrace();
        }
    }

    /**
     * Success needs RESULT_OK and INAPP_PURCHASE_DATA that parses as JSON with a productId; a
     * missing extra or bad JSON throws and reports false. The Intent is never passed on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == REQUEST_CHARKHONEH_PURCHASE){
            if(resultCode == Activity.RESULT_OK){
                try{
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    listener.onMarketPurchaseResult(true, null);
                }catch(Exception ex){
                    ex.printStackTrace();
                    listener.onMarketPurchaseResult(false, null);
                }
            }else{
                listener.onMarketPurchaseResult(false, null);
            }
        }
    }

    /**
     * Exceptions from unbinding, such as when setup never bound, are caught and printed.
     */
    public void onDestroy(){
        try{
            if(mServiceConn != null)
                activity.unbindService(mServiceConn);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
