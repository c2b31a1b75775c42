package com.talrolio.quell.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as Android does, through its launcher intent, to resumed, and reads what the
 * engine stand-in received from what it prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness
{
    /** Every line printed, the engine stand-in's among them */
    static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    static
    {
        // Only println(String) is recorded; print and the other println overloads are not.
        // Autoflush keeps the console output in step.
        System.setOut(new PrintStream(System.out, true)
        {
            @Override
            public void println(String line)
            {
                printed.add(line);
                super.println(line);
            }
        });
    }

    ActivityController<libActivity> game;
    libActivity activity;

    @Before
    public void startGame()
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talrolio.quell").putExtra("QUELL_ANDROID_FLAGS", "-test");
        // Cleared before setup so this test's startup lines are kept and the previous test's are
        // gone.
        printed.clear();
        game = Robolectric.buildActivity(libActivity.class, launch).setup();
        activity = game.get();
    }

    EngineGLSurfaceView view()
    {
        // The game's view is the first child of the content frame.
        return (EngineGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the main thread until the engine has received these lines in this order; fails after 5 s */
    static void expect(final String... lines)
    {
        waitUntil("The engine received " + Arrays.toString(lines), new BooleanSupplier()
        {
            public boolean getAsBoolean()
            {
                return received(lines);
            }
        });
    }

    /** Runs the main thread until the condition holds; fails after 5 s */
    static void waitUntil(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean())
        {
            // The message lists everything printed, to show what arrived instead.
            assertTrue(what + "; printed: " + printed, System.currentTimeMillis() < end);
            idle();
            // Sleeping lets the GL and loader threads print between runs of the main thread.
            sleep(10);
        }
    }

    static boolean received(String... lines)
    {
        // A synchronized list must be locked by hand while iterated, since other threads keep
        // adding to it.
        synchronized (printed)
        {
            int found = 0;
            for (String line : printed)
            {
                // The lines must appear in order, but other lines may come between them. Each
                // printed line matches one expected line at most, so a line expected twice must be
                // printed twice.
                if (found < lines.length && line.equals(lines[found]))
                    found++;
            }
            return found == lines.length;
        }
    }

    static int count(String line)
    {
        return Collections.frequency(new ArrayList<String>(printed), line);
    }

    /** What the overlay shows of a kind */
    static int shown(Class<?> kind)
    {
        idle();
        int shown = 0;
        for (int i = 0; i < libActivity.matchParentLayout_.getChildCount(); i++)
        {
            if (kind.isInstance(libActivity.matchParentLayout_.getChildAt(i)))
                shown++;
        }
        return shown;
    }

    /** Runs the task on the GL thread, as that thread runs the renderer, and waits for it */
    void onGLThread(final Runnable task) throws InterruptedException
    {
        final CountDownLatch done = new CountDownLatch(1);
        view().queueEvent(new Runnable()
        {
            public void run()
            {
                task.run();
                done.countDown();
            }
        });
        // Fails if the GL thread has not run the task within 5 s.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Runs what is due on the main thread */
    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }
}
