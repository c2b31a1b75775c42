/*
 * Drives the library activity's overlay calls and checks what the user would see: a web view
 * placed by its margins and loaded with its URL, a single progress wheel, a three-button alert
 * whose chosen option reaches the engine as an index, and a toast shown as an alert. Dialogs are
 * read from Robolectric's shadow of the latest alert dialog.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OverlayTest extends GameHarness
{
    /**
     * Idles before reading the latest alert, so the test sees the dialog that its preceding call
     * opened.
     */
    private AlertDialog dialog()
    {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aWebViewOpensWithTheMarginsAndTheURLAndCloses()
    {
        // The left margin 10.7 is passed as a float and checked as 10, so a fractional margin is
        // cut toward zero rather than rounded to 11.
        libActivity.startWebView("http://example.com/help", 10.7f, 20f, 30f, 40f);
        assertEquals(1, shown(WebView.class));
        WebView page = libActivity.webView_;
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) page.getLayoutParams();
        assertEquals(10, margins.leftMargin);
        assertEquals(20, margins.topMargin);
        assertEquals(30, margins.rightMargin);
        assertEquals(40, margins.bottomMargin);
        assertEquals("http://example.com/help", shadowOf(page).getLastLoadedUrl());
        libActivity.endWebView();
        assertEquals(0, shown(WebView.class));
    }

    @Test
    public void oneProgressWheelShowsHoweverOftenAsked()
    {
        libActivity.showProgressWheel(true);
        // The second request must not add a second wheel, and one false call then removes the only
        // one.
        libActivity.showProgressWheel(true);
        assertEquals(1, shown(ProgressBar.class));
        libActivity.showProgressWheel(false);
        assertEquals(0, shown(ProgressBar.class));
    }

    @Test
    public void eachOfThreeAlertOptionsReachesTheEngine()
    {
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
        // Passes 0, 1 and 2 click the negative, neutral and positive buttons (No, Later, Yes) in
        // turn, and the engine must be told that same index.
        for (int option = 0; option < 3; option++)
        {
            libActivity.launchAlertWithThreeOptions("Quit?", "Progress is saved.", "No", "Later", "Yes");
            AlertDialog alert = dialog();
            assertEquals("Quit?", shadowOf(alert).getTitle().toString());
            assertEquals("Progress is saved.", shadowOf(alert).getMessage().toString());
            assertEquals("No", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            assertEquals("Later", alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
            assertEquals("Yes", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            alert.getButton(buttons[option]).performClick();
            expect("nativeHandleAlertOption(" + option + ")");
        }
    }

    @Test
    public void aToastShowsItsMessageWithOK()
    {
        activity.launchToast("Saved");
        AlertDialog toast = dialog();
        assertTrue(toast.isShowing());
        assertEquals("Saved", shadowOf(toast).getMessage().toString());
        // The toast's single checked button is the negative one, labelled OK.
        assertEquals("OK", toast.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
