package com.talrolio.quell.library.googlePlayBilling3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase data that the store signed.
 */
public class Purchase
{
    private String sku_;
    private String developerPayload_;
    private String token_;

    public Purchase(String purchaseData) throws JSONException
    {
        JSONObject json = new JSONObject(purchaseData);
        // productId and purchaseToken are required and throw JSONException when absent. A missing
        // developerPayload gives an empty string.
        sku_ = json.getString("productId");
        developerPayload_ = json.optString("developerPayload");
        token_ = json.getString("purchaseToken");
    }

    public String getSku()
    {
        return sku_;
    }

    public String getDeveloperPayload()
    {
        return developerPayload_;
    }

    /** Identifies the purchase to the store when it is consumed */
    public String getToken()
    {
        return token_;
    }
}
