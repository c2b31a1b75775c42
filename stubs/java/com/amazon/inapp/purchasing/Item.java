package com.amazon.inapp.purchasing;

/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. Only the
 * members that the game calls or overrides are here; the store behind them is PurchasingManager.
 */
public final class Item
{
    public enum ItemType {CONSUMABLE, ENTITLED, SUBSCRIPTION}

    private final String sku_;
    private final ItemType itemType_;
    private final String price_;
    private final String title_;
    private final String description_;

    Item(String sku, ItemType itemType, String price, String title, String description)
    {
        sku_ = sku;
        itemType_ = itemType;
        price_ = price;
        title_ = title;
        description_ = description;
    }

    public String getSku()
    {
        return sku_;
    }

    public ItemType getItemType()
    {
        return itemType_;
    }

    public String getPrice()
    {
        return price_;
    }

    public String getTitle()
    {
        return title_;
    }

    public String getDescription()
    {
        return description_;
    }
}
