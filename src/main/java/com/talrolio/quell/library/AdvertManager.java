/*
 * Manages a single banner ad view that fades in and out inside the activity's parent relative
 * layout. advertSetup builds the view once and registers this object as its listener. advertShow
 * then permits display and requests an ad, and onReceiveAd adds the view with the stored margins
 * and fades it in the first time an ad arrives while display is permitted. advertHide clears both
 * flags, fades the view out over one second and then removes it unless it was shown again. The
 * public methods post their view work to the UI thread, and each does nothing until advertSetup
 * has created the view.
 */
package com.talrolio.quell.library;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdvertManager implements AdListener
{
    private static final String TAG = "advertManager";

    /**
     * Static, so it is shared by every instance and holds the activity passed to the most recent
     * constructor.
     */
    private static libActivity activity_;

    /**
     * Refers to this object, so the anonymous Runnable in advertSetup can register it as the ad
     * listener.
     */
    private AdvertManager advertManager_;
    private AdView        adView_;

    /**
     * advertShown_ becomes true once onReceiveAd has added and faded in the view.
     * advertAllowedToShow_ is set only by advertShow. Both are cleared by advertHide and by a
     * first-time advertSetup.
     */
    private boolean advertShown_;
    private boolean advertAllowedToShow_;

    /**
     * Margins are in pixels and are truncated to int when the view is added, so 12.8 becomes 12.
     */
    private float marginLeft_,
                  marginTop_,
                  marginRight_,
                  marginBottom_;
    private int displayAreaHeight_;

    public AdvertManager(Context context, libActivity thisActivity)
    {
        activity_       = thisActivity;
        advertManager_ = this;
        adView_        = null;
        advertShown_   = false;
        advertAllowedToShow_ = false;
    }

    /**
     * Stores the margins at once, but creates the view on the UI thread and only if none exists. A
     * second call therefore updates the margins for the next display but keeps the first ad unit
     * ID and banner size.
     */
    public void advertSetup(final String advertTitleID, final boolean largeBanner,
                            float fMarginLeft, float fMarginTop, float fMarginRight, float fMarginBottom)
    {
        marginLeft_   = fMarginLeft;
        marginTop_    = fMarginTop;
        marginRight_  = fMarginRight;
        marginBottom_ = fMarginBottom;

        activity_.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(adView_==null)
                {
                    advertShown_ = false;
                    advertAllowedToShow_ = false;
    
                    // largeBanner picks the larger IAB banner size; otherwise the standard banner
                    // is used.
                    AdSize type;
                    if(largeBanner)
                        type = AdSize.IAB_BANNER;
                    else
                        type = AdSize.BANNER;
                        
                    // If construction throws, adView_ stays null and every later call skips its
                    // work.
                    try
                    {
                        adView_ = new AdView(activity_, type, advertTitleID);
                        adView_.setAdListener(advertManager_);
                    }
                    catch(Exception e) {}
                }
            }
        });

    }

    /**
     * Requests a new ad without changing advertAllowedToShow_. If display has not been permitted,
     * the ad that arrives is not added to the layout.
     */
    public void advertRefresh()
    {
        activity_.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(adView_ != null)
                {
                    Log.i(TAG, "AdvertRequest");
                    AdRequest adRequest = new AdRequest();

                    adView_.loadAd(adRequest);
                }
            }
        });

    }

    /**
     * Permits display and requests an ad; the view is attached later, in onReceiveAd, when that ad
     * arrives.
     */
    public void advertShow()
    {
        activity_.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(adView_!=null)
                {
                    advertAllowedToShow_ = true;
                    AdRequest adRequest = new AdRequest();
                    adView_.loadAd(adRequest);
                }
            }
        });

    }

    public void advertHide()
    {
        Log.d(TAG, "advertHide");

        activity_.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(adView_!=null)
                {
                    advertShown_ = false;
                    advertAllowedToShow_ = false;

                    // Fade this ad out over one second
                    float previousAlpha = 1.0f;
                    // Reads the alpha of any animation still running, such as the fade-in, so the
                    // fade-out starts from it. If the fade-in has reached alpha 0.4, the fade-out
                    // runs from 0.4 to 0 rather than jumping back to 1.
                    Animation currentAnim = adView_.getAnimation();
                    if(currentAnim!=null)
                    {   
                        Transformation currentTrans = new Transformation();
                        boolean bRunning = currentAnim.getTransformation(SystemClock.uptimeMillis(),currentTrans);
                        if(bRunning)
                            previousAlpha = currentTrans.getAlpha();
                    }
            
                    AlphaAnimation aa = new AlphaAnimation(previousAlpha, 0.0f);

                    aa.setDuration(1000);
                    // setFillAfter keeps the view at alpha 0 after the animation ends, until the
                    // delayed removal below.
                    aa.setFillAfter(true);
                    adView_.startAnimation(aa);

                    // Created inside the UI-thread runnable, so the delayed removal also runs on
                    // the UI thread.
                    Handler handler = new Handler();
                    // Removes the view only after the one-second fade has finished, so the
                    // animation stays visible until its end, and not if it was shown again since.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(adView_!=null && !advertShown_)
                            {
                                // We've been hidden, so take it off the screen
                                try
                                {
                                    adView_.setVisibility(View.GONE);
                                    activity_.getRelativeParentLayout().removeView(adView_);
                                }
                                catch (Exception e) {}
                            }
                        }
                    }, 1000);
                }
            }});
    } 

    // Receive an AdListener message when an ad is loaded
    @Override
    public void onReceiveAd(Ad ad)
    {
        Log.d(TAG, "onReceiveAd");

        // Called by the ad library after each loaded ad, including ones requested by
        // advertRefresh.
        if(adView_!=null)
        {
            adView_.setVisibility(View.VISIBLE);

            // Only the first ad received after advertShow, while nothing is shown, attaches the
            // view; later reloads only make it visible again.
            if(advertShown_ || !advertAllowedToShow_)
            {
                // Already displaying but have now been reloaded
            }
            else
            {
                // First time displaying, so add it to the layout with the configured margins
                try
                {
                    // Removing first keeps addView from throwing when the view is still a child
                    // from an earlier display whose delayed removal has not run yet.
                    activity_.getRelativeParentLayout().removeView(adView_);
                    // MATCH_PARENT in both directions, so the margins alone set where the view
                    // sits inside the parent layout.
                    RelativeLayout.LayoutParams adsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    adsLayoutParams.setMargins((int)(marginLeft_), (int)(marginTop_), (int)(marginRight_), (int)(marginBottom_));
                    activity_.getRelativeParentLayout().addView(adView_, adsLayoutParams);
                }
                catch (Exception e) {}

                // Fade the ad in over 1 second
                advertShown_ = true;
                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                aa.setDuration(1000);
                aa.setFillAfter(true);

                // The start time is fixed to now, so advertHide can read how far this fade has
                // reached.
                aa.setStartTime(SystemClock.uptimeMillis());
                adView_.setAnimation(aa);
            }
        }
    }

    // Receive an AdListener message when the Ad fails to load
    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
    {
    }

    // Receive an AdListener message when the Ad user interface is visible
    @Override
    public void onPresentScreen(Ad ad)
    {
    }

    // Receive an AdListener message when the ad user interface is dismissed
    // and control returns to your application
    @Override
    public void onDismissScreen(Ad ad)
    {
    }

    // Receive an AdListener message when the user is about to return to the
    // application after clicking on an ad
    @Override
    public void onLeaveApplication(Ad ad)
    {
    }
}
