/*
 * Keeps one games-service connection and the signed-in player's name, and gates leaderboards,
 * achievements and cloud saves on them. start() creates the service and close() drops it. signIn()
 * also needs the terms answer stored in preferences. Every call that touches player data first
 * checks isSignedIn(), which reads only signedInPlayer_. Screens and toasts are posted to the UI
 * thread through the activity, so these methods can be called from the engine's thread.
 */
package com.talrolio.quell.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;

import standin.gamesservice.GamesService;

/**
 * Online leaderboards, achievements and cloud saves for the game, through the online games
 * service. Nothing reaches the service until start() connects to it and, for the player's own
 * data, until the player has accepted the provider's terms and signed in.
 */
public class OnlineManager
{
    private static final String TAG = "onlineManager";

    /** Where the player's answer to the provider's terms is kept across runs */
    private static final String PREFERENCES = "online";
    /**
     * Preference key for the terms answer; while it is absent, hasUserAcceptedProviderTerms()
     * reads false.
     */
    private static final String TERMS_ACCEPTED = "providerTermsAccepted";

    // Request codes of the service's screens
    static final int RC_LEADERBOARDS = 2001;
    /**
     * onActivityResult() uses these codes to tell results from the service's own screens apart
     * from the activity's other results.
     */
    static final int RC_ACHIEVEMENTS = 2002;

    private libActivity activity_;
    private SharedPreferences preferences_;

    /** Null until start() connects */
    private GamesService service_ = null;
    /**
     * Set from the service's signIn() answer; null means nobody is signed in, and close() and
     * signOut() put it back to null.
     */
    private String signedInPlayer_ = null;

    /**
     * Toast texts for sign-in, sign-out and failure; a null text shows no toast, because
     * showMessage() returns early.
     */
    private String onSignInMessage_ = null;
    private String onSignOutMessage_ = null;
    private String onFailMessage_ = null;

    public OnlineManager(Context context, libActivity thisActivity)
    {
        activity_ = thisActivity;
        // The preferences are private to the app and are read again on each terms check, so an
        // answer written by the dialog counts from the next call.
        preferences_ = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void start(String clientID, String clientSecret)
    {
        // Only the first start with a non-empty client ID connects; later calls keep the existing
        // service until close() nulls it, and a null or empty ID leaves online features
        // unsupported.
        if (service_ == null && clientID != null && !clientID.isEmpty())
        {
            service_ = new GamesService(clientID, clientSecret);
        }
    }

    public String getCurrentLeaderboardsAchievementsProvider()
    {
        // Answers the string "null" rather than a null reference when not connected, so the terms
        // dialog's text always has a provider name to show.
        return (service_ != null) ? service_.getName() : "null";
    }

    public boolean areLeaderboardsAchievementsSupported()
    {
        // True as soon as start() has connected; it says nothing about the terms answer or
        // sign-in.
        return service_ != null;
    }

    public boolean hasUserAcceptedProviderTerms()
    {
        return preferences_.getBoolean(TERMS_ACCEPTED, false);
    }

    public void askUserToAcceptProviderTerms()
    {
        // The dialog has to be built and shown on the UI thread, so the work is posted there and
        // this method returns before the player answers.
        activity_.runOnUiThread(new Runnable()
        {
            public void run()
            {
                DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Either button writes the answer (Accept stores true, Decline stores
                        // false), so a decline replaces an earlier acceptance; closing the dialog
                        // without a button leaves the stored answer as it was.
                        preferences_.edit().putBoolean(TERMS_ACCEPTED, id == DialogInterface.BUTTON_POSITIVE).apply();
                    }
                };
                new AlertDialog.Builder(activity_)
                        .setMessage("Leaderboards, achievements and cloud saves use " + getCurrentLeaderboardsAchievementsProvider()
                                + ". Do you accept its terms?")
                        .setPositiveButton("Accept", choice)
                        .setNegativeButton("Decline", choice)
                        .show();
            }
        });
    }

