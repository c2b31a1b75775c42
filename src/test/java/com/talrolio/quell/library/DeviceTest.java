/*
 * Checks the game's device queries: locale codes, available memory, installed packages, and
 * opening and reading URLs, each against values set through Robolectric's shadows.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

public class DeviceTest extends GameHarness
{
    @Test
    public void languageAndCountryFollowTheLocale()
    {
        Locale locale = Locale.getDefault();
        try
        {
            // Language is expected as the three-letter code and country as the two-letter one.
            Locale.setDefault(Locale.FRANCE);
            assertEquals("fra", libActivity.getLanguageString());
            assertEquals("FR", libActivity.getCountryString());
        }
        finally
        {
            // Restoring the default keeps later tests in the same JVM from seeing the French
            // locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void availableMemoryIsInMegabytes()
    {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1536 MiB plus 1000 bytes is 1610613736 bytes, and dividing by 1048576 gives 1536.0009,
        // so the result is whole megabytes with the remainder dropped.
        memory.availMem = 1536L * 1024 * 1024 + 1000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(1536, libActivity.getAvailableMemory());
    }

    @Test
    public void installedAppsAreFound()
    {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.othergame";
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(libActivity.isAppInstalled("com.example.othergame"));
        assertFalse(libActivity.isAppInstalled("com.example.missing"));
    }

    @Test
    public void openURLViewsTheURL()
    {
        libActivity.openURL("http://example.com/news");
        // openURL's effect is checked only after queued main-thread work has run.
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/news", view.getDataString());
    }

    @Test
    public void filesAtURLsAreReadWithTheInternetPermission() throws Exception
    {
        File file = File.createTempFile("news", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "a\nb\n".getBytes());
        String url = file.toURI().toString();
        // Each line of the file is followed by a space in the result, so two lines give a and b
        // each with a trailing space.
        assertEquals("a b ", libActivity.readStringFromFileAtURL(url));
        // Without the INTERNET permission the URL counts as not openable, even though the same
        // file was just read.
        assertFalse(libActivity.canOpenFileAtURL(url));
        shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET");
        assertTrue(libActivity.canOpenFileAtURL(url));
        // With the permission, a URL whose file does not exist still gives false.
        assertFalse(libActivity.canOpenFileAtURL(url + ".missing"));
    }
}
