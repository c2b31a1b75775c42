/*
 * Bridges a GLSurfaceView's render-thread callbacks to native engine code. Surface creation and
 * size changes store the GL10 handle in a static field that getGL returns. A resize also reads the
 * display's horizontal and vertical DPI and passes them along with the new pixel size. Each frame
 * renders natively, then posts the activity's update to the UI thread. Touch, pause and resume
 * become native calls, and the advert methods forward to an AdvertManager built in the
 * constructor.
 */
package com.talrolio.quell.library;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class EngineGLRenderer implements GLSurfaceView.Renderer {
    public static GL10 getGL() {
        return GLcontext_;
    }
    /**
     * Static, so one handle is shared by every renderer instance; it stays null until the first
     * onSurfaceCreated.
     */
    public static GL10 GLcontext_;

    private static final String TAG = "EngineGLRenderer";

    private libActivity activity_;
    private AdvertManager advertManager_;

    public EngineGLRenderer(Context context, libActivity activity) {
        activity_ = activity;
        advertManager_ = new AdvertManager(context, activity_);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLcontext_ = gl;

        // Android calls this before onSurfaceChanged and onDrawFrame for a new surface, so native
        // clearing happens ahead of any resize or render.
        nativeClear();
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GLcontext_ = gl;

        DisplayMetrics dm = new DisplayMetrics();
        activity_.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float xDpi = dm.xdpi;
        float yDpi = dm.ydpi;

        nativeResize(w, h, xDpi, yDpi);
    }

    public void onDrawFrame(GL10 gl) {
        nativeRender();

        // The update is queued asynchronously and the render thread does not wait for it, so a
        // slow update can overlap the next frame.
        activity_.runOnUiThread(new Runnable() {
            public void run() {
                activity_.update();
            }
        });
    }

    public void onPause() {
        nativePause();
    }

    public void onResume() {
        nativeResume();
    }

    /**
     * Native action codes are 0 for down, 1 for up (or a cancelled gesture) and 2 for move; any
     * other action is dropped.
     */
    public void handleTouchEvent(int action, float x, float y) {
        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
                nativeOnTouch(0, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                nativeOnTouch(1, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                nativeOnTouch(2, x, y);
                break;
            default:
                break;
        }
    }

    void advertSetup(String advertTitleID, boolean largeBanner, float marginLeft, float marginTop, float marginRight, float marginBottom) {
        advertManager_.advertSetup(advertTitleID, largeBanner, marginLeft, marginTop, marginRight, marginBottom);
    }
    void advertShow() {
        advertManager_.advertShow();
    }
    void advertHide() {
        advertManager_.advertHide();
    }
    void advertRefresh() {
        advertManager_.advertRefresh();
    }

    private native void nativeRender();
    private native void nativeResume();
    private native void nativePause();
    private native void nativeResize(int w, int h, float xDpi, float yDpi);
    private native void nativeClear();
    private native void nativeOnTouch(int action, float xPos, float yPos);
}
