package com.google.ads;

/*
 * Stand-in for the old Google AdMob library (com.google.ads), which no registry serves. It fetches
 * no adverts: only the members that AdvertManager calls are here.
 */
public final class AdSize
{
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize IAB_BANNER = new AdSize(468, 60);

    /** In density-independent pixels */
    private final int width_;
    private final int height_;

    private AdSize(int width, int height)
    {
        width_ = width;
        height_ = height;
    }

    public int getWidth()
    {
        return width_;
    }

    public int getHeight()
    {
        return height_;
    }
}
