package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. Only the
 * members that the game calls or overrides are here; the store behind them is PurchasingManager.
 */
public final class ItemDataResponse
{
    public enum ItemDataRequestStatus {SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED}

    private final String requestId_;
    private final ItemDataRequestStatus status_;
    private final Set<String> unavailableSkus_;
    private final Map<String, Item> itemData_;

    ItemDataResponse(String requestId, ItemDataRequestStatus status, Set<String> unavailableSkus, Map<String, Item> itemData)
    {
        requestId_ = requestId;
        status_ = status;
        unavailableSkus_ = unavailableSkus;
        itemData_ = itemData;
    }

    public String getRequestId()
    {
        return requestId_;
    }

    public ItemDataRequestStatus getItemDataRequestStatus()
    {
        return status_;
    }

    public Set<String> getUnavailableSkus()
    {
        return unavailableSkus_;
    }

    public Map<String, Item> getItemData()
    {
        return itemData_;
    }
}
