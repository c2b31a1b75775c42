/*
 * Checks the game's online calls against GamesService. It covers setup with a client ID, and a
 * terms dialog that must be accepted before sign-in works. It covers sign-in and sign-out messages
 * shown in alert dialogs. It also covers scores, achievements, screens and cloud saves, which take
 * effect only while signed in. The service's state is static and is reset before each test, and
 * the three messages set there are the texts later compared against the dialogs.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.gamesservice.GamesService;

public class OnlineTest extends GameHarness
{
    @Before
    public void setUpOnline()
    {
        GamesService.reset();
        libActivity.onlineSetSignInMessages("Signed in", "Signed out", "Sign-in failed");
    }

    /** Answers the terms dialog as the player */
    private void answerTerms(int button)
    {
        libActivity.onlineAskUserToAcceptProviderTerms();
        idle();
        // The looper runs before the button is clicked so the dialog is shown, and again so the
        // click's handling completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private String lastMessage()
    {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when the latest dialog is not showing, so a missing message fails the
        // comparison.
        return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    private void signIn(String player)
    {
        libActivity.onlineSetupLeaderboardsAchievements("client", "secret");
        GamesService.setDevicePlayer(player);
        // The terms are accepted before signing in, as sign-in without them leaves the player
        // signed out.
        answerTerms(DialogInterface.BUTTON_POSITIVE);
        libActivity.onlineSignIn();
    }

    @Test
    public void theProviderIsTheServiceOnlyOnceSetUpWithAClientId()
    {
        // Until set up, the provider is reported as the string "null", not a null reference.
        assertEquals("null", libActivity.onlineGetCurrentLeaderboardsAchievementsProvider());
        // An empty client ID counts as no setup.
        libActivity.onlineSetupLeaderboardsAchievements("", "secret");
        assertEquals("null", libActivity.onlineGetCurrentLeaderboardsAchievementsProvider());
        assertFalse(libActivity.onlineAreLeaderboardsAchievementsSupported());
        libActivity.onlineSetupLeaderboardsAchievements("client", "secret");
        assertEquals(GamesService.NAME, libActivity.onlineGetCurrentLeaderboardsAchievementsProvider());
        assertTrue(libActivity.onlineAreLeaderboardsAchievementsSupported());
    }

    @Test
    public void acceptingTheTermsLetsThePlayerSignIn()
    {
        libActivity.onlineSetupLeaderboardsAchievements("client", "secret");
        GamesService.setDevicePlayer("Ann");
        libActivity.onlineSignIn();
        // Signing in before the terms are accepted has no effect.
        assertFalse(libActivity.onlineIsSignedIn());
        answerTerms(DialogInterface.BUTTON_POSITIVE);
        assertTrue(libActivity.onlineHasUserAcceptedProviderTerms());
        libActivity.onlineSignIn();
        assertEquals("Signed in", lastMessage());
        assertTrue(libActivity.onlineIsSignedIn());
        assertEquals("Ann", libActivity.onlineGetSignedInUsername());
    }

    @Test
    public void decliningTheTermsLeavesThePlayerSignedOut()
    {
        libActivity.onlineSetupLeaderboardsAchievements("client", "secret");
        GamesService.setDevicePlayer("Ann");
        answerTerms(DialogInterface.BUTTON_NEGATIVE);
        libActivity.onlineSignIn();
        assertFalse(libActivity.onlineHasUserAcceptedProviderTerms());
        assertFalse(libActivity.onlineIsSignedIn());
        // With no one signed in, the username is also the string null.
        assertEquals("null", libActivity.onlineGetSignedInUsername());
    }

    @Test
    public void signInWithNoPlayerFailsAndSignOutSaysSo()
    {
        // A null player means the device has no one to sign in as.
        signIn(null);
        assertEquals("Sign-in failed", lastMessage());
        assertFalse(libActivity.onlineIsSignedIn());
        signIn("Ann");
        libActivity.onlineSignOut();
        assertEquals("Signed out", lastMessage());
        assertFalse(libActivity.onlineIsSignedIn());
    }

    @Test
    public void scoresAndAchievementsReachTheServiceOnlyWhileSignedIn()
    {
        libActivity.onlineSetupLeaderboardsAchievements("client", "secret");
        libActivity.onlineSetLeaderboardScore("board", 10);
        libActivity.onlineUnlockAchievement("first");
        signIn("Ann");
        // Scores and achievements sent before signing in are not kept: after sign-in the service
        // still holds none.
        assertNull(GamesService.getScore("client", "Ann", "board"));
        assertFalse(GamesService.isUnlocked("client", "Ann", "first"));
        libActivity.onlineSetLeaderboardScore("board", 20);
        libActivity.onlineUnlockAchievement("first");
        assertEquals(20, (int) GamesService.getScore("client", "Ann", "board"));
        assertTrue(GamesService.isUnlocked("client", "Ann", "first"));
    }

    private Intent screen()
    {
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void eachShowStartsItsScreenAndSigningOutThereSignsOut()
    {
        signIn("Ann");
        libActivity.onlineShowLeaderboards();
        Intent leaderboards = screen();
        assertEquals(GamesService.ACTION_LEADERBOARDS, leaderboards.getAction());
        // The all-leaderboards screen carries no leaderboard ID extra.
        assertNull(leaderboards.getStringExtra(GamesService.EXTRA_LEADERBOARD_ID));
        libActivity.onlineShowLeaderboard("board");
        assertEquals("board", screen().getStringExtra(GamesService.EXTRA_LEADERBOARD_ID));
        libActivity.onlineShowAchievements();
        Intent achievements = screen();
        assertEquals(GamesService.ACTION_ACHIEVEMENTS, achievements.getAction());
        // A screen's RESULT_SIGNED_OUT answer signs the game out.
        shadowOf(activity).receiveResult(achievements, GamesService.RESULT_SIGNED_OUT, null);
        assertFalse(libActivity.onlineIsSignedIn());
    }

    @Test
    public void cloudDataSavedIsLoadedToTheEngineWhileSignedIn()
    {
        libActivity.onlineSetupLeaderboardsAchievements("client", "secret");
        libActivity.onlineSaveToCloud("level=2");
        // Loading fails while signed out.
        assertFalse(libActivity.onlineLoadFromCloud());
        signIn("Ann");
        // Still false after sign-in, as the save made while signed out was not stored.
        assertFalse(libActivity.onlineLoadFromCloud());
        libActivity.onlineSaveToCloud("level=3");
        assertTrue(libActivity.onlineLoadFromCloud());
        // The loaded data is read back through the engine's stream calls, sized first and then
        // filled.
        byte[] data = new byte[libActivity.nativeOFStreamSize()];
        libActivity.nativeOFStreamRead(data);
        // new String uses the platform charset, which is enough for this ASCII text.
        assertEquals("level=3", new String(data));
    }
}
