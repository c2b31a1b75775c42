/*
 * Runs the game's store purchases against BillingService. Each test starts purchasing with the
 * public half of a fixed RSA key pair, then buys, restores, consumes or queries items through the
 * activity and reads the outcome from the engine's printed lines. Purchases paid with the matching
 * private key pass verification; those signed with the second pair, or carrying a changed payload,
 * fail. The store instance is shared and is reset before each test.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.util.Base64;

import com.talrolio.quell.library.googlePlayBilling3.IabHelper;
import com.talrolio.quell.library.googlePlayBilling3.IabResult;
import com.talrolio.quell.library.googlePlayBilling3.Purchase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import standin.playbilling.BillingService;

public class GooglePurchaseTest extends GameHarness
{
    /**
     * Both pairs are made once for the class; only gameKeys' public half is given to the game, so
     * purchases signed with otherKeys never verify.
     */
    private static final KeyPair gameKeys = keys();
    private static final KeyPair otherKeys = keys();
    private final BillingService store = BillingService.get();

    private static KeyPair keys()
    {
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        }
        catch (GeneralSecurityException e)
        {
            throw new AssertionError(e);
        }
    }

    @Before
    public void startGooglePlay()
    {
        // Clears what the shared store kept from earlier tests.
        store.reset();
        // Purchases are unsupported until purchaseStart has run, which is checked before each test
        // calls it.
        assertFalse(libActivity.purchaseIsSupported());
        // The key is passed as base64 of its X.509 encoding, without line breaks.
        libActivity.purchaseStart("google", Base64.encodeToString(gameKeys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    /** Plays the player on the store's purchase screen, and hands its answer back to the game */
    private ActivityResult buy(String sku, PrivateKey paidWith)
    {
        // With no key the store is not told to pay, so the screen ends without a paid purchase.
        if (paidWith != null)
            store.payNextPurchase(paidWith);
        libActivity.purchaseItem(sku);
        idle();
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityResult answer = store.finishPurchaseScreen(screen);
        // The store's answer is handed back to the activity as the result for that screen, as
        // Android would deliver it.
        answer(screen, answer.getResultCode(), answer.getResultData());
        return answer;
    }

    private void answer(Intent screen, int resultCode, Intent data)
    {
        shadowOf(activity).receiveResult(screen, resultCode, data);
    }

    @Test
    public void purchasesAreSupportedAfterStart()
    {
        assertTrue(libActivity.purchaseIsSupported());
    }

    @Test
    public void anUnpaidPurchaseEndsUnownedAndOtherResultsAreNotTheHelpers()
    {
        buy("gem", null);
        // An unpaid purchase still finishes the transaction with true, but reports the item as not
        // owned.
        expect("nativeHandleItemState(gem, false)", "nativeFinishedTransaction(true)");
        // Request code 1002 differs from the 1001 used with launchPurchaseFlow below, and the
        // manager must return false for it.
        assertFalse(libActivity.purchaseManager_.onActivityResult(1002, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void aPaidPurchaseEndsOwned()
    {
        buy("gem", gameKeys.getPrivate());
        expect("nativeHandleItemState(gem, true)", "nativeFinishedTransaction(true)");
    }

    @Test
    public void aBadSignatureOrAWrongPayloadFails() throws Exception
    {
        buy("gem", otherKeys.getPrivate());
        expect("nativeHandleItemState(gem, false)");

        store.payNextPurchase(gameKeys.getPrivate());
        libActivity.purchaseItem("sword");
        idle();
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent paid = store.finishPurchaseScreen(screen).getResultData();
        // The payload is changed and the data signed again with the game's key, so the signature
        // verifies and only the payload is wrong.
        String data = new JSONObject(paid.getStringExtra(BillingService.PURCHASE_DATA)).put("developerPayload", "other").toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(gameKeys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        paid.putExtra(BillingService.PURCHASE_DATA, data)
            .putExtra(BillingService.DATA_SIGNATURE, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        answer(screen, Activity.RESULT_OK, paid);
        expect("nativeHandleItemState(sword, false)");
    }

    @Test
    public void restoreHandsEachVerifiedOwnedItemToTheEngine()
    {
        buy("gem", gameKeys.getPrivate());
        buy("shield", gameKeys.getPrivate());
        buy("sword", otherKeys.getPrivate());
        expect("nativeHandleItemState(sword, false)");
        // Clearing makes the expectations below see only what the restore prints.
        printed.clear();
        libActivity.purchaseRestoreMissingPurchases();
        expect("nativeHandleItemState(gem, true)", "nativeFinishedTransaction(true)");
        expect("nativeHandleItemState(shield, true)", "nativeFinishedTransaction(true)");
        // The sword, signed with the other key, is never reported as owned.
        assertFalse(received("nativeHandleItemState(sword, true)"));
    }

    @Test
    public void consumingABoughtItemRemovesIt()
    {
        buy("gem", gameKeys.getPrivate());
        expect("nativeHandleItemState(gem, true)");
        libActivity.purchaseConsumeItem("gem");
        // The consume may finish later, so the test waits for the store to hold no purchases.
        waitUntil("gem consumed", () -> store.getPurchases("com.talrolio.quell").isEmpty());
        assertEquals(BillingService.RESULT_OK, buy("gem", gameKeys.getPrivate()).getResultData().getIntExtra(BillingService.RESPONSE_CODE, -1));
    }

    @Test
    public void listedItemsGetTheStoresPrice()
    {
        store.listItem("gem", "$0.99");
        libActivity.purchaseClearItemList();
        libActivity.purchaseAddItemToList("gem");
        libActivity.purchaseAddItemToList("sword");
        assertTrue(libActivity.purchaseQueryItemListDetails());
        expect("nativeFinishedQueryItemList(true)");
        assertEquals("$0.99", libActivity.purchaseGetItemPrice("gem"));
        // sword is added to the list but not listed in the store, so its price is an empty string.
        assertEquals("", libActivity.purchaseGetItemPrice("sword"));
    }

    @Test
    public void closingTheActivityDisposesTheHelper()
    {
        // The helper is taken before the activity is destroyed, because it is used afterwards.
        IabHelper helper = libActivity.purchaseManager_.googleIabHelper_;
        game.pause().stop().destroy();
        final List<IabResult> results = new ArrayList<IabResult>();
        helper.launchPurchaseFlow(activity, "gem", 1001, new IabHelper.OnIabPurchaseFinishedListener()
        {
            public void onIabPurchaseFinished(IabResult result, Purchase info)
            {
                results.add(result);
            }
        }, "QuellPayload");
        // The failure reaches the listener before launchPurchaseFlow returns, and no purchase
        // screen is started.
        assertTrue(results.get(0).isFailure());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }
}
