package standin.playbilling;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service, which is not rebuilt here. It keeps its state
 * in memory for the run and answers unpaid: nothing is owned, and its purchase screen ends
 * cancelled. Only a test's own call (payNextPurchase) makes a purchase paid, and the purchase data
 * is then signed with the private key that the test hands it; this class holds and makes no key.
 * It gives item details only for items that a test listed, and remembers what was bought until
 * it is consumed.
 */
public final class BillingService
{
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The purchase screen's intent, and the extras of its answer */
    public static final String ACTION_PURCHASE = "standin.playbilling.PURCHASE";
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_PACKAGE = "package";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final BillingService service_ = new BillingService();

    private final Map<String, String> prices_ = new HashMap<String, String>();
    /** Owned items by SKU: purchase data, its signature and the purchase token */
    private final Map<String, String[]> owned_ = new LinkedHashMap<String, String[]>();
    private PrivateKey payingKey_ = null;
    private int orders_ = 0;

    private BillingService()
    {
    }

    public static BillingService get()
    {
        return service_;
    }

    /**
     * Always true, whatever the package; the real service can answer that billing is unavailable.
     */
    public boolean isBillingSupported(String packageName)
    {
        return true;
    }

    /** Prices of the given SKUs, for those a test listed */
    public synchronized Map<String, String> getPrices(List<String> skus)
    {
        Map<String, String> prices = new HashMap<String, String>();
        for (String sku : skus)
        {
            if (prices_.containsKey(sku))
                prices.put(sku, prices_.get(sku));
        }
        return prices;
    }

    /** The intent of the store's purchase screen for an item */
    public Intent getPurchaseScreen(String packageName, String sku, String payload)
    {
        return new Intent(ACTION_PURCHASE).putExtra(EXTRA_PACKAGE, packageName)
                .putExtra(EXTRA_SKU, sku).putExtra(EXTRA_PAYLOAD, payload);
    }

    /**
     * What the purchase screen started with this intent ends with: cancelled, unless a test's
     * call made this purchase paid.
     */
    public synchronized ActivityResult finishPurchaseScreen(Intent screen)
    {
        String sku = screen.getStringExtra(EXTRA_SKU);
        Intent answer = new Intent();
        if (payingKey_ == null)
        {
            return new ActivityResult(Activity.RESULT_CANCELED, answer.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED));
        }
        if (owned_.containsKey(sku))
        {
            return new ActivityResult(Activity.RESULT_OK, answer.putExtra(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED));
        }
        try
        {
            orders_++;
            String token = "token." + sku + "." + orders_;
            String data = new JSONObject().put("orderId", "order." + orders_)
                    .put("packageName", screen.getStringExtra(EXTRA_PACKAGE))
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", screen.getStringExtra(EXTRA_PAYLOAD))
                    .put("purchaseToken", token).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(payingKey_);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            payingKey_ = null;
            owned_.put(sku, new String[] {data, signature, token});
            return new ActivityResult(Activity.RESULT_OK, answer.putExtra(RESPONSE_CODE, RESULT_OK)
                    .putExtra(PURCHASE_DATA, data).putExtra(DATA_SIGNATURE, signature));
        }
        catch (JSONException | GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The owned purchases: purchase data and signature of each */
    public synchronized List<String[]> getPurchases(String packageName)
    {
        // The package name is ignored here; the real service answers only the calling app's
        // purchases.
        List<String[]> purchases = new ArrayList<String[]>();
        for (String[] item : owned_.values())
            purchases.add(new String[] {item[0], item[1]});
        return purchases;
    }

    public synchronized int consume(String purchaseToken)
    {
        for (Map.Entry<String, String[]> item : owned_.entrySet())
        {
            if (item.getValue()[2].equals(purchaseToken))
            {
                owned_.remove(item.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    /** A test's call: the store sells this item at this price */
    public synchronized void listItem(String sku, String price)
    {
        prices_.put(sku, price);
    }

    /** A test's call: the next purchase screen ends paid, its data signed with this key */
    public synchronized void payNextPurchase(PrivateKey key)
    {
        payingKey_ = key;
    }

    /** A test's call: forget every item, purchase and payment */
    public synchronized void reset()
    {
        prices_.clear();
        owned_.clear();
        payingKey_ = null;
    }
}
