package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. This is
 * the store's side too: it keeps its state in memory for the run and answers the registered
 * observer later, on the main thread. It answers unpaid: a purchase fails and the user owns
 * nothing, until a test's own call grants an entitlement.
 */
public final class PurchasingManager
{
    /** Receipts in each page of purchase updates */
    static final int PAGE_SIZE = 1;

    private static BasePurchasingObserver observer_ = null;
    private static int requests_ = 0;
    private static boolean reachable_ = true;

    /** The user's entitlements by SKU, and whether each was delivered through a purchase */
    private static final Map<String, Boolean> entitlements_ = new LinkedHashMap<String, Boolean>();

    private PurchasingManager()
    {
    }

    public static synchronized void registerObserver(BasePurchasingObserver observer)
    {
        observer_ = observer;
        answer(new Runnable()
        {
            public void run()
            {
                // Always reports sandbox mode; the real library passes false when the app runs
                // against the live Appstore.
                observer_.onSdkAvailable(true);
            }
        });
    }

    public static synchronized String initiatePurchaseRequest(String sku)
    {
        PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
        if (reachable_ && entitlements_.containsKey(sku))
        {
            status = entitlements_.get(sku) ? PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED
                                            : PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
            entitlements_.put(sku, true);
        }
        final PurchaseResponse response = new PurchaseResponse(status);
        answer(new Runnable()
        {
            public void run()
            {
                observer_.onPurchaseResponse(response);
            }
        });
        return nextRequestId();
    }

    /** Answers one page of the user's receipts, from the given offset */
    public static synchronized String initiatePurchaseUpdatesRequest(Offset offset)
    {
        String requestId = nextRequestId();
        List<String> skus = new ArrayList<String>(entitlements_.keySet());
        int end = Math.min(skus.size(), offset.position_ + PAGE_SIZE);
        Set<Receipt> receipts = new LinkedHashSet<Receipt>();
        for (int i = offset.position_; i < end; i++)
        {
            receipts.add(new Receipt(skus.get(i), Item.ItemType.ENTITLED));
        }
        final PurchaseUpdatesResponse response = reachable_
                ? new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                                              receipts, new Offset(end), end < skus.size())
                : new PurchaseUpdatesResponse(requestId, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED,
                                              Collections.<Receipt>emptySet(), offset, false);
        answer(new Runnable()
        {
            public void run()
            {
                observer_.onPurchaseUpdatesResponse(response);
            }
        });
        return requestId;
    }

    /** Accepted like the other requests; nothing in the game listens for the user id */
    public static synchronized String initiateGetUserIdRequest()
    {
        // Never calls the observer back; the real library answers this request through
        // onGetUserIdResponse.
        return nextRequestId();
    }

    private static String nextRequestId()
    {
        requests_++;
        return "request." + requests_;
    }

    private static void answer(Runnable response)
    {
        new Handler(Looper.getMainLooper()).post(response);
    }

    /** A test's call: the user owns this item, and a purchase of it succeeds */
    public static synchronized void grantEntitlement(String sku)
    {
        if (!entitlements_.containsKey(sku))
            entitlements_.put(sku, false);
    }

    /** A test's call: whether the store can be reached; when not, every request fails */
    public static synchronized void setReachable(boolean reachable)
    {
        reachable_ = reachable;
    }

    /** A test's call: forget every entitlement and make the store reachable */
    public static synchronized void reset()
    {
        entitlements_.clear();
        reachable_ = true;
    }
}
