/*
 * Tests libActivity's static advert calls in a running game: where setup and show place the
 * banner, its margins, its fade in and out, its removal a second after hiding, and that nothing
 * shows without an ad unit.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.google.ads.AdView;

import org.junit.Test;

import java.time.Duration;

public class AdvertTest extends GameHarness
{
    private AdView banner()
    {
        // Exactly one banner must be showing, and it is taken to be the layout's first child.
        assertEquals(1, shown(AdView.class));
        return (AdView) libActivity.matchParentLayout_.getChildAt(0);
    }

    /** The banner's alpha at the start and at the end of its fade */
    private static void assertFade(View banner, float from, float to)
    {
        Animation fade = banner.getAnimation();
        Transformation alpha = new Transformation();
        long start = Math.max(0, fade.getStartTime()); // one not started yet starts at the first call
        fade.getTransformation(start, alpha);
        assertEquals(from, alpha.getAlpha(), 0.01f);
        // Sampling a second after the start reads the fade's end alpha as long as the fade lasts
        // no longer than a second.
        fade.getTransformation(start + 1000, alpha);
        assertEquals(to, alpha.getAlpha(), 0.01f);
    }

    @Test
    public void setupThenShowPlacesTheBannerWithWholePixelMarginsAndFadesItIn()
    {
        // Margins 12.9, 5, 0 and 7.5 must give 12, 5, 0 and 7: fractions are cut off, not rounded,
        // since rounding would make 12.9 into 13.
        libActivity.advertSetup("unit", false, 12.9f, 5f, 0f, 7.5f);
        libActivity.advertShow();
        AdView banner = banner();
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
        assertEquals(12, margins.leftMargin);
        assertEquals(5, margins.topMargin);
        assertEquals(0, margins.rightMargin);
        assertEquals(7, margins.bottomMargin);
        assertFade(banner, 0f, 1f);
    }

    @Test
    public void refreshReloadsTheBannerWithoutPlacingItTwice()
    {
        libActivity.advertSetup("unit", true, 0f, 0f, 0f, 0f);
        libActivity.advertShow();
        AdView banner = banner();
        // Refreshing must keep the same banner object, and only one must show.
        libActivity.advertRefresh();
        assertSame(banner, banner());
    }

    @Test
    public void hideFadesTheBannerOutAndTakesItOffASecondLaterUnlessShownAgain()
    {
        libActivity.advertSetup("unit", false, 0f, 0f, 0f, 0f);
        libActivity.advertShow();
        AdView banner = banner();
        libActivity.advertHide();
        assertFade(banner, 1f, 0f);
        // During the fade-out the banner is still attached; it comes off only once a second of
        // main-looper time has passed.
        assertSame(libActivity.matchParentLayout_, banner.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(banner.getParent());
        // Shown again within the second of a hide, it stays
        libActivity.advertShow();
        libActivity.advertHide();
        // This show must cancel the removal that the hide just before it set up.
        libActivity.advertShow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(libActivity.matchParentLayout_, banner.getParent());
    }

    @Test
    public void showBeforeSetupOrWithAnEmptyAdUnitPlacesNothing()
    {
        // Show before any setup places nothing, and an empty ad unit counts the same as no setup.
        libActivity.advertShow();
        assertEquals(0, shown(AdView.class));
        libActivity.advertSetup("", false, 0f, 0f, 0f, 0f);
        libActivity.advertShow();
        assertEquals(0, shown(AdView.class));
    }
}
