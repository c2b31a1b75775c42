/*
 * Checks the game's audio calls against the media classes as Robolectric models them. Music and
 * voice players go through play, pause, resume, volume and stop. The sound pool goes through a
 * blocking load, then play and unload. Every media source is decoded as one second long, so a
 * bundled file loads without a real decoder, while names of files the game does not hold make the
 * play and load calls fail.
 */
package com.talrolio.quell.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioTest extends GameHarness
{
    @Before
    public void decodeEverySound()
    {
        // The device's media decoder: every sound lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
    }

    /** Plays, pauses, resumes, sets the volume of and stops one player through the given entries */
    private void assertPlayerJob(MediaPlayer player, Runnable pause, Runnable resume, Runnable halfVolume, Runnable stop)
    {
        // The player must already be playing and looping when handed over, so each caller starts
        // it with looping set to true.
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        pause.run();
        assertFalse(player.isPlaying());
        resume.run();
        assertTrue(player.isPlaying());
        halfVolume.run();
        // Only the left channel is read; the volume call must set it to exactly 0.5.
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
        stop.run();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
    }

    @Test
    public void musicPlaysPausesResumesAndStops()
    {
        assertTrue(libActivity.musicPlay("beep.wav", true));
        assertPlayerJob(AudioSystem.mediaPlayer_, libActivity::musicPause, libActivity::musicResume,
                () -> libActivity.musicVolume(0.5f), libActivity::musicStop);
        // A file that does not exist makes play return false rather than throw.
        assertFalse(libActivity.musicPlay("missing.wav", true));
    }

    @Test
    public void voicePlaysPausesResumesAndStops()
    {
        assertTrue(libActivity.voicePlay("beep.wav", true));
        assertPlayerJob(AudioSystem.voicePlayer_, libActivity::voicePause, libActivity::voiceResume,
                () -> libActivity.voiceVolume(0.5f), libActivity::voiceStop);
        assertFalse(libActivity.voicePlay("missing.wav", true));
        assertFalse(libActivity.videoPlay("intro.mp4"));
    }

    /** The device's sound pool, which keeps the file that it was last given to load */
    @Implements(SoundPool.class)
    public static class SoundPoolKeepingItsFile extends ShadowSoundPool
    {
        static FileDescriptor file;

        @Implementation
        protected int load(FileDescriptor fd, long offset, long length, int priority)
        {
            // Keeps the descriptor so the test can later check that the game closed it; returning
            // 1 makes every load report sound ID 1.
            file = fd;
            return 1;
        }
    }

    @Test
    @Config(shadows = SoundPoolKeepingItsFile.class)
    public void soundLoadWaitsForTheDeviceThenPlays() throws InterruptedException
    {
        // soundLoad gives 1 on success here and -1 on failure, so -2 means the loader thread has
        // not returned yet.
        final AtomicInteger soundID = new AtomicInteger(-2);
        // soundLoad blocks until the device reports the load complete, so it runs on its own
        // thread while this one acts as the device.
        Thread loader = new Thread(() -> soundID.set(libActivity.soundLoad("beep.wav", 1)));
        loader.start();
        waitUntil("loading", () -> ReflectionHelpers.<Boolean>getStaticField(AudioSystem.class, "soundLoadPending_"));
        // The pause gives a soundLoad that did not wait time to return; the -2 below shows it is
        // still waiting.
        sleep(100);
        assertEquals(-2, soundID.get());
        // The device says the load completed, as Robolectric does not for a file descriptor
        SoundPool.OnLoadCompleteListener device = ReflectionHelpers.getField(shadowOf(AudioSystem.sounds_), "listener");
        // Status 0 reports success, which lets the blocked soundLoad return.
        device.onLoadComplete(AudioSystem.sounds_, soundID.get(), 0);
        loader.join(5000);
        assertFalse("the sound's file is closed once loaded", SoundPoolKeepingItsFile.file.valid());
        int stream = libActivity.soundPlay(soundID.get(), 0.5f, 2f);
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(AudioSystem.sounds_), "playedSounds");
        // One volume is used for both channels, with priority 0, no looping and the given rate of
        // 2.
        assertEquals(new ShadowSoundPool.Playback(soundID.get(), 0.5f, 0.5f, 0, 0, 2f), played.get(0));
        libActivity.soundVolume(stream, 0.2f);
        libActivity.soundStop(stream);
        libActivity.soundUnload(soundID.get());
        assertEquals(-1, libActivity.soundLoad("missing.wav", 1));
    }
}
