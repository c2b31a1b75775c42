/*
 * Wraps the billing service for the purchase manager: startSetup() takes the service only if
 * billing is supported, and until then, or after dispose(), service_ is null and calls answer
 * IABHELPER_UNAVAILABLE. launchPurchaseFlow() opens the store's purchase screen and remembers one
 * request code and listener, which handleActivityResult() uses up. queryInventoryAsync() and
 * consumeAsync() run on new threads and post their listeners to the main looper. Purchase data
 * becomes a Purchase only after verifyPurchase() accepts its signature.
 */
package com.talrolio.quell.library.googlePlayBilling3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.Map;

import standin.playbilling.BillingService;

/**
 * Talks to Google Play's in-app billing service for the purchase manager. Purchase data counts
 * only when its signature verifies against the app's public key (RSA, as the store signs it).
 */
public class IabHelper
{
    private static final String TAG = "IabHelper";

    /**
     * The store's success code; IabResult.isSuccess() compares against it.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    // The helper's own response codes, for what fails on this side
    public static final int IABHELPER_UNAVAILABLE = -1001;
    /**
     * The helper's own codes are negative, so they never clash with the store's response codes,
     * which start at zero.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private Context context_;
    private String publicKey_;
    /**
     * Read only by logDebug(); the warning in verifyPurchase() is logged whatever this is set to.
     */
    private boolean debugLogging_ = false;

    /** Null before setup and after dispose */
    private BillingService service_ = null;

    /** The purchase flow waiting for the store's answer */
    private int purchaseRequestCode_;
    /**
     * Only one purchase flow can wait at a time: a second launch overwrites the code and listener,
     * and the first listener is never called.
     */
    private OnIabPurchaseFinishedListener purchaseListener_ = null;

