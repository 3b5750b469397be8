/*
 * Callbacks reporting a missing market app, a purchase result with its Intent, and whether an SKU
 * was consumed.
 */
package com.ixbeza.nikipoo.interfaces;

import android.content.Intent;

public interface MarketListenerNew {
    public void onMarketAppNotFound();
    public void onMarketPurchaseResult(boolean purchaseResult, Intent data);
    public void onSKUConsumptionResult(boolean skuConsumed);
}
