package standin.gamesservice;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the online games service (sign-in, leaderboards, achievements and cloud saves),
 * which is not rebuilt here. It keeps its state in memory for the run. It signs in only the
 * device's player, whom a test or the start adds; with none, sign-in fails. It keeps each player's
 * best scores, unlocked achievements and cloud data, and gives the intents of its screens.
 * An instance is one connection of the game to the service.
 */
public final class GamesService
{
    public static final String NAME = "StandInGames";

    public static final String ACTION_LEADERBOARDS = "standin.gamesservice.LEADERBOARDS";
    public static final String ACTION_ACHIEVEMENTS = "standin.gamesservice.ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    /** A screen's result when the player signed out in it */
    public static final int RESULT_SIGNED_OUT = 10001;

    private static String devicePlayer_ = null;
    private static final Map<String, Integer> scores_ = new HashMap<String, Integer>();
    private static final Set<String> achievements_ = new HashSet<String>();
    private static final Map<String, String> saves_ = new HashMap<String, String>();

    private final String clientId_;
    private boolean connected_ = true;
    private String player_ = null;

    public GamesService(String clientId, String clientSecret)
    {
        clientId_ = clientId;
    }

    public String getName()
    {
        return NAME;
    }

    /** Signs in the device's player: answers the name, or null when the device has none */
    public String signIn()
    {
        synchronized (GamesService.class)
        {
            player_ = connected_ ? devicePlayer_ : null;
        }
        return player_;
    }

    public void signOut()
    {
        player_ = null;
    }

    public void disconnect()
    {
        connected_ = false;
        player_ = null;
    }

    /** Keeps the player's best score on a leaderboard */
    public void submitScore(String leaderboardId, int score)
    {
        synchronized (GamesService.class)
        {
            String key = key(leaderboardId);
            Integer best = scores_.get(key);
            if (best == null || score > best)
                scores_.put(key, score);
        }
    }

    public void unlockAchievement(String achievementId)
    {
        synchronized (GamesService.class)
        {
            achievements_.add(key(achievementId));
        }
    }

    /** The leaderboard screen: one leaderboard, or all of them when the id is null */
    public Intent getLeaderboardIntent(String leaderboardId)
    {
        requirePlayer();
        return new Intent(ACTION_LEADERBOARDS).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    public Intent getAchievementsIntent()
    {
        requirePlayer();
        return new Intent(ACTION_ACHIEVEMENTS);
    }

    public void saveToCloud(String data)
    {
        synchronized (GamesService.class)
        {
            saves_.put(key(""), data);
        }
    }

    /** The player's saved data, or null when nothing is saved */
    public String loadFromCloud()
    {
        synchronized (GamesService.class)
        {
            return saves_.get(key(""));
        }
    }

    /** Only a signed-in player may use the service */
    private void requirePlayer()
    {
        if (player_ == null)
            throw new IllegalStateException("No player is signed in");
    }

    /** Where the service keeps something of the signed-in player of this game */
    private String key(String id)
    {
        requirePlayer();
        return clientId_ + "/" + player_ + "/" + id;
    }

    /** A test's or the start's call: the player signed in on this device, or null for none */
    public static synchronized void setDevicePlayer(String name)
    {
        devicePlayer_ = name;
    }

    /** A test's call: a player's best score on a leaderboard, or null */
    public static synchronized Integer getScore(String clientId, String player, String leaderboardId)
    {
        return scores_.get(clientId + "/" + player + "/" + leaderboardId);
    }

    /** A test's call: whether a player unlocked an achievement */
    public static synchronized boolean isUnlocked(String clientId, String player, String achievementId)
    {
        return achievements_.contains(clientId + "/" + player + "/" + achievementId);
    }

    /** A test's call: forget every player, score, achievement and save */
    public static synchronized void reset()
    {
        devicePlayer_ = null;
        scores_.clear();
        achievements_.clear();
        saves_.clear();
    }
}
