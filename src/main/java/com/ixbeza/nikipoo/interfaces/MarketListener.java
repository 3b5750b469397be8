/*
 * Callbacks reporting a missing market app, refreshed subscription packages, a purchase result
 * with its returned Intent, and a subscription check result.
 */
package com.ixbeza.nikipoo.interfaces;

import android.content.Intent;

public interface MarketListener {
    public void onMarketAppNotFound();
    public void onMarketSubscriptionPackagesUpdated(boolean skuDetailsUpdated);
    public void onMarketPurchaseResult(boolean purchaseResult, Intent data);
    public void onMarketSubscriptionChecked(boolean result);
}
