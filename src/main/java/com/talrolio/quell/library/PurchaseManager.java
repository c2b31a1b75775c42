package com.talrolio.quell.library;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.talrolio.quell.library.googlePlayBilling3.IabHelper;
import com.talrolio.quell.library.googlePlayBilling3.IabResult;
import com.talrolio.quell.library.googlePlayBilling3.Inventory;
import com.talrolio.quell.library.googlePlayBilling3.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager
{
    private static final String TAG = "purchaseManager";
    public enum PurchaseServiceType {PURCHASE_SERVICE_NONE, PURCHASE_SERVICE_GOOGLE, PURCHASE_SERVICE_AMAZON};
    PurchaseServiceType purchaseServiceType_;

    /**
     * This field is static, so each new PurchaseManager replaces the activity used by all
     * instances and listeners.
     */
    private static libActivity activity_;
    private Context context_;
    private PurchaseManager purchaseManager_;
    private boolean started_;
    
    private String purchasingProductID_;
    ArrayList<String> itemList_ = null;

    public PurchaseManager(Context context, libActivity thisActivity)
    {
        activity_ = thisActivity;
        purchaseManager_ = this;
        context_ = context;
        
        started_ = false;
        purchaseServiceType_ = PurchaseServiceType.PURCHASE_SERVICE_NONE;
        
        // Created here so the clear, add and lookup calls work before start() or when no service
        // is active.
        googleRecentInventory_ = new Inventory();
        itemList_ = new ArrayList<String>();
    }
    
    public void start(String serviceID, String googlePublicKey)
    {
        // start() runs once per instance, and a later call with a different serviceID is ignored.
        // close() leaves started_ set, so this instance cannot be started again.
        if (started_ == true)
        {
            return;
        }
        
        started_ = true;

        // initialize service-specific stuff
        if (serviceID.matches("google"))
        {
            googleIabHelper_ = new IabHelper(context_, googlePublicKey);

            googleIabHelper_.enableDebugLogging(false);
            // Setup is asynchronous. purchaseServiceType_ stays NONE until it reports success, and
            // stays NONE for good if it fails. Until then every Google branch below is skipped and
            // isPurchaseSupported() returns false.
            googleIabHelper_.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                public void onIabSetupFinished(IabResult result)
                {
                    if (!result.isSuccess())
                    {
                        Log.v(TAG, "Problem setting up Google IAB " + result);
                    }
                    else
                    {
                        purchaseServiceType_ = PurchaseServiceType.PURCHASE_SERVICE_GOOGLE;
                    }
                }
            });
        }

        if (serviceID.matches("amazon"))
        {
            // Unlike Google, the Amazon type is set at once, before any response from the service.
            purchaseServiceType_ = PurchaseServiceType.PURCHASE_SERVICE_AMAZON;

            AmazonPurchasingObserver purchasingObserver = new AmazonPurchasingObserver(activity_, this);
            PurchasingManager.registerObserver(purchasingObserver);
        }
    }
    
    // Call this when you close down your application to free up the helper service.
    public void close()
    {
        if (started_ == false)
        {
            return;
        }
        
        // The helper is disposed only if setup reported success. Otherwise the type is still NONE
        // and this branch is skipped.
        if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE)
        {
            if (googleIabHelper_ != null)
            {
                googleIabHelper_.dispose();
            }
            
            googleIabHelper_ = null;
        }
    }
    
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        if ((purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) &&
            (googleIabHelper_ != null))
        {
            // A true result means the helper took this result, for example GOOGLE_RC_REQUEST, and
            // the caller should not handle it again.
            return googleIabHelper_.handleActivityResult(requestCode, resultCode, data);
        }
        
        // not handled by the billing helper
        return false;
    }

    public void unpaused()
    {
        if (started_ == false)
        {
            return;
        }
        
        if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON)
        {
            // on Amazon, request the user id again whenever the game resumes
            PurchasingManager.initiateGetUserIdRequest();
        }
    }
 
    ///////////////////////////////////////////////////////////////////////////
    // NOTE: EVERYTHING BELOW THIS POINT CONCERNS BOTH Google and Amazon
    // There are exceptions to this where we need google calls vs amazon calls
    // but otherwise they provide the same formal-interface 
    ///////////////////////////////////////////////////////////////////////////

    public void purchase(final String itemID)
    {
        // Only one purchase is tracked. Starting another before the first finishes makes both
        // results report against the newer itemID.
        purchasingProductID_ = itemID;
        
        // start a purchase request - note that the results are not returned immediately -
        // onActivityResult() will be called when a result is available 
        if ((purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE) &&
            (googleIabHelper_ != null))
        {
            googleRecentInventory_.clear();

            // The purchase flow is launched on the UI thread. Its result comes back through
            // onActivityResult, which the activity must forward here.
            activity_.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    googleIabHelper_.launchPurchaseFlow(activity_, itemID, GOOGLE_RC_REQUEST,
                            googlePurchaseFinishedListener_, GOOGLE_PAYLOAD);
                }
            });
        }
        else if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON)
        {
            PurchasingManager.initiatePurchaseRequest(itemID);
        }
    }

    public boolean isPurchaseSupported()
    {
        boolean purchase = true;
        if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE)
        {
            // Returns false below API level 8.
            if (Build.VERSION.SDK_INT < 8)
            {
                purchase = false;
            }
        }
        else if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON)
        {
            // Amazon always supports purchases
        }
        else
        {
            // Also covers Google before setup succeeds.
            purchase = false;
        }
        
        return purchase;
    }

    public void restoreMissingPurchases()
    {
        if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE)
        {
            googleRecentInventory_.clear();
            
            activity_.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    googleIabHelper_.queryInventoryAsync(googleRestoreInventoryListener_);
                }
            });
        }
        else if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_AMAZON)
        {
            // Offset.BEGINNING asks Amazon for every purchase update from the start, not only
            // recent ones.
            PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
        }
    }

    public void consumeItem(final String itemID)
    {
        if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE)
        {
            // Only purchases held in googleRecentInventory_ can be consumed: those added by a
            // purchase, a restore, or the details query. An unknown itemID does nothing and calls
            // no listener.
            Purchase p = googleRecentInventory_.getPurchase(itemID);
            
            if (p != null)
            {
                activity_.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        googleIabHelper_.consumeAsync(p, googleConsumeFinishedListener_);
                    }
                });
            }
        }
        // Nothing is consumed on Amazon
    }


    ///////////////////////////////////////////////////////////////////////////
    // GOOGLE-SPECIFIC ITEMS
    ///////////////////////////////////////////////////////////////////////////
    // (arbitrary) request code for the purchase flow
    static final int GOOGLE_RC_REQUEST = 1001;
    
    // developer payload sent with each purchase and checked on return
    static final String GOOGLE_PAYLOAD = "QuellPayload";

    // The helper object
    IabHelper googleIabHelper_ = null;

    Inventory googleRecentInventory_ = null;

    // called internally after checking the purchase is valid, etc.
    public void handlePurchaseAndFinish(final boolean success)
    {
        // The item state is queued before the completion notice. The completion call always passes
        // true; the purchase outcome reaches native code only through nativeHandleItemState.
        activity_.runOnRenderThread(new Runnable()
        {
            public void run()
            {
                // mark the item's purchase state
                nativeHandleItemState(purchasingProductID_, success);
            }
        });
        activity_.runOnRenderThread(new Runnable()
        {
            public void run()
            {
                // Once the item is marked, inform the native side that the transaction is complete.
                nativeFinishedTransaction(true);
            }
        });
    }

    public void handleRestorePurchase(final String productID)
    {
        // item should be marked PURCHASED, and entitlement needs to be enabled
        activity_.runOnRenderThread(new Runnable()
        {
            public void run()
            {
                // the item is now owned, so mark its purchase state as such
                nativeHandleItemState(productID, true);
            }
        });
    }

    public void handleRestoreDone(final boolean success)
    {
        activity_.runOnRenderThread(new Runnable()
        {
            public void run()
            {
                // inform the native side that the restore is complete
                nativeFinishedTransaction(success);
            }
        });
    }

    // Called when consumption is complete - this simply confirms consumption...
    IabHelper.OnConsumeFinishedListener googleConsumeFinishedListener_ = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            if (!result.isSuccess())
            {
                Log.i(TAG, "Error while consuming: " + result);
            }
        }
    };


    /** Verifies the developer payload of a purchase. */
    boolean googleVerifyDeveloperPayload(Purchase p)
    {
        // The purchase must be non-null. If its payload is null, equals() is called on null and
        // throws.
        String payload = p.getDeveloperPayload();
        
        // payloads should come "back" in same condition they were sent
        return payload.equals(GOOGLE_PAYLOAD);
    }
 
    IabHelper.OnIabPurchaseFinishedListener googlePurchaseFinishedListener_ = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
        	if (result.isFailure())
            {
        		Log.i(TAG, "Error purchasing: " + result);
                handlePurchaseAndFinish(false);
        		return;
        	}
        	
            // A purchase with a different payload is reported as failed and is not added to the
            // inventory, so consumeItem cannot consume it.
            if (!googleVerifyDeveloperPayload(purchase))
            {
			    Log.i(TAG, "Error purchasing. Authenticity verification failed.");
                handlePurchaseAndFinish(false);
			    return;
            }
            
            googleRecentInventory_.addPurchase(purchase);
 
            handlePurchaseAndFinish(true);
        }
    };
                 
    // Listener that's called when we finish querying the inventory to restore
    // items the user already owns
    IabHelper.QueryInventoryFinishedListener googleRestoreInventoryListener_ = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            if (result.isFailure())
            {
                Log.i(TAG, "Failed to query inventory: " + result);
                // done all the restores we can
                handleRestoreDone(false);
                return;
            }
            // list comes back from Google with things you have already bought...
            List<Purchase> purchaseList = inventory.getAllPurchases();

            if (purchaseList != null)
            {
                for (int i = 0; i < purchaseList.size(); i++)
                {
                    Purchase p = purchaseList.get(i);

                    // Purchases with another payload are skipped without notice. The restore still
                    // ends with success.
                    if (googleVerifyDeveloperPayload(p))
                    {
                        googleRecentInventory_.addPurchase(p);
    
                        // handle this product as a purchased item - i.e. grant entitlement in case
                        // user lost access to IAP activation record or wants to use it on a new device
                        handleRestorePurchase(p.getSku());
                    }
                }
            }

            // Success is reported even when the purchase list is empty or null.
            handleRestoreDone(true);
        }
    };
                 

    // Listener that's called when we finish querying the inventory so the user can
    // get pricing info for each item
    IabHelper.QueryInventoryFinishedListener googleDetailsInventoryListener_ = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            if (result.isFailure())
            {
                // The inventory was cleared when the query started, so after a failure
                // getItemPrice returns "" and consumeItem finds nothing.
                queryItemListDone(false);
                return;
            }

            // This replaces the whole inventory with the query result rather than merging. A
            // purchase added earlier stays available to consumeItem only if the query returned it
            // again.
            googleRecentInventory_  = inventory;
            queryItemListDone(true);
        }
    };
    
    ///////////////////////////////////////////////////////////////////////////
    // CALLBACKS
    ///////////////////////////////////////////////////////////////////////////

    public void clearItemList()
    {
        itemList_.clear();
    }

    public void addItemToList(final String productID)
    {
        itemList_.add(productID);
    }

    public boolean queryItemListDetails()
    {
        // Only Google starts a query. On Amazon this returns false, and
        // nativeFinishedQueryItemList is never called.
        boolean started = false;
        
        if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE)
        {
            started = true;

            googleRecentInventory_.clear();
            
            activity_.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Fill itemList_ through clearItemList() and addItemToList() before calling.
                    // The true argument requests item details, which getItemPrice reads.
                    googleIabHelper_.queryInventoryAsync(true, itemList_, googleDetailsInventoryListener_);
                }
            });
        }
        return started;
     }


    public void queryItemListDone(final boolean success)
    {

        activity_.runOnRenderThread(new Runnable()
        {
            public void run()
            {
                nativeFinishedQueryItemList(success);
            }
        });
    }
         
    ///////////////////////////////////////////////////////////////////////////
    // CALLBACKS
    ///////////////////////////////////////////////////////////////////////////

    // Native function callbacks
    private native void nativeFinishedTransaction(boolean success);
    private native void nativeHandleItemState(String itemID, boolean purchased);
    private native void nativeFinishedQueryItemList(boolean success);

    ///////////////////////////////////////////////////////////////////////////
    // EXTERNAL IMPLEMENTATION ACCESSORS
    ///////////////////////////////////////////////////////////////////////////

    public String getItemPrice(final String productID)
    {

        // empty when no price details are available
        String itemPrice = "";

        // Only Google supplies prices, so on Amazon this always returns "".
        if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE && 
            googleRecentInventory_.hasDetails(productID))
        {
            itemPrice = googleRecentInventory_.getSkuDetails(productID).getPrice();
        }

        return itemPrice;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this
     * PurchaseManager, so the constructor must run on a thread that has one. Messages are ignored
     * unless the Google service is active.
     */
    public Handler transactionHandler_ = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (purchaseServiceType_ == PurchaseServiceType.PURCHASE_SERVICE_GOOGLE)
                {
                    // Get extra data included in the Message
                    final boolean success = msg.getData().getBoolean("success");

                    activity_.runOnRenderThread(new Runnable()
                    {
                        public void run()
                        {
                            nativeFinishedTransaction(success);
                        }
                    });

                }
            }
        };

}
