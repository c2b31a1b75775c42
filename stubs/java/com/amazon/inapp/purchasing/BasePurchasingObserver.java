package com.amazon.inapp.purchasing;

import android.content.Context;

/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. Only the
 * members that the game calls or overrides are here; the store behind them is PurchasingManager.
 */
public class BasePurchasingObserver
{
    public BasePurchasingObserver(Context context)
    {
    }

    public void onSdkAvailable(boolean isSandboxMode)
    {
    }

    public void onItemDataResponse(ItemDataResponse itemDataResponse)
    {
    }

    public void onPurchaseResponse(PurchaseResponse purchaseResponse)
    {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse)
    {
    }
}
