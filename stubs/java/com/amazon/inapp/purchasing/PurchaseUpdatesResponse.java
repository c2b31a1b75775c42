package com.amazon.inapp.purchasing;

import java.util.Set;

/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. Only the
 * members that the game calls or overrides are here; the store behind them is PurchasingManager.
 */
public final class PurchaseUpdatesResponse
{
    public enum PurchaseUpdatesRequestStatus {SUCCESSFUL, FAILED}

    private final String requestId_;
    private final PurchaseUpdatesRequestStatus status_;
    private final Set<Receipt> receipts_;
    private final Offset offset_;
    private final boolean isMore_;

    PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Offset offset, boolean isMore)
    {
        requestId_ = requestId;
        status_ = status;
        receipts_ = receipts;
        offset_ = offset;
        isMore_ = isMore;
    }

    public String getRequestId()
    {
        return requestId_;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus()
    {
        return status_;
    }

    /** The receipts of this page */
    public Set<Receipt> getReceipts()
    {
        return receipts_;
    }

    /** Where the next page starts */
    public Offset getOffset()
    {
        return offset_;
    }

    public boolean isMore()
    {
        return isMore_;
    }

    public String toString()
    {
        return "PurchaseUpdatesResponse(" + requestId_ + ", " + status_ + ", " + receipts_.size() + " receipts, " + offset_ + ", more " + isMore_ + ")";
    }
}
