/*
 * Plays game audio from the app's assets through three channels kept in static state: a
 * MediaPlayer for music, a second MediaPlayer for voice, and a SoundPool for short sound effects.
 * The constructor must run before any static method, because it stores the activity used to open
 * assets and creates the SoundPool. Music and voice each go through play, pause, resume and stop,
 * with started and paused flags guarding every change. Playing a new file stops and releases the
 * previous player first. Sound effects are loaded into the pool by ID and played as streams whose
 * IDs are returned to the caller.
 */
package com.talrolio.quell.library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

public class AudioSystem
{
    private static final String TAG = "audioSystem";

    /**
     * Static and replaced by each constructor call; all static methods read assets through it.
     */
    private static libActivity  activity_;

    public AudioSystem(Context context, libActivity thisActivity)
    {
        activity_ = thisActivity;

        soundLoadPending_ = false;
        // Makes the hardware volume keys adjust the music stream, which is the stream the
        // SoundPool below plays on.
        activity_.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Up to 32 effects can play at once; when more are played, the pool stops lower-priority
        // streams.
        sounds_ = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);

        sounds_.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() 
        {
            @Override
            public void onLoadComplete(SoundPool soundPool, int soundID, int status)
            {
                // Clearing the pending flag releases the wait loop in soundLoad; a status of 0
                // means the load succeeded.
                soundLoadPending_ = false;

                if(status==0)
                {
                    soundLoadSuccess_ = true;
                }
                else
                {
                    soundLoadSuccess_ = false;
                }
            }
        });
    }

    /// Music file management and playback
    public static MediaPlayer mediaPlayer_ = null;
    public static MediaPlayer voicePlayer_ = null;
	/**
	 * Each started flag is true from a successful play until stop; each paused flag is true only
	 * between pause and resume.
	 */
	public static boolean musicStarted_=false,
	                      musicPaused_=false,
	                      voiceStarted_=false,
	                      voicePaused_=false;

    public static boolean musicPlay(String fname, boolean bRepeat)
    {
        AssetManager am = activity_.getAssets();
        try
        {
            // On the first call musicStarted_ is false, so the check stops before calling equals
            // on a null currentMusic_. Repeating the current track only resumes it, which does
            // nothing unless it is paused.
            if(musicStarted_ && currentMusic_.equals(fname))
            {
                // Same track already started, so just resume it
                musicResume();
            }
            else
            {
                musicStop();

                if(mediaPlayer_!=null)
                {
                    mediaPlayer_.release();
                    mediaPlayer_ = null;
                }

                // Set before the asset is opened, so if openFd fails currentMusic_ names the new
                // file while musicStarted_ is already false from musicStop.
                currentMusic_ = fname;
                
                AssetFileDescriptor fd = am.openFd(fname);
                mediaPlayer_ = new MediaPlayer();
                // The offset and length select the file's bytes inside the asset package, and the
                // descriptor can be closed once the data source is set.
                mediaPlayer_.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                
                mediaPlayer_.setLooping(bRepeat);
                // prepare is synchronous, so the call blocks until the track is ready; an
                // IOException from any step makes the method return false.
                mediaPlayer_.prepare();
                mediaPlayer_.start();
                musicStarted_ = true;
                musicPaused_  = false;
            }
        }
        catch (IOException e)
        {
            return false;
        }

        return true;
    }

    public static void musicPause()
    {
        if(musicStarted_&&!musicPaused_)
        {
            if(mediaPlayer_!=null)
            {
                mediaPlayer_.pause();
                musicPaused_ = true;
            }
        }
    }

    public static void musicResume()
    {
        if(musicStarted_&&musicPaused_)
        {
            if(mediaPlayer_!=null)
            {
                mediaPlayer_.start();
                musicPaused_ = false;
            }
        }
    }

    public static void musicStop()
    {
        if(mediaPlayer_!=null)
        {
            // Volume goes to zero before stop. The player itself is kept and is only released by
            // the next musicPlay.
            musicVolume(0.0f);
            mediaPlayer_.stop();
        }
        musicStarted_ = false;
    }

    public static void musicVolume(float fVol)
    {
        if(mediaPlayer_!=null)
        {
            mediaPlayer_.setVolume(fVol, fVol);
        }
    }

    /// Sound file loading and playback
    public  static String currentMusic_;
    public  static SoundPool sounds_;
    /**
     * Volatile because the load-complete listener clears it while soundLoad spins on it.
     */
    private static volatile boolean soundLoadPending_;
    private static boolean soundLoadSuccess_;

    // Asynchronously loads the file, however to keep the java simple,
    // we will wait for a result before returning.
    public static int soundLoad(String fname, int priority)
    {
        AssetManager am = activity_.getAssets();
        try
        {
            AssetFileDescriptor fd = am.openFd(fname);

            // The flag is raised before load so that a completion arriving at once is not missed;
            // the loop then spins until the listener clears it. Returns the pool's sound ID, or -1
            // if the asset cannot be opened.
            soundLoadPending_ = true;
            int soundID = sounds_.load(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength(), priority);
            while(soundLoadPending_);
            fd.close();

            return soundID;
        }
        catch (IOException e) { return -1; }
    }

    public static void soundUnload(int soundID)
    {
        sounds_.unload(soundID);
    }

    public static int soundPlay(int soundID, float fVol, float fSpeed)
    {
        // Left and right volume are both fVol; priority 0 and loop 0 play the sound once; fSpeed
        // is the playback rate. The pool returns stream ID 0 when it cannot play.
        int streamID = sounds_.play(soundID, fVol, fVol, 0 /*priority*/, 0 /*loop*/, fSpeed);
        return streamID;
    }

    public static void soundStop(int streamID)
    {
        // Stream ID 0 is skipped, matching the value soundPlay gets back on failure.
        if(streamID!=0)
            sounds_.stop(streamID);
    }

    public static void soundVolume(int streamID, float fVol)
    {
        if(streamID!=0)
            sounds_.setVolume(streamID, fVol, fVol);
    }

    public static boolean voicePlay(String fname, boolean bRepeat)
    {
        AssetManager am = activity_.getAssets();
        try
        {
            voiceStop();

            if(voicePlayer_!=null)
            {
                voicePlayer_.release();
                voicePlayer_ = null;
            }

            AssetFileDescriptor fd = am.openFd(fname);
            voicePlayer_ = new MediaPlayer();
            voicePlayer_.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            
            voicePlayer_.setLooping(bRepeat);
            voicePlayer_.prepare();
            voicePlayer_.start();
            voiceStarted_ = true;
            voicePaused_  = false;
        }
        catch (IOException e)
        {
            return false;
        }

        return true;
    }

    public static void voicePause()
    {
        if(voiceStarted_&&!voicePaused_)
        {
            if(voicePlayer_!=null)
            {
                // A voice that is no longer playing, such as a finished non-looping clip, is
                // stopped rather than paused, so voiceResume will not restart it.
                if(voicePlayer_.isPlaying())
                {
                    voicePlayer_.pause();
                    voicePaused_ = true;
                }
                else
                {
                    voiceStop();
                }
            }
        }
    }

    public static void voiceResume()
    {
        if(voiceStarted_&&voicePaused_)
        {
            if(voicePlayer_!=null)
            {
                voicePlayer_.start();
                voicePaused_ = false;
            }
        }
    }

    public static void voiceStop()
    {
        if(voicePlayer_!=null)
        {
            voiceVolume(0.0f);
            voicePlayer_.stop();
        }
        voiceStarted_ = false;
    }

    public static void voiceVolume(float fVol)
    {
        if(voicePlayer_!=null)
        {
            voicePlayer_.setVolume(fVol, fVol);
        }
    }

    // Video playback is not supported; always reports failure
    public static boolean videoPlay(String vidName)
    {
        return false;
    }

}
