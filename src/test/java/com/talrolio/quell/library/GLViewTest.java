/*
 * Checks that the GL view passes renderer callbacks, touches and the accelerometer on to the
 * engine, as seen in the lines it prints. Renderer calls run on the GL thread through onGLThread,
 * and main-thread work is flushed with idle.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class GLViewTest extends GameHarness
{
    @Test
    public void theRenderersCallbacksReachTheEngineAndAFrameUpdatesTheGame() throws InterruptedException
    {
        final EngineGLRenderer renderer = view().GetRenderer();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The exit request alone must not finish the activity; it takes effect only after a frame
        // is drawn, as the two isFinishing checks show.
        libActivity.exitGame();
        onGLThread(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 480, 800);
        });
        // The density values are formatted with no decimals, so the engine is expected to print
        // them as whole numbers.
        expect("nativeClear()", String.format("nativeResize(480, 800, %.0f, %.0f)", dm.xdpi, dm.ydpi));
        idle();
        assertFalse(activity.isFinishing());
        onGLThread(() -> renderer.onDrawFrame(null));
        expect("nativeRender()");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchesReachTheEngine()
    {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL};
        for (int action : actions)
        {
            view().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 20.5f, 0));
        }
        // MotionEvent's DOWN, UP and MOVE are 0, 1 and 2, so the expected order is down, move, up;
        // the cancel, action 3, is not passed on.
        expect("nativeOnTouch(0, 10, 20.5)", "nativeOnTouch(2, 10, 20.5)", "nativeOnTouch(1, 10, 20.5)");
        assertFalse(received("nativeOnTouch(3, 10, 20.5)"));
    }

    @Test
    public void theDevicesOrientationReachesTheEngine()
    {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // A new activity is built so that it finds the accelerometer added above.
        Robolectric.buildActivity(libActivity.class).setup();
        // The device turned on its side: gravity along its x axis
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1).setValues(new float[] {-9.81f, 0f, 0f}).build());
        // Gravity of -9.81 along x is expected to give 90 degrees.
        expect("nativeSetOrientationDegrees(90)");
    }
}
