/*
 * Checks that keys and controller motion sent to the game's view reach the engine only when
 * activity.update polls them, and that pausing releases held keys and drops input until resume.
 * Also checks the model-based isXperia queries.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class InputTest extends GameHarness
{
    private void key(int action, int keyCode)
    {
        view().dispatchKeyEvent(new KeyEvent(action, keyCode));
    }

    private void move(int source, float x)
    {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_HAT_Y, 1);
        // One pointer, with X set to the given value and HAT_Y to 1; the other arguments give no
        // meta or button state, precision 1, device 0 and the given source.
        view().dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {pointer}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1, 1, 0, 0, source, 0));
    }

    @Test
    public void keyDownAndUpReachTheEngineInOrderAtTheNextPoll()
    {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
        sleep(100);
        // After 100 ms nothing has reached the engine, so keys wait for the next update rather
        // than being sent as they arrive.
        assertFalse(received("nativeOnKey(0, 96)"));
        activity.update();
        expect("nativeOnKey(0, 96)", "nativeOnKey(1, 96)");
        // The repeated press is passed on once; 96 is KEYCODE_BUTTON_A, and action 0 is down, 1 is
        // up.
        assertEquals(1, count("nativeOnKey(0, 96)"));
    }

    @Test
    public void aControllerStickReachesTheEngineAndATouchScreenMotionDoesNot()
    {
        move(InputDevice.SOURCE_TOUCHSCREEN, 0.25f);
        move(InputDevice.SOURCE_JOYSTICK, 0.5f);
        activity.update();
        // The stick's x of 0.5 comes first and HAT_Y's 1 last, with the other axes 0.
        expect("nativeOnController(0.5, 0, 0, 0, 0, 1)");
        assertFalse(received("nativeOnController(0.25, 0, 0, 0, 0, 1)"));
    }

    @Test
    public void pauseReleasesAHeldKeyAndStopsInputUntilResume()
    {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        activity.update();
        game.pause();
        // Pausing sends the up for the held left key (21) before the pause itself.
        expect("nativeOnKey(0, 21)", "nativeOnKey(1, 21)", "nativePause()");
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        game.resume();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        activity.update();
        expect("nativeOnKey(0, 19)");
        // Right (22), pressed while paused, is dropped; up (19), pressed after resume, is passed
        // on at the next update.
        assertFalse(received("nativeOnKey(0, 22)"));
    }

    @Test
    public void xperiaChecksFollowTheDeviceModel()
    {
        // R800i counts for isXperia without swapped keys, SO-01D with them, and any other model as
        // neither.
        ShadowBuild.setModel("R800i");
        assertTrue(libActivity.isXperia());
        assertFalse(libActivity.xperiaAreXOkeysSwapped());
        ShadowBuild.setModel("SO-01D");
        assertTrue(libActivity.isXperia());
        assertTrue(libActivity.xperiaAreXOkeysSwapped());
        ShadowBuild.setModel("Nexus 5");
        assertFalse(libActivity.isXperia());
        assertFalse(libActivity.xperiaAreXOkeysSwapped());
    }
}
