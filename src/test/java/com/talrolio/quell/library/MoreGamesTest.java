/*
 * Checks the MoreGames screen. It covers which page URL loads for each cache option and device
 * model, and that the page's web view joins its full-screen dialog only once loaded with a network
 * present. It also covers which intent showIntent starts for a product ID.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.beldedex.moregames.MoreGames;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MoreGamesTest extends GameHarness
{
    /** Shows the More Games page and answers the web view of its full-screen dialog */
    private WebView page(boolean cache)
    {
        MoreGames moreGames = new MoreGames(activity);
        moreGames.vSetCacheOption(cache);
        try
        {
            moreGames.showMoreGamesPage();
        }
        finally
        {
            // The option goes back to true whether or not showing succeeds, so the next call
            // starts from caching.
            moreGames.vSetCacheOption(true);
        }
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The page's web view joins the dialog only once it has loaded: it is read from the task that made both
        return ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "this$1"), "wv");
    }

    private static String url(WebView page)
    {
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void theFirePageByDefaultTheNookPageOnANookAndTheOriginWithoutCache()
    {
        // With the cache option on, the page comes from the assets host and with it off from the
        // origin host; the model string set below switches fire.html to nook.html.
        assertEquals("https://assets.games-portal.example/mg2/fire.html", url(page(true)));
        assertEquals("https://origin-assets.example/mg2/fire.html", url(page(false)));
        ShadowBuild.setModel("NOOKcolor");
        assertEquals("https://assets.games-portal.example/mg2/nook.html", url(page(true)));
    }

    /** The page as the web view loads it: started, then finished */
    private static void load(WebView page)
    {
        // Only the web view client's callbacks are called; nothing is fetched.
        shadowOf(page).getWebViewClient().onPageStarted(page, url(page), null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url(page));
    }

    @Test
    public void theLoadedPageJoinsTheDialogAndWithoutANetworkAnErrorShowsInstead()
    {
        WebView page = page(true);
        load(page);
        assertNotNull(page.getParent());
        // With no active network, a finished load leaves the new page's view without a parent, as
        // an error is shown instead.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        page = page(true);
        load(page);
        assertNull(page.getParent());
    }

    @Test
    public void showIntentOpensTheShopOnANookAndTheStoreLinkElsewhere()
    {
        new MoreGames(activity).showIntent("123");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // On the default model the product ID goes into the store link's p parameter.
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=123", store.getDataString());
        ShadowBuild.setModel("BNTV250");
        new MoreGames(activity).showIntent("123");
        Intent shop = shadowOf(activity).getNextStartedActivity();
        // On the BNTV250 model the ID goes into an extra of a shop-details action instead of a
        // link.
        assertEquals("com.bn.sdk.shop.details", shop.getAction());
        assertEquals("123", shop.getStringExtra("product_details_ean"));
    }
}
