package com.google.ads;

/*
 * Stand-in for the old Google AdMob library (com.google.ads), which no registry serves. It fetches
 * no adverts: only the members that AdvertManager calls are here.
 */
public class AdRequest
{
    public enum ErrorCode {INVALID_REQUEST}
}