    /**
     * The texts apply to later signIn() and signOut() calls; passing null for one silences it.
     */
    public void setSignInMessages(String onSignIn, String onSignOut, String onFail)
    {
        onSignInMessage_ = onSignIn;
        onSignOutMessage_ = onSignOut;
        onFailMessage_ = onFail;
    }

    public boolean isSignedIn()
    {
        return signedInPlayer_ != null;
    }

    public void signIn()
    {
        // Without a connection or accepted terms this returns quietly, and not even the failure
        // toast is shown.
        if (service_ == null || !hasUserAcceptedProviderTerms())
        {
            return;
        }
        // A null player name from the service counts as a failed sign-in, and the failure text is
        // shown.
        signedInPlayer_ = service_.signIn();
        showMessage(isSignedIn() ? onSignInMessage_ : onFailMessage_);
    }

    public void signOut()
    {
        // Signing out when nobody is signed in does nothing and shows no toast.
        if (isSignedIn())
        {
            service_.signOut();
            signedInPlayer_ = null;
            showMessage(onSignOutMessage_);
        }
    }

    public String getSignedInUsername()
    {
        return isSignedIn() ? signedInPlayer_ : "null";
    }

    public void showLeaderboards()
    {
        // These calls do nothing when no player is signed in, and nothing is queued to run later.
        if (isSignedIn())
            showScreen(service_.getLeaderboardIntent(null), RC_LEADERBOARDS);
    }

    public void showLeaderboard(String leaderboardID)
    {
        if (isSignedIn())
            showScreen(service_.getLeaderboardIntent(leaderboardID), RC_LEADERBOARDS);
    }

    public void setLeaderboardScore(String leaderboardID, int value)
    {
        // A score set while signed out is dropped, not kept for later.
        if (isSignedIn())
            service_.submitScore(leaderboardID, value);
    }

    public void showAchievements()
    {
        if (isSignedIn())
            showScreen(service_.getAchievementsIntent(), RC_ACHIEVEMENTS);
    }

    public void unlockAchievement(String achievementID)
    {
        if (isSignedIn())
            service_.unlockAchievement(achievementID);
    }

    /**
     * Hands the player's cloud data to the engine. Answers false when nobody is signed in or
     * nothing is stored.
     */
    public boolean loadFromCloud()
    {
        // Signed out and nothing stored give the same null here, so the caller cannot tell the two
        // apart.
        String data = isSignedIn() ? service_.loadFromCloud() : null;
        if (data == null)
        {
            return false;
        }
        // The engine receives UTF-8 bytes, and the length it gets counts bytes, not characters:
        // "ab" gives 2, while "é" alone also gives 2.
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        libActivity.nativeIFStream(bytes, bytes.length);
        return true;
    }

    public void saveToCloud(String data)
    {
        if (isSignedIn())
            service_.saveToCloud(data);
    }

    public void close()
    {
        // Disconnecting only when connected lets close() be called twice, or before start().
        if (service_ != null)
        {
            service_.disconnect();
        }
        // With both fields cleared, a later start() can connect again, and isSignedIn() is false
        // without a sign-out toast being shown.
        service_ = null;
        signedInPlayer_ = null;
    }

    /**
     * The player may sign out in one of the service's screens; other request codes are not ours.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for other request codes, or with any other result code, are ignored; a sign-out
        // result goes through signOut(), so the sign-out toast shows.
        if ((requestCode == RC_LEADERBOARDS || requestCode == RC_ACHIEVEMENTS) &&
            resultCode == GamesService.RESULT_SIGNED_OUT)
        {
            signOut();
        }
    }

    private void showScreen(final Intent screen, final int requestCode)
    {
        activity_.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Starting an activity from the UI thread; the request code comes back with the
                // result to the activity.
                activity_.startActivityForResult(screen, requestCode);
            }
        });
    }

    private void showMessage(final String message)
    {
        // Unset texts (null) produce no toast and no posted work.
        if (message == null)
        {
            return;
        }
        activity_.runOnUiThread(new Runnable()
        {
            public void run()
            {
                activity_.launchToast(message);
            }
        });
    }
}
