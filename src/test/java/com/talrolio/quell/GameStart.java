package com.talrolio.quell;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talrolio.quell.library.libActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start (see the README): runs the game's activity under Robolectric, its Android host here,
 * as Android starts it: through its launcher intent with a QUELL_ANDROID_FLAGS extra (the
 * quell.flags property), to resumed with window focus, then paused, resumed and finished. The
 * engine stand-in prints what it received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
    @Test
    public void start() throws InterruptedException
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talrolio.quell")
                .putExtra("QUELL_ANDROID_FLAGS", System.getProperty("quell.flags", "-start"));
        step("start");
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<libActivity> game = Robolectric.buildActivity(libActivity.class, launch).setup();
        // Focus is given after resume, in the order Android gives it.
        game.windowFocusChanged(true);
        step("pause");
        game.pause();
        step("resume");
        game.resume();
        step("finish");
        // finish() alone ends nothing here; the controller then drives the remaining lifecycle
        // calls.
        game.get().finish();
        game.pause().stop().destroy();
        step("finished");
    }

    /** Lets the game run a second, then names the next step */
    private static void step(String name) throws InterruptedException
    {
        // Runs main-looper tasks due within the next second. The sleep gives threads off the
        // looper real time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(200);
        System.out.println("== " + name);
    }
}
