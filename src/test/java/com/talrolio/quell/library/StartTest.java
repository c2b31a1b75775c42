/*
 * Checks the game activity's life cycle against the calls it makes into the native engine. Start
 * passes flags and resumes; pause, resume and focus changes pause and resume the engine and the
 * update timer; destroy shuts the engine and online managers down; back, menu and update hand
 * requests on or act on them. The update timer is observed by whether a low-profile request
 * reaches the game view once the main looper runs on.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartTest extends GameHarness
{
    @Test
    public void startPassesTheFlagsAndShowsAFullScreenPortraitGameViewUnderTheOverlay()
    {
        // Flags are passed twice, once empty and once with -test, before the engine is asked for
        // its preferred orientation and resumed.
        expect("nativeInit()", "nativePassFlags()", "nativePassFlags(-test)", "nativeDoesPreferLandscape()", "nativeResume()");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The game view is child 0 and the overlay layout child 1, so the overlay draws over the
        // game.
        assertSame(view(), content.getChildAt(0));
        assertSame(libActivity.matchParentLayout_, content.getChildAt(1));
    }

    /** The update timer applies a low-profile request only while it runs */
    private boolean timerRuns()
    {
        // Resetting the view to visible first keeps a low-profile flag left by an earlier check
        // from passing for a running timer.
        view().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        libActivity.systemUILowProfile(false);
        libActivity.systemUILowProfile(true);
        // Advancing the main looper's clock 600 ms gives a running timer the chance to apply the
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return view().getSystemUiVisibility() == View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    @Test
    public void pauseResumeAndFocusPauseAndResumeTheEngineAndTheTimer()
    {
        assertTrue(timerRuns());
        game.pause();
        expect("nativePause()");
        assertFalse(timerRuns());
        game.resume();
        // Each expect repeats the calls before it, so the engine must see pause and resume
        // alternate.
        expect("nativePause()", "nativeResume()");
        assertTrue(timerRuns());
        game.windowFocusChanged(false);
        expect("nativePause()", "nativeResume()", "nativePause()");
        assertFalse(timerRuns());
        game.windowFocusChanged(true);
        expect("nativePause()", "nativeResume()", "nativePause()", "nativeResume()");
        assertTrue(timerRuns());
    }

    @Test
    public void destroyShutsTheEngineDownAndClosesTheManagers()
    {
        libActivity.onlineSetupLeaderboardsAchievements("client", "secret");
        game.pause().stop().destroy();
        expect("nativeDone()");
        // After destroy the provider is reported as the string "null".
        assertEquals("null", libActivity.onlineGetCurrentLeaderboardsAchievementsProvider());
    }

    @Test
    public void backAsksTheEngineFirstThenFinishesAndTheMenuShowsAsTheEngineLeavesIt()
    {
        activity.onBackPressed();
        expect("nativeHandleBack()");
        assertTrue(activity.isFinishing());
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu()));
        expect("nativeHandleMenu()");
    }

    @Test
    public void updateFinishesOnExitAndLaunchesNookRequests()
    {
        // The Nook request is acted on by update, which opens the shop's details screen with the
        // game's EAN as an extra.
        libActivity.nook_launchSpecificGame("123");
        activity.update();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.bn.sdk.shop.details", shop.getAction());
        assertEquals("123", shop.getStringExtra("product_details_ean"));

        libActivity.nook_launchMoreGames();
        activity.update();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        libActivity.exitGame();
        // The exit request takes effect through update, which finishes the activity.
        activity.update();
        assertTrue(activity.isFinishing());
    }
}
