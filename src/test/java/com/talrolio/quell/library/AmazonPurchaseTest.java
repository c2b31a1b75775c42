/*
 * Tests the purchase manager with the "amazon" provider, starting from a reset PurchasingManager
 * before each test: support, asking for the user ID again on resume, item states, and restore.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.PurchasingManager;

import org.junit.Before;
import org.junit.Test;

public class AmazonPurchaseTest extends GameHarness
{
    @Before
    public void startAmazon()
    {
        PurchasingManager.reset();
        libActivity.purchaseStart("amazon", "");
    }

    @Test
    public void purchasesAreSupported()
    {
        assertTrue(libActivity.purchaseIsSupported());
    }

    @Test
    public void resumingAsksForTheUserIdAgain()
    {
        // Request IDs carry a counter after their first eight characters; the gap between two
        // probes counts the requests made in between plus the second probe itself, so 2 means
        // resume asked exactly once.
        String before = PurchasingManager.initiateGetUserIdRequest();
        game.pause().resume();
        int asked = Integer.parseInt(PurchasingManager.initiateGetUserIdRequest().substring(8)) - Integer.parseInt(before.substring(8));
        assertEquals(2, asked);
    }

    @Test
    public void anUnownedItemEndsUnownedAndAnOwnedOneOwned()
    {
        // An item the user does not own reports false and then ends the transaction successfully.
        libActivity.purchaseItem("gem");
        expect("nativeHandleItemState(gem, false)", "nativeFinishedTransaction(true)");
        PurchasingManager.grantEntitlement("sword");
        // Once granted, buying the item twice reports it owned each time.
        libActivity.purchaseItem("sword");
        libActivity.purchaseItem("sword");
        expect("nativeHandleItemState(sword, true)", "nativeHandleItemState(sword, true)");
    }

    @Test
    public void restoreHandsEveryEntitlementAcrossPagesThenFinishes()
    {
        PurchasingManager.grantEntitlement("gem");
        PurchasingManager.grantEntitlement("sword");
        libActivity.purchaseRestoreMissingPurchases();
        expect("nativeHandleItemState(gem, true)", "nativeHandleItemState(sword, true)", "nativeFinishedTransaction(true)");
        // A restore across several pages must end the transaction only once.
        assertEquals(1, count("nativeFinishedTransaction(true)"));
    }

    @Test
    public void aFailedRestoreFinishesUnsuccessfully()
    {
        // With the store unreachable, the restore must end unsuccessfully.
        PurchasingManager.setReachable(false);
        libActivity.purchaseRestoreMissingPurchases();
        expect("nativeFinishedTransaction(false)");
    }
}
