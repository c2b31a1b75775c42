/*
 * Receives the store's asynchronous purchasing callbacks and forwards the results to the game's
 * PurchaseManager. Item data responses are only logged. A purchase response becomes a single
 * handlePurchaseAndFinish call with true or false. A purchase-updates response passes each
 * entitled SKU to handleRestorePurchase, requests further pages by offset while more remain, and
 * finishes with handleRestoreDone.
 */
package com.talrolio.quell.library;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Map;

public class AmazonPurchasingObserver extends BasePurchasingObserver
{
	private static final String TAG = "AmazonPurchasingObserver";

	/**
	 * Static, so every instance shares the activity and purchase manager from the latest
	 * constructor.
	 */
	private static libActivity     activity_;
	private static PurchaseManager gamePurchaseManager_;

	public AmazonPurchasingObserver(libActivity thisActivity, PurchaseManager gamePurchaseManager)
	{
		super(thisActivity);
		activity_           = thisActivity;
		gamePurchaseManager_ = gamePurchaseManager;
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode)
	{
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse)
	{
		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());

		 switch (itemDataResponse.getItemDataRequestStatus()) {
         // Case order matters here: with no break, unavailable SKUs are logged and then the
         // available items are logged too.
         case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                 // Skus that you can not purchase will be here.
                 for (String s : itemDataResponse.getUnavailableSkus()) {
                         Log.v(TAG, "Unavailable SKU:" + s);
                 }
                 // Falls through to also log the available items
         case SUCCESSFUL:
                 final Map<String, Item> items = itemDataResponse.getItemData();
                 for (final String key : items.keySet()) {
                         final Item i = items.get(key);
                         Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                                         i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription()));
                 }
                break;
         default:
                 break;
		 }
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse)
	{
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		
		boolean purchased = false;
		// SUCCESSFUL and ALREADY_ENTITLED both count as a purchase; FAILED, INVALID_SKU and any
		// other status report false.
		switch (purchaseResponse.getPurchaseRequestStatus()) {
        case SUCCESSFUL:
        case ALREADY_ENTITLED:
        	purchased = true;
        	break;
        case FAILED:
        	Log.v(TAG, "Failed purchase for request");
        	break;
        case INVALID_SKU:
        	Log.v(TAG, "Couldn't find item in store");
        	break;
        default:
        	break;
		}
		
		// Called once per response whatever the status, so the purchase manager always gets an
		// outcome.
		gamePurchaseManager_.handlePurchaseAndFinish(purchased);
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse)
	{
		Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
		Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());

		// A failure on any page ends the restore with false, though SKUs from earlier pages have
		// already been passed on.
		if(purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()==PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED)
		{
			gamePurchaseManager_.handleRestoreDone(false);
		} 
		else 
		{
			// Restoring purchases, so pass each recovered entitlement to the purchase manager
			for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) 
			{
				// Only entitlement receipts are restored; other item types are skipped.
				if(receipt.getItemType()==Item.ItemType.ENTITLED) 
				{
					gamePurchaseManager_.handleRestorePurchase(receipt.getSku());
				}
			}
			Offset newOffset = purchaseUpdatesResponse.getOffset();
			// Pages are chained: each response with more data starts a request from its offset,
			// and handleRestoreDone(true) runs only after the last page.
			if(purchaseUpdatesResponse.isMore()) 
			{
				Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
				PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
			} else 
			{
				gamePurchaseManager_.handleRestoreDone(true);
			}
		}

	}


}