    /**
     * Bound to the main looper, so the async listeners run on the UI thread whichever thread
     * started them.
     */
    private Handler uiHandler_ = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey)
    {
        // Keeps the application context, which lives as long as the app, rather than the caller's
        // activity.
        context_ = context.getApplicationContext();
        publicKey_ = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable)
    {
        debugLogging_ = enable;
    }

    private void logDebug(String message)
    {
        if (debugLogging_)
            Log.d(TAG, message);
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        BillingService service = BillingService.get();
        // The listener is called on the caller's thread before startSetup() returns; if billing is
        // unsupported, service_ stays null.
        if (service.isBillingSupported(context_.getPackageName()))
        {
            service_ = service;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
        else
        {
            listener.onIabSetupFinished(new IabResult(IABHELPER_UNAVAILABLE, "In-app billing is not supported."));
        }
    }

    public void dispose()
    {
        logDebug("Disposing.");
        // With the listener cleared, a purchase result that arrives after dispose() makes
        // handleActivityResult() return false.
        service_ = null;
        purchaseListener_ = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload)
    {
        // Without setup the listener hears IABHELPER_UNAVAILABLE at once with a null purchase, and
        // no screen opens.
        if (service_ == null)
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNAVAILABLE, "Billing is not set up."), null);
            return;
        }
        logDebug("Purchasing " + sku);
        purchaseRequestCode_ = requestCode;
        purchaseListener_ = listener;
        activity.startActivityForResult(service_.getPurchaseScreen(context_.getPackageName(), sku, payload), requestCode);
    }

    /**
     * Takes the purchase screen's answer. Answers whether the result was the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning false lets the caller pass the result on elsewhere; a result already handled
        // also returns false, because the listener has been cleared.
        if (requestCode != purchaseRequestCode_ || purchaseListener_ == null)
        {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener_;
        // Clearing the listener before calling it lets the listener start a new purchase flow
        // without that flow being wiped.
        purchaseListener_ = null;

        if (data == null)
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No data in the purchase answer."), null);
            return true;
        }
        // A missing response-code extra counts as OK, so the outcome then rests on the result code
        // and the signature.
        int response = data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // The result code is checked before the response: RESULT_CANCELED with response 7 reports
        // IABHELPER_USER_CANCELLED, not 7.
        if (resultCode != Activity.RESULT_OK)
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled."), null);
            return true;
        }
        if (response != BILLING_RESPONSE_RESULT_OK)
        {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
            return true;
        }

        String purchaseData = data.getStringExtra(BillingService.PURCHASE_DATA);
        String signature = data.getStringExtra(BillingService.DATA_SIGNATURE);
        // Unsigned or badly signed data never reaches the Purchase parser.
        if (!verifyPurchase(purchaseData, signature))
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            return true;
        }
        // Parsing happens after verification, so signed data that lacks productId or purchaseToken
        // reports IABHELPER_BAD_RESPONSE.
        try
        {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), new Purchase(purchaseData));
        }
        catch (JSONException e)
        {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable purchase data."), null);
        }
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
    {
        // Owned purchases only; no item details are requested.
        queryInventoryAsync(false, null, listener);
    }

    /**
     * Gathers, off the UI thread, the owned purchases whose signatures verify and, when asked, the
     * details of the given SKUs. The listener hears back on the UI thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
                                    final QueryInventoryFinishedListener listener)
    {
        // The service and package name are read before the thread starts, so a dispose() after
        // this call does not stop a query already running.
        final BillingService service = service_;
        final String packageName = context_.getPackageName();
        new Thread(new Runnable()
        {
            public void run()
            {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
                if (service == null)
                {
                    result = new IabResult(IABHELPER_UNAVAILABLE, "Billing is not set up.");
                }
                else
                {
                    // Each entry holds the purchase data at index 0 and its signature at index 1;
                    // unverified entries are left out silently, and the result stays OK either
                    // way.
                    for (String[] owned : service.getPurchases(packageName))
                    {
                        try
                        {
                            if (verifyPurchase(owned[0], owned[1]))
                                inventory.addPurchase(new Purchase(owned[0]));
                        }
                        catch (JSONException e)
                        {
                            logDebug("Unreadable purchase data skipped.");
                        }
                    }
                    // Item details are fetched only when asked for and with a non-null SKU list;
                    // otherwise the inventory has purchases only.
                    if (querySkuDetails && skus != null)
                    {
                        // The store's price string is stored as given, keyed by SKU.
                        for (Map.Entry<String, String> price : service.getPrices(skus).entrySet())
                            inventory.addSkuDetails(price.getKey(), new SkuDetails(price.getValue()));
                    }
                }

                // A final copy is needed so the posted inner class can capture the result.
                final IabResult finalResult = result;
                uiHandler_.post(new Runnable()
                {
                    public void run()
                    {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        final BillingService service = service_;
        new Thread(new Runnable()
        {
            public void run()
            {
                // Without a service the store is never called and the listener hears
                // IABHELPER_UNAVAILABLE.
                int response = (service != null) ? service.consume(purchase.getToken()) : IABHELPER_UNAVAILABLE;
                final IabResult result = new IabResult(response,
                        (response == BILLING_RESPONSE_RESULT_OK) ? "Consumed " + purchase.getSku() : "Consume failed.");
                uiHandler_.post(new Runnable()
                {
                    public void run()
                    {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /** Whether the store signed this purchase data, checked against the app's public key */
    boolean verifyPurchase(String purchaseData, String signature)
    {
        // A missing key, data or signature fails: with no key, every query returns no purchases
        // and every purchase reports IABHELPER_VERIFICATION_FAILED.
        if (purchaseData == null || signature == null || publicKey_ == null || publicKey_.isEmpty())
        {
            return false;
        }
        try
        {
            // The key is decoded from Base64 as an X.509 public key and rebuilt on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey_, Base64.DEFAULT)));
            // SHA1withRSA over the UTF-8 bytes of the exact data string; any change to that
            // string, even whitespace, makes verify() false.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            // Bad Base64, a malformed key or a bad signature encoding all land here and count as
            // unverified.
            Log.w(TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }
}
