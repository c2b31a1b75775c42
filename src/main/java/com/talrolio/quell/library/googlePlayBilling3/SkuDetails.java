package com.talrolio.quell.library.googlePlayBilling3;

/**
 * What the store tells of an item for sale.
 */
public class SkuDetails
{
    private String price_;

    public SkuDetails(String price)
    {
        // Holds the store's text as it came; nothing here reads an amount from it.
        price_ = price;
    }

    /** The price as the store formats it for the player, currency included */
    public String getPrice()
    {
        return price_;
    }
}
