package com.amazon.inapp.purchasing;

/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. Only the
 * members that the game calls or overrides are here; the store behind them is PurchasingManager.
 */
public final class PurchaseResponse
{
    public enum PurchaseRequestStatus {SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED}

    private final PurchaseRequestStatus status_;

    PurchaseResponse(PurchaseRequestStatus status)
    {
        status_ = status;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus()
    {
        return status_;
    }
}
