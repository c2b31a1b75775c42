package com.talrolio.quell.library;

import android.content.Context;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Gathers key presses and game controller motion from the game view and hands them to the native
 * engine once a frame, on the render thread.
 */
public class InputManager
{
    /**
     * Log tag, kept as the engine's other managers name theirs.
     */
    private static final String TAG = "inputManager";

    private libActivity activity_;

    /** What was gathered since the last poll, in the order it happened */
    private ArrayList<Runnable> pendingInput_ = new ArrayList<Runnable>();

    /** Key codes pressed and not yet released */
    private ArrayList<Integer> keysDown_ = new ArrayList<Integer>();

    private boolean paused_;
    private boolean closed_;

    public InputManager(Context context, libActivity thisActivity)
    {
        activity_ = thisActivity;
    }

    public void setup()
    {
        paused_ = false;
        closed_ = false;
    }

    public void pause()
    {
        // Release every key still held, so none sticks while the game is paused
        synchronized (this)
        {
            for (Integer keyCode : keysDown_)
            {
                // These releases are queued even though paused_ is set just below, because
                // queueKey checks neither flag.
                queueKey(1, keyCode);
            }
            // Emptied so that the real key-up, when it comes, finds nothing to remove and sends no
            // second release.
            keysDown_.clear();
            paused_ = true;
        }
        // Hands the releases over now instead of waiting for the next frame's poll.
        poll();
    }

    public synchronized void resume()
    {
        paused_ = false;
    }

    public void close()
    {
        synchronized (this)
        {
            closed_ = true;
            // Unlike pause, close sends no releases: held keys and undelivered input are dropped.
            keysDown_.clear();
            pendingInput_.clear();
        }
    }

    /**
     * Called every frame: hands the engine what was gathered since the last call.
     */
    public void poll()
    {
        final ArrayList<Runnable> input;
        synchronized (this)
        {
            // With nothing gathered, nothing is posted to the render thread.
            if (pendingInput_.isEmpty())
            {
                return;
            }
            // The gathered list is swapped for a fresh one under the lock. The render thread can
            // then walk it without the lock while new input goes to the new list.
            input = pendingInput_;
            pendingInput_ = new ArrayList<Runnable>();
        }

        activity_.runOnRenderThread(new Runnable()
        {
            public void run()
            {
                for (Runnable event : input)
                {
                    event.run();
                }
            }
        });
    }

    public synchronized void keyDown(int keyCode, KeyEvent event)
    {
        // A key held down repeats its press; the engine hears it once
        if (!paused_ && !closed_ && !keysDown_.contains(keyCode))
        {
            keysDown_.add(keyCode);
            queueKey(0, keyCode);
        }
    }

    public synchronized void keyUp(int keyCode, KeyEvent event)
    {
        // The cast picks remove(Object). remove(int) would take the key code as a list index.
        if (!paused_ && !closed_ && keysDown_.remove((Integer) keyCode))
        {
            queueKey(1, keyCode);
        }
    }

    /**
     * Passes a game controller's sticks and d-pad (hat) to the engine. Motion from anything other
     * than a joystick or gamepad is ignored.
     */
    public synchronized void handleControllerEvent(MotionEvent event)
    {
        int source = event.getSource();
        // Each source constant carries a class bit besides its own bits, so every bit must match,
        // not just any one.
        boolean fromController = ((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) ||
                                 ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD);
        // Only ACTION_MOVE carries new axis positions; other actions are dropped.
        if (paused_ || closed_ || !fromController || event.getAction() != MotionEvent.ACTION_MOVE)
        {
            return;
        }

        // Read now, so the engine gets this event's positions even though the runnable runs later
        // on the render thread.
        final float x = event.getAxisValue(MotionEvent.AXIS_X);
        final float y = event.getAxisValue(MotionEvent.AXIS_Y);
        final float z = event.getAxisValue(MotionEvent.AXIS_Z);
        final float rz = event.getAxisValue(MotionEvent.AXIS_RZ);
        final float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        final float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        // Every move is queued; none are merged, so the engine hears each one in order.
        pendingInput_.add(new Runnable()
        {
            public void run()
            {
                nativeOnController(x, y, z, rz, hatX, hatY);
            }
        });
    }

    /**
     * Native action codes are 0 for a press and 1 for a release.
     */
    private void queueKey(final int action, final int keyCode)
    {
        pendingInput_.add(new Runnable()
        {
            public void run()
            {
                nativeOnKey(action, keyCode);
            }
        });
    }

    /**
     * Reads Build.MODEL: the Xperia Play's models are R800i, R800a, R800at and R800x, and SO-01D in
     * Japan.
     */
    public boolean isXperia()
    {
        return Build.MODEL.startsWith("R800") || Build.MODEL.equals("SO-01D");
    }

    /**
     * Reads Build.MODEL: the Japanese Xperia Play, SO-01D, confirms with circle in place of cross.
     */
    public boolean xperiaAreXOkeysSwapped()
    {
        return Build.MODEL.equals("SO-01D");
    }

    private native void nativeOnKey(int action, int keyCode);
    private native void nativeOnController(float x, float y, float z, float rz, float hatX, float hatY);
}
