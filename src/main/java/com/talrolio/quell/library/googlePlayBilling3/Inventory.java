/*
 * Holds the results of an inventory query in two maps keyed by SKU: owned purchases, and item
 * details with the price. addPurchase() replaces an earlier purchase with the same SKU, so there
 * is at most one per item. getAllPurchases() returns a new list, so changing it leaves the map
 * alone.
 */
package com.talrolio.quell.library.googlePlayBilling3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases a player owns and the details of items for sale, by SKU.
 */
public class Inventory
{
    private Map<String, Purchase> purchases_ = new HashMap<String, Purchase>();
    private Map<String, SkuDetails> details_ = new HashMap<String, SkuDetails>();

    public void clear()
    {
        purchases_.clear();
        details_.clear();
    }

    public void addPurchase(Purchase purchase)
    {
        purchases_.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku)
    {
        return purchases_.get(sku);
    }

    public List<Purchase> getAllPurchases()
    {
        return new ArrayList<Purchase>(purchases_.values());
    }

    void addSkuDetails(String sku, SkuDetails details)
    {
        details_.put(sku, details);
    }

    public boolean hasDetails(String sku)
    {
        return details_.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku)
    {
        return details_.get(sku);
    }
}
