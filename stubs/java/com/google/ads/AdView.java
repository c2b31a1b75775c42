package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/*
 * Stand-in for the old Google AdMob library's banner view. It shows a placeholder, one solid colour
 * with the word "Ad", at its AdSize, and fetches nothing: loadAd tells the listener later, on the
 * UI thread, that an ad arrived, or that it failed when the ad unit id is empty.
 */
public class AdView extends TextView implements Ad
{
    private final AdSize adSize_;
    private final String adUnitId_;
    private AdListener listener_ = null;

    public AdView(Activity activity, AdSize adSize, String adUnitId)
    {
        super(activity);
        adSize_ = adSize;
        adUnitId_ = adUnitId;
        setText("Ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(40, 90, 160));
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize_.getWidth() * density), Math.round(adSize_.getHeight() * density));
    }

    public void setAdListener(AdListener listener)
    {
        listener_ = listener;
    }

    public void loadAd(AdRequest request)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (listener_ == null)
                    return;
                if (adUnitId_ == null || adUnitId_.isEmpty())
                    listener_.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
                else
                    listener_.onReceiveAd(AdView.this);
            }
        });
    }
}
