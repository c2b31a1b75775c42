package com.google.ads;

/*
 * Stand-in for the old Google AdMob library (com.google.ads), which no registry serves. It fetches
 * no adverts: only the members that AdvertManager calls are here.
 */
public interface AdListener
{
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
