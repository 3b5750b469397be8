/*
 * Binds the same kind of billing service as Charkhoneh, and the binding itself starts the work: on
 * connect it consumes any owned purchase of the selected plan's SKU. setSelectedPlan must be
 * called before the binding completes, because onServiceConnected reads selectedPlan right away.
 * launchSubscription asks for an "inapp" buy intent, and onActivityResult reports the outcome,
 * passing the result Intent on. Consumption here reports nothing to the listener.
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
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.ixbeza.nikipoo.interfaces.MarketListenerNew;
import com.ixbeza.nikipoo.model.SubscriptionPlan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CharkhonehNew {

    private AppCompatActivity activity;
    private MarketListenerNew listener;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    public static final int REQUEST_CHARKHONEH_PURCHASE = 1002;
    /**
     * Sent as the developer payload with every buy intent.
     */
    private final String payload = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFEuPG7/b9bdR+AoB8rBJi6FQEMlcWZfQstIPe3NdoMiPN7RhaSq/0k7rnI9RalpamMrK9EWteUUdtWg6/1rnq81IUubIf6tZg4VYGY6kEK0bzvj/msv+5pBZHXzVkdm22/d/nQqjs6Yx7yGiK6WgXXc+A8yeJ9ML61dP+oGcyqwIDAQAB";

    /**
     * Read in onServiceConnected; a null plan there throws inside the connection callback, outside
     * any try block.
     */
    private SubscriptionPlan selectedPlan;

    public CharkhonehNew(AppCompatActivity activity, MarketListenerNew listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                consumeAndLaunch(selectedPlan.getSku());
            }
        };
        this.activity = activity;
        this.listener = listener;
    }

    public void setSelectedPlan(SubscriptionPlan plan){
        selectedPlan = plan;
    }

    public void setup(){
        if(activity == null) return;
        Intent serviceIntent = new Intent("net.jhoobin.jhub.InAppBillingService.BIND");
        serviceIntent.setPackage(null);
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(serviceIntent, 0);
        // No connection state is kept here; the listener call is the only sign that no service was
        // found.
        if (resolveInfo == null || resolveInfo.isEmpty()) {
            listener.onMarketAppNotFound();
        }else{
            serviceIntent.setPackage(resolveInfo.get(0).serviceInfo.packageName);
            activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Despite the name it only consumes: it finds the first owned purchase whose SKU matches and
     * consumes it. A non-zero response, no match and exceptions all end with no listener call.
     */
    private void consumeAndLaunch(final String sku){
        try {
            Bundle ownedItems = mService.getPurchases(3, "com.ixbeza.nikipoo", "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> skuList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // Index i of the SKU list is matched with index i of the purchase-data list.
                for(int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    JSONObject o = new JSONObject(purchaseData);
                    String toBeConsumedToken = o.getString("purchaseToken");
                    if(skuList.get(i).equals(sku)){
                        consumePurchase(toBeConsumedToken);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launchSubscription(String sku){
        try {
            // The product type sent is "inapp", the same as the consume lookup, so the plan is
            // bought as a consumable in-app item.
            Bundle buyIntentBundle = mService.getBuyIntent(3, "com.ixbeza.nikipoo", sku, "inapp", payload);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CHARKHONEH_PURCHASE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        }catch(Exception ex){
            listener.onMarketPurchaseResult(false, null);
            ex.printStackTrace();
        }
    }

    /**
     * The response code is not checked; only exceptions are seen, and they are printed.
     */
    public void consumePurchase(String token){
        try {
            mService.consumePurchase(3, "com.ixbeza.nikipoo", token);
            System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RESULT_OK with parseable purchase data reports true with the Intent, and a parse failure
     * reports false but still passes the Intent; any other result code reports false with null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == REQUEST_CHARKHONEH_PURCHASE){
            if(resultCode == Activity.RESULT_OK){
                try{
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    listener.onMarketPurchaseResult(true, data);
                }catch(Exception ex){
                    ex.printStackTrace();
                    listener.onMarketPurchaseResult(false, data);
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
