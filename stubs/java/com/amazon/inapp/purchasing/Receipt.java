package com.amazon.inapp.purchasing;

/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. Only the
 * members that the game calls or overrides are here; the store behind them is PurchasingManager.
 */
public final class Receipt
{
    private final String sku_;
    private final Item.ItemType itemType_;

    Receipt(String sku, Item.ItemType itemType)
    {
        sku_ = sku;
        itemType_ = itemType;
    }

    public String getSku()
    {
        return sku_;
    }

    public Item.ItemType getItemType()
    {
        return itemType_;
    }
}
