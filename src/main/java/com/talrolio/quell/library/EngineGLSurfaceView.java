/*
 * Hosts the engine's GL rendering in an Android view and routes input and lifecycle events to it.
 * The constructor keeps the EGL context across pauses where the platform allows, installs the
 * renderer, and takes focus so key events reach this view. Touch events go to the renderer, while
 * controller motion and key presses go to the activity's input manager before the default
 * handling. Dimming the system UI takes two steps: setDimUI records a pending change and updateUI
 * applies it later. Pause and resume are queued for the renderer on the render thread before the
 * view's own lifecycle call.
 */
package com.talrolio.quell.library;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

class EngineGLSurfaceView extends GLSurfaceView {
    private EngineGLRenderer renderer_;
    private static final String TAG = "quell_library_gl";
    private static libActivity activity_;
    /**
     * Static, so these are shared by all instances; the constructor resets both to false.
     */
    private static boolean shouldDimUI_ = false;
    private static boolean shouldChangeUI_ = false;

    public EngineGLSurfaceView(Context context, libActivity thisActivity) {
        super(context);

        activity_ = thisActivity;
        shouldDimUI_ = false;
        shouldChangeUI_ = false;

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setPreserveEGLContextOnPause(true);
        }

        renderer_ = new EngineGLRenderer(context, thisActivity);
        this.setRenderer(renderer_);

        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        if (renderer_ != null) {
            renderer_.handleTouchEvent(action, x, y);
        }

        // Returning true claims the gesture, so later move and up events keep arriving, even for
        // actions the renderer drops.
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        activity_.inputManager_.handleControllerEvent(event);

        return super.onGenericMotionEvent(event);
    }

    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        activity_.inputManager_.keyDown(keyCode, event);

        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        activity_.inputManager_.keyUp(keyCode, event);

        return super.onKeyUp(keyCode, event);
    }

    public void updateUI() {
        if (shouldChangeUI_) {
            if (shouldDimUI_) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }

        // Cleared even when nothing was applied on older platforms, so each request is consumed by
        // one updateUI call.
        shouldChangeUI_ = false;
    }

    public void setDimUI(boolean dimUI) {
        // Only a real change of value raises the flag. For example, setDimUI(true) twice leaves
        // one pending change, and true then false before updateUI leaves the flag set with visible
        // as the target.
        if (shouldDimUI_ != dimUI) {
            shouldChangeUI_ = true;
        }

        shouldDimUI_ = dimUI;
    }

    @Override
    public void onPause() {
        if (renderer_ != null) {
            activity_.runOnRenderThread(new Runnable() {
                public void run() {
                    renderer_.onPause();
                }
            });
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if (renderer_ != null) {
            activity_.runOnRenderThread(new Runnable() {
                public void run() {
                    renderer_.onResume();
                }
            });
        }

        super.onResume();
    }

    public EngineGLRenderer GetRenderer() {
        return renderer_;
    }
}
