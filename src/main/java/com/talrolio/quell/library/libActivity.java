/*
 * Serves as the single activity of a game whose logic lives in a native library loaded when the
 * class initialises, and exposes Android services to that code through static methods that reach
 * the running instance via activity_. Audio, input, purchase, online and advert calls are
 * forwarded to helper objects built in onCreate or to the GL view's renderer, while the file,
 * texture, URL, locale and dialog helpers move data between Android APIs and native methods.
 * onCreate starts the native engine and managers; focus gain and onResume lazily create the GL
 * view and an overlay layout, then resume the view and a 500 ms UI timer; focus loss and onPause
 * stop both. Dialog results go back to native code through runOnRenderThread, which queues work on
 * the GL view's thread.
 */
package com.talrolio.quell.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.beldedex.moregames.MoreGames;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * The generic activity for the game.
 */
public class libActivity extends android.app.Activity
{
	/** Tag for logging purposes */
	private static final String TAG = "quell_library";

	/** Global reference (singleton) to this activity */
	private static libActivity activity_ = null;

	/** Flag to handle quit game request from libGame */
	private static boolean userRequestedQuit_ = false;

	/** The required screen orientation for this application */
	private static int requiredScreenOrientation_ = -1;

	/** Whether the window currently has focus */
	private boolean windowHasFocus_ = true;

	/**
	 * Global pointer to the game view. We only ever need one instance of this.
	 */
	private static EngineGLSurfaceView GLView_ = null;

	/** Class for handling audio */
	static AudioSystem audioSystem_ = null;

	/** Class for handling purchases */
	public static PurchaseManager purchaseManager_ = null;

	/** Class for handling online related events */
	static OnlineManager onlineManager_ = null;

	/** Class for handling input */
	static InputManager inputManager_ = null;

	/** Handler for our timer. */
	private Handler updateTimeHandler_ = new Handler();

	/** The time of the last update. */
	private long lastTimeCount_;

	/** The time elapsed since the last update. */
	protected float timePassed_;

	/** Layout for html based options */
	static WebView webView_ = null;

	/** A dummy layout for awkward code placements */
	static RelativeLayout matchParentLayout_ = null;
	
	/** Accessor for relative layout elsewhere in the code */
	RelativeLayout getRelativeParentLayout()
	{
		// Stays null until createGLViewIfNeeded builds the overlay; startWebView and
		// showProgressWheel both check for null and do nothing until it exists.
		return matchParentLayout_;
	}


	/**
	 * Non-null only while the wheel is on screen, which lets showProgressWheel avoid adding a
	 * second bar and know what to remove; it is read and written only inside runOnUiThread
	 * runnables.
	 */
	private static ProgressBar progressBar_ = null;

	/**
	 * This and the other audio wrappers call audioSystem_ directly, with no null guard unlike the
	 * purchase and online wrappers, so they need onCreate to have run first.
	 */
	public static boolean musicPlay(String filename, boolean keepPlaying)
	{
		return libActivity.audioSystem_.musicPlay(filename, keepPlaying);
	}

	public static void musicPause()
	{
		libActivity.audioSystem_.musicPause();
	}

	public static void musicResume()
	{
		libActivity.audioSystem_.musicResume();
	}

	public static void musicStop()
	{
		libActivity.audioSystem_.musicStop();
	}

	public static void musicVolume(float val)
	{
		libActivity.audioSystem_.musicVolume(val);
	}

	public static int soundLoad(String filename, int priority)
	{
		return libActivity.audioSystem_.soundLoad(filename, priority);
	}

	public static void soundUnload(int soundID)
	{
		libActivity.audioSystem_.soundUnload(soundID);
	}

	public static int soundPlay(int soundID, float volume, float rate)
	{
		return libActivity.audioSystem_.soundPlay(soundID, volume, rate);
	}

	public static void soundStop(int streamID)
	{
		libActivity.audioSystem_.soundStop(streamID);
	}

	public static void soundVolume(int streamID, float value)
	{
		libActivity.audioSystem_.soundVolume(streamID, value);
	}

	public static boolean voicePlay(String filename, boolean keepPlaying)
	{
		return libActivity.audioSystem_.voicePlay(filename, keepPlaying);
	}

	public static void voiceStop()
	{
		libActivity.audioSystem_.voiceStop();
	}

	public static void voicePause()
	{
		libActivity.audioSystem_.voicePause();
	}

	public static void voiceResume()
	{
		libActivity.audioSystem_.voiceResume();
	}

	public static void voiceVolume(float val)
	{
		libActivity.audioSystem_.voiceVolume(val);
	}

	public static boolean videoPlay(String filename)
	{
		return libActivity.audioSystem_.videoPlay(filename);
	}

	/**
	 * Reads the whole packaged asset into one array sized by available() and hands it to
	 * nativeIFStream; any IOException, such as a missing asset name, is logged and makes the
	 * result false.
	 */
	public static boolean openAsset(String filename)
	{
		AssetManager assetManager = activity_.getAssets();
		InputStream istr;
		boolean status = true;

		try
		{
			istr = assetManager.open(filename);

			// Read the whole asset and hand it to the native stream
			int size = istr.available();
			byte[] buffer = new byte[size];
			istr.read(buffer);
			istr.close();
			nativeIFStream(buffer, size);
		}
		catch(IOException e)
		{
			status = false;
			Log.v(TAG, "openAsset fail " + filename);
		}
		return status;
	}

	/**
	 * Same as openAsset but reads from the app's private files directory, and status starts false,
	 * so a missing file (a FileNotFoundException) returns false with nothing logged.
	 */
	public static boolean openPlayerDataAsset(String filename)
	{
		AssetManager assetManager = activity_.getAssets();
		boolean status = false;

		try
		{
			FileInputStream istr = activity_.openFileInput(filename);

			// Read the whole file and hand it to the native stream
			int size = istr.available();
			byte[] buffer = new byte[size];
			istr.read(buffer);
			istr.close();
			nativeIFStream(buffer, size);

			// Set only after nativeIFStream returns, so true means the native side received the
			// bytes.
			status = true;
		} catch (IOException e)
		{
		}
		return status;
	}

	/**
	 * Asks native code how many bytes are pending, then copies exactly that many out; with a size
	 * of zero or less nothing is written, any existing file is left as it is, and the result is
	 * still true.
	 */
	public static boolean savePlayerDataAsset(String filename)
	{
		boolean status = true;
		try
		{
			int size = nativeOFStreamSize();
			if( size > 0 )
			{
				byte[] buffer = new byte[size];
				nativeOFStreamRead(buffer);

				// MODE_PRIVATE replaces any existing file of that name rather than appending.
				FileOutputStream ostr = activity_.openFileOutput(filename, Context.MODE_PRIVATE);
				// The finally block closes the stream even when write or flush throws, and the
				// exception still reaches the outer catch, which returns false.
				try
				{
					ostr.write(buffer);
					ostr.flush();
				}
				finally
				{
					ostr.close();
				}
			}
		} catch (IOException e)
		{
			status = false;
			Log.v(TAG, "savePlayerDataAsset fail");
		}
		return status;
	}

	/**
	 * Both names resolve inside the private files directory; the result is whatever File.renameTo
	 * reports, so a missing old file gives false.
	 */
	public static boolean renamePlayerDataAsset(String filenameOld, String filenameNew)
	{
		Log.v(TAG, "renamePlayerDataAsset " + filenameOld + " " + filenameNew);
		File oldFile = activity_.getFileStreamPath(filenameOld);
		oldFile.setWritable(true);
		File newFile = activity_.getFileStreamPath(filenameNew);
		newFile.setWritable(true);
		return oldFile.renameTo(newFile);
	}
	
	/**
	 * Returns false when no such file exists in the private files directory.
	 */
	public static boolean deletePlayerDataAsset(String filename)
	{
		return activity_.deleteFile(filename);
	}

	/**
	 * Decodes encoded image bytes and copies the pixels as packed ARGB ints, row after row, into
	 * native code, reporting 4 channels when the bitmap has alpha and 3 otherwise; a 64x32 image
	 * sends 2048 ints.
	 */
	public static boolean convertLoadedTextureToPixels(byte[] byteArray)
	{
		boolean status = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if( (w > 0) && (h > 0) )
		{
			int[] pixels = new int[w * h];
			// Stride w with origin 0,0 fills the array densely with no row padding.
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		
			nativeTextureData(pixels, w, h, bitmap.hasAlpha() ? 4 : 3);
			status = true;
		}
		return status;
	}
	
	/**
	 * Writes width and height into attribs[0] and attribs[1], so attribs needs at least two slots;
	 * it must run where the renderer's GL context is current, because every call goes through
	 * getGL.
	 */
	public static int convertLoadedTextureToGLTexture(int unused, byte[] byteArray, int [] attribs)
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

		attribs[0] = bitmap.getWidth();
		attribs[1] = bitmap.getHeight();
		
		// glGenTextures fills this one-slot array with the new texture name that the method
		// returns.
		int[] textures = new int[1];
		libActivity.getGL().glGenTextures(1, textures, 0);
		int textureId = textures[0];
		
		libActivity.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		
		// linear filtering
		libActivity.getGL().glTexParameterf(GL10.GL_TEXTURE_2D,
		GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		libActivity.getGL().glTexParameterf(GL10.GL_TEXTURE_2D,
		GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		// Uploads the bitmap as mip level 0 with border 0; the format comes from the bitmap
		// itself.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D,
		0, bitmap, 0);
		return textureId;
	}

	/**
	 * Posted to the UI thread so that it can be called from any thread; the ACTION_VIEW intent
	 * lets the system pick which app opens the URI.
	 */
	public static void openURL(final String url)
	{
		activity_.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				activity_.startActivity(i);
			}
		});
	}

	/**
	 * Returns the three-letter ISO 639-2 code of the default locale, for example "eng" for
	 * English.
	 */
	public static String getLanguageString()
	{
		Locale locale = Locale.getDefault();
		String lang = locale.getISO3Language();
		Log.v(TAG, "User Language = " + lang);
		return lang;
	}
	
	/**
	 * Returns the two-letter region code, for example "GB", or an empty string when the default
	 * locale has no country.
	 */
	public static String getCountryString()
	{
		Locale locale = Locale.getDefault();
		String lang = locale.getCountry();
		Log.v(TAG, "User country = " + lang);
		return lang;
	}

	/**
	 * Both input queries forward without a null check, so they need onCreate to have created
	 * inputManager_.
	 */
	public static boolean isXperia()
	{
		return libActivity.inputManager_.isXperia();
	}

	public static boolean xperiaAreXOkeysSwapped()
	{
		return libActivity.inputManager_.xperiaAreXOkeysSwapped();
	}

	/**
	 * Runs on the UI thread and does nothing until the overlay layout exists; any earlier web view
	 * is removed before the new one is added.
	 */
	public static void startWebView(final String url, final float left, final float top, final float right, final float bottom)
	{
		activity_.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if( matchParentLayout_ != null )
				{
					// A web view still shown is ended first: on the UI thread endWebView runs at once
					endWebView();
					webView_ = new WebView(activity_);
					RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					// The float margins are cast to whole pixels by truncation, so 10.7 becomes
					// 10.
					relLayoutParams.setMargins((int)left, (int)top, (int)right, (int)bottom );
	    		    matchParentLayout_.addView(webView_, relLayoutParams);

	    		    webView_.setInitialScale(85);
		            webView_.loadUrl(url);
		            // Pages the user navigates to from links are loaded into this same view.
		            webView_.setWebViewClient(new WebViewClient() {
		                @Override
		                public boolean shouldOverrideUrlLoading(WebView webView, String url)
		                {
		                    webView.loadUrl(url);
		                    return false;
		                }
		            });
				}
			}
		});
	}

	/**
	 * Clearing webView_ after destroy makes repeated calls harmless, because later runs find null
	 * and skip.
	 */
	public static void endWebView()
	{
		activity_.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if( webView_ != null )
				{
					if( matchParentLayout_ != null )
					{
						matchParentLayout_.removeView(webView_);
					}
					
					webView_.destroy();
					webView_ = null;
				}
			}
		});
	}

	/**
	 * Each purchase wrapper checks purchaseManager_, so before onCreate queries give false or an
	 * empty string and commands do nothing.
	 */
	public static boolean purchaseIsSupported()
	{
		return (purchaseManager_ != null)?purchaseManager_.isPurchaseSupported():false;
	}
	
	public static void purchaseStart(String manufactureName, String serviceName)
	{
		if( purchaseManager_ != null )
		{
			purchaseManager_.start(manufactureName, serviceName);
		}
	}
	
	public static void purchaseItem(String itemName)
	{
		if( purchaseManager_ != null )
		{
			purchaseManager_.purchase(itemName);
		}
	}

	public static void purchaseRestoreMissingPurchases()
	{
		if( purchaseManager_ != null )
		{
			purchaseManager_.restoreMissingPurchases();
		}
	}

	public static void purchaseConsumeItem(String itemName)
	{
		if( purchaseManager_ != null )
		{
			purchaseManager_.consumeItem(itemName);
		}
	}

	public static void purchaseClearItemList()
	{
		if( purchaseManager_ != null )
		{
			purchaseManager_.clearItemList();
		}
	}

	public static void purchaseAddItemToList(String itemName)
	{
		if( purchaseManager_ != null )
		{
			purchaseManager_.addItemToList(itemName);
		}
	}

	public static boolean purchaseQueryItemListDetails()
	{
		return (purchaseManager_ != null)?purchaseManager_.queryItemListDetails():false;
	}

	public static String purchaseGetItemPrice(String itemName)
	{
		return (purchaseManager_ != null)?purchaseManager_.getItemPrice(itemName):"";
	}

	/**
	 * The online wrappers are guarded the same way, but their string queries return the literal
	 * text "null", not a null reference, when there is no manager.
	 */
	public static void onlineSetupLeaderboardsAchievements(String clientID, String clientSecret)
	{
		if( onlineManager_ != null )
		{
			onlineManager_.start(clientID, clientSecret);
		}
	}

	public static String onlineGetCurrentLeaderboardsAchievementsProvider()
	{
		return (onlineManager_ != null)?onlineManager_.getCurrentLeaderboardsAchievementsProvider():"null";
	}

	public static boolean onlineAreLeaderboardsAchievementsSupported()
	{
		return (onlineManager_ != null)?onlineManager_.areLeaderboardsAchievementsSupported():false;
	}

	public static boolean onlineHasUserAcceptedProviderTerms()
	{
		return (onlineManager_ != null)?onlineManager_.hasUserAcceptedProviderTerms():false;
	}

	public static void onlineAskUserToAcceptProviderTerms()
	{
		if( onlineManager_ != null )
		{
			onlineManager_.askUserToAcceptProviderTerms();
		}
	}

	public static void onlineShowLeaderboards()
	{
		if( onlineManager_ != null )
		{
			onlineManager_.showLeaderboards();
		}
	}

	public static void onlineShowLeaderboard(String leaderboardID)
	{
		if( onlineManager_ != null )
		{
			onlineManager_.showLeaderboard(leaderboardID);
		}
	}

	public static void onlineSetLeaderboardScore(String leaderboardID, int value)
	{
		if( onlineManager_ != null )
		{
			onlineManager_.setLeaderboardScore(leaderboardID, value);
		}
	}

	public static void onlineShowAchievements()
	{
		if( onlineManager_ != null )
		{
			onlineManager_.showAchievements();
		}
	}

	public static void onlineUnlockAchievement(String achievementID)
	{
		if( onlineManager_ != null )
		{
			onlineManager_.unlockAchievement(achievementID);
		}
	}

	public static void onlineSetSignInMessages(String onSignIn, String onSignOut, String onFail)
	{
		if( onlineManager_ != null )
		{
			onlineManager_.setSignInMessages(onSignIn, onSignOut, onFail);
		}
	}

	public static boolean onlineIsSignedIn()
	{
		return (onlineManager_ != null)?onlineManager_.isSignedIn():false;
	}

	public static void onlineSignIn()
	{
		if( onlineManager_ != null )
		{
			onlineManager_.signIn();
		}
	}

	public static void onlineSignOut()
	{
		if( onlineManager_ != null )
		{
			onlineManager_.signOut();
		}
	}

	public static String onlineGetSignedInUsername()
	{
		return (onlineManager_ != null)?onlineManager_.getSignedInUsername():"null";
	}

	public static boolean onlineLoadFromCloud()
	{
		return (onlineManager_ != null)?onlineManager_.loadFromCloud():false;
	}

	public static void onlineSaveToCloud(String data)
	{
		if( onlineManager_ != null )
		{
			onlineManager_.saveToCloud(data);
		}
	}

	/**
	 * Advert calls go to the GL view's renderer and are dropped until the view is first created by
	 * a resume or focus gain, and again after onDestroy clears GLView_.
	 */
	public static void advertSetup(String advertTitleID, boolean largeBanner, float marginLeft, float marginTop, float marginRight, float marginBottom)
	{
		if( GLView_ != null )
		{
			GLView_.GetRenderer().advertSetup(advertTitleID, largeBanner, marginLeft, marginTop, marginRight, marginBottom);
		}
	}

	public static void advertShow()
	{
		if( GLView_ != null )
		{
			GLView_.GetRenderer().advertShow();
		}
	}

	public static void advertHide()
	{
		if( GLView_ != null )
		{
			GLView_.GetRenderer().advertHide();
		}
	}

	public static void advertRefresh()
	{
		if( GLView_ != null )
		{
			GLView_.GetRenderer().advertRefresh();
		}
	}

	/**
	 * Both branches post to the UI thread. Showing adds one 150x150 pixel indeterminate spinner
	 * centred in the overlay, and repeated shows add no more; hiding removes it and clears the
	 * field.
	 */
	public static void showProgressWheel(boolean isShown)
	{
		if( isShown )
		{
			activity_.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if( (progressBar_ == null) && (matchParentLayout_ != null)  )
					{
						progressBar_ = new ProgressBar(activity_, null, android.R.attr.progressBarStyleLarge);
						progressBar_.setIndeterminate(true);
						RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(150, 150);
						relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

						matchParentLayout_.addView(progressBar_, relLayoutParams);
					}
				}
			});
		}
		else
		{
			activity_.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if( progressBar_ != null )
					{
						if( matchParentLayout_ != null )
						{
							matchParentLayout_.removeView(progressBar_);
						}
						progressBar_ = null;
					}
				}
			});
		}
	}

	/**
	 * Unlike the static dialog helper this does not post to the UI thread, so the caller must
	 * already be on it; the dialog can't be cancelled, so only OK closes it.
	 */
	public void launchToast(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * Built on the UI thread; the first, second and third options map to the negative, neutral and
	 * positive buttons, which report 0, 1 and 2. Since the dialog is cancelable by default,
	 * dismissing it with back calls no listener and sends no option.
	 */
	public static void launchAlertWithThreeOptions(final String title, final String msg, final String option1, final String option2, final String option3)
	{
		activity_.runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
				builder.setTitle(title);
				builder.setMessage(msg);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, final int id)
					{
						// The button id is captured as final so the runnable queued below can read
						// it after the dialog closes.
						dialog.cancel();

						// need to callback native game code
						activity_.runOnRenderThread(new Runnable()
						{
							public void run()
							{
								// For example, tapping the button labelled option2 sends
								// BUTTON_NEUTRAL and so nativeHandleAlertOption(1); the call is
								// dropped if no GL view exists.
								if( id == AlertDialog.BUTTON_NEGATIVE )
									nativeHandleAlertOption(0);
								else if( id == AlertDialog.BUTTON_NEUTRAL )
									nativeHandleAlertOption(1);
								else if( id == AlertDialog.BUTTON_POSITIVE )
									nativeHandleAlertOption(2);
							}
						});
					}
				};
				builder.setNegativeButton(option1, dialogClickListener);
				builder.setNeutralButton(option2, dialogClickListener);
				builder.setPositiveButton(option3, dialogClickListener);
				builder.show();
			}
		});
	}

	public static int getAvailableMemory()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) activity_.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Converts bytes to whole mebibytes by truncating division, so 1,610,612,736 bytes becomes
		// 1536.
		long availableMegs = mi.availMem / 1048576L;

		// Clamped before the narrowing cast so that a huge value can't wrap to a negative int.
		availableMegs = Math.min(Integer.MAX_VALUE, availableMegs);
		return (int) availableMegs;
	}

	/**
	 * Looks the name up as a package name; NameNotFoundException means it is not installed and
	 * gives false.
	 */
	public static boolean isAppInstalled(String appname)
	{
		PackageManager pm = activity_.getPackageManager();
		boolean app_installed = false;
		try
		{
			pm.getPackageInfo(appname, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return app_installed;
	}

	/**
	 * Needs the INTERNET permission, otherwise it returns false at once; it then does blocking
	 * network I/O on the calling thread, opening and closing the stream only to prove it can be
	 * reached. A malformed URL or any I/O failure also gives false.
	 */
	public static boolean canOpenFileAtURL(String urlstring)
	{
		boolean status = false;
		final String PERMISSION = "android.permission.INTERNET";
		int res = activity_.checkCallingOrSelfPermission(PERMISSION);
		if(res==PackageManager.PERMISSION_GRANTED)
		{
			try
			{
				URL url = new URL(urlstring);
				URLConnection ucon = url.openConnection();
				ucon.connect();
				ucon.getInputStream().close();
				status = true;
			}
			catch( MalformedURLException e )
			{
			}
			catch( IOException e )
			{
			}
		}
		return status;
	}

	/**
	 * Joins every line with a trailing space, so a body of "a" and "b" on two lines yields "a b ";
	 * any failure returns what was read so far, which may be an empty string.
	 */
	public static String readStringFromFileAtURL(String urlstring)
	{
		String strResult = new String();

		try
		{
			URL url = new URL(urlstring);
			// InputStreamReader with no charset decodes with the platform default.
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			try
			{
				String str;
				while( (str = in.readLine()) != null )
				{
					strResult += str;
					strResult += " ";
				}
			}
			catch( IOException e )
			{
			}
			finally
			{
				in.close();
			}
		}
		catch( MalformedURLException e )
		{
		}
		catch( IOException e )
		{
		}

		return strResult;
	}

	/**
	 * Standard Android method: called when the activity is first created.
	 *
	 * @param savedInstanceState Bundle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Assigned before anything else because every static helper and the native calls below may
		// go through activity_.
		activity_ = this;
		userRequestedQuit_ = false;
		windowHasFocus_ = true;
		// The static view reference outlives an activity instance, so it is cleared here to make
		// the next resume build a new view for this instance.
		GLView_ = null;

		lastTimeCount_ = System.currentTimeMillis();

		// init myEngine
		nativeInit();

		Bundle extras = getIntent().getExtras();
		// Native code always gets an empty flag string first and then the launch-intent extra, if
		// there is one.
		nativePassFlags("");
		if( extras != null )
		{
			String b = extras.getString("QUELL_ANDROID_FLAGS");
			if( b!=null )
				nativePassFlags(b);
		}

		// Portrait unless the native game prefers landscape
		requiredScreenOrientation_ = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		if( nativeDoesPreferLandscape() )
			requiredScreenOrientation_ = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		// requiredScreenOrientation_ starts at -1; here it always receives one of the two sensor
		// constants, so this and the later checks apply it from now on.
		if( requiredScreenOrientation_ >= 0 )
			setRequestedOrientation(requiredScreenOrientation_);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The managers are created only after native init and orientation setup; InputManager also
		// needs setup() before it is used.
		audioSystem_ = new AudioSystem(this, this);

		purchaseManager_ = new PurchaseManager(this, this);

		onlineManager_ = new OnlineManager(this, this);

		inputManager_ = new InputManager(this, this);
		inputManager_.setup();

		setupOrientationCheck();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onNewIntent(Intent newIntent)
	{
		super.onNewIntent(newIntent);

		// Makes later getIntent calls return the newest intent; the flags were read only from the
		// launching intent in onCreate.
		setIntent(newIntent);
	}

	public void setupOrientationCheck()
	{
		// Sends raw degrees, 0 to 359, or ORIENTATION_UNKNOWN when the device lies flat, to native
		// code on every sensor change.
		orientationListener_ = new OrientationEventListener(this)
		{
			@Override
			public void onOrientationChanged(int orientation)
			{
				nativeSetOrientationDegrees(orientation);
			}
		};
		orientationListener_.enable();
	}

	public void startTimer()
	{
		// Removing pending callbacks first means repeated starts from onResume and focus gain
		// never stack a second 500 ms loop.
		updateTimeHandler_.removeCallbacks(mUpdateTimeTask);
		updateTimeHandler_.postDelayed(mUpdateTimeTask, 500);
	}

	public void stopTimer()
	{
		updateTimeHandler_.removeCallbacks(mUpdateTimeTask);
	}

	public void update()
	{
		/** Continiously called during run */
		/** Calculate the time passed since the last update.*/

		long currentTimeCount = System.currentTimeMillis();
		// Elapsed wall-clock seconds since the previous call or since onCreate, so 16 ms gives
		// 0.016.
		timePassed_ = (currentTimeCount - lastTimeCount_) / 1000.0f;
		lastTimeCount_ = currentTimeCount;
		
		/** Check if quit was requested by Library */
		if(userRequestedQuit_)
		{
			// A quit request set through exitGame ends the activity at the next update and skips
			// the launch and polling work.
			finish();
		}
		else
		{
			// Each launch flag is cleared before it is acted on, so a request fires once; the
			// first one takes priority, and a pending specific-game request waits for a later
			// update.
			if(launchMoreGames_)
			{
				launchMoreGames_ = false;
				MoreGames mg = new MoreGames(this);
				mg.showMoreGamesPage();
			}
			else if(launchSpecificGame_)
			{
				launchSpecificGame_ = false;
				
		        // Implicit intent carrying the stored product ID as an extra.
		        Intent intent = new Intent();
		        intent.setAction("com.bn.sdk.shop.details");
		        intent.putExtra("product_details_ean", launchSpecificGameName_);
		        startActivity(intent);
			}

			if( inputManager_ != null )
			{
				inputManager_.poll();
			}
		}
	}

	/**
	 * Set by the static nook_ methods and consumed by update.
	 */
	private static boolean launchMoreGames_ = false;
	private static boolean launchSpecificGame_ = false;
	private static String launchSpecificGameName_ = null;

	/**
	 * Internal method to create the game view only if needed.
	 * The GameView internally creates a new renderer instance
	 * (at the moment we don't require more than one instance).
	 */
	void createGLViewIfNeeded()
	{
		if(GLView_ == null)
		{
			// Create the game view.
			GLView_ =
					new EngineGLSurfaceView(this, this);

			// Keeps the GL surface beneath the window so that the overlay views stay visible above
			// it.
			GLView_.setZOrderOnTop(false);

			// Assign the GameView to be our current view.
			setContentView(GLView_);
			
			matchParentLayout_ = new RelativeLayout(activity_);
			RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			matchParentLayout_.setLayoutParams(relLayoutParams);
			activity_.getWindow().addContentView(matchParentLayout_, relLayoutParams);
        }
    }

	/**
	 * Standard Android method: called when the activity is started.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Standard Android method: called when the activity is stopped.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Applies the orientation again when the activity comes back from being stopped.
		if( requiredScreenOrientation_ >= 0 )
			setRequestedOrientation(requiredScreenOrientation_);
	}

	/**
	 * Stop the timer and pause the game view.
	 */
	protected void pauseGameInternal()
	{
		// The timer stops before the view pauses, so no updateUI tick reaches a paused view.
		stopTimer();
		if(GLView_ != null)
		{
			GLView_.onPause();
		}
	}

	/**
	 * Create the game view if needed, resume it and restart the timer.
	 */
	protected void resumeGameInternal()
	{
		// Creates the view on the first resume; later calls only resume the existing one.
		createGLViewIfNeeded();
		if(GLView_ != null)
		{
			GLView_.onResume();
		}
		startTimer();
	}

	/**
	 * Standard Android method: pause the activity.
	 */
	@Override
	protected void onPause()
	{
		// Input is paused before the game view, and super.onPause runs last.
		if( requiredScreenOrientation_ >= 0 )
			setRequestedOrientation(requiredScreenOrientation_);
		if( inputManager_ != null )
		{
			inputManager_.pause();
		}
		pauseGameInternal();
		super.onPause();
	} // onPause ///////////////////////////////////////////////////////////////
	
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
	 	super.onWindowFocusChanged(hasFocus);
	 	
	 	// Gaining focus resumes view and timer, losing it pauses them; the flag is recorded
	 	// afterwards so that onResume can tell if focus is already held.
	 	if( hasFocus == true )
	 	{
			if( requiredScreenOrientation_ >= 0 )
				setRequestedOrientation(requiredScreenOrientation_);
			resumeGameInternal();
	 	}
	 	else
	 	{
			pauseGameInternal();
	 	}
	 	
	 	windowHasFocus_ = hasFocus;
	} // onWindowFocusChanged /////////////////////////////////////////////////////
	

	/**
	 * Standard Android method: resume the activity.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if( requiredScreenOrientation_ >= 0 )
			setRequestedOrientation(requiredScreenOrientation_);
		// When focus was lost before the pause, resuming waits for onWindowFocusChanged; if both
		// paths run, the guarded view creation and the restarting timer keep it to one view and
		// one timer loop.
		if( windowHasFocus_ == true )
		{
			// libActivity did not actually lose focus just before resuming
			resumeGameInternal();
		}
		if( inputManager_ != null )
		{
			inputManager_.resume();
		}
		if( purchaseManager_ != null )
		{
			purchaseManager_.unpaused();
		}
	} // onResume ///////////////////////////////////////////////////////////////

	@Override
	protected void onDestroy()
	{
		// Native shutdown runs before GLView_ is cleared and the managers are closed; the other
		// static fields keep their values.
		if( orientationListener_ != null )
		{
			orientationListener_.disable();
		}
		// destroy myEngine
		nativeDone();
		GLView_ = null;
		if( purchaseManager_ != null )
			purchaseManager_.close();
		if( onlineManager_ != null )
			onlineManager_.close();
		if( inputManager_ != null )
			inputManager_.close();
		super.onDestroy();
	}

	/**
	 * Queue an event for the native game code to execute on the
	 * render thread with the game context.
	 * 
	 * @param runnable Runnable.
	 */
	public void runOnRenderThread(Runnable runnable)
	{
		// With no view yet the runnable is dropped silently, not held for later.
		if(GLView_ != null) // sometimes lose focus before view created so null - fix later
			GLView_.queueEvent(runnable);
	}

	static GL10 getGL()
	{
		// Returns the renderer's GL10, so callers need to be on the render thread.
		return EngineGLRenderer.getGL();
	}

	/**
	 * Shut down the native game code.
	 */
	public native void nativeDone();
	private native void nativeInit();
	private native boolean nativeDoesPreferLandscape();
	private native void nativeSetOrientationDegrees(int orientationDegrees);

	public static native void nativeTextureData(int[] pixels, int w, int h, int channels);

	private native void nativePassFlags(String flags);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean handled = false;
		// The purchase manager sees the result first, super only when it did not handle it, and
		// the online manager always gets it as well.
		if( purchaseManager_ != null )
		{
			handled = purchaseManager_.onActivityResult(requestCode, resultCode, data);
		}
		if( !handled )
		{
			super.onActivityResult(requestCode, resultCode, data);
		}

		if( onlineManager_ != null )
		{
			onlineManager_.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Native functions - implemented in native C++ code
	 */
	/** Feed in a data stream to read in from */
	public static native void nativeIFStream(byte[] data, int length);
	/** Native data stream will write out to this data stream */
	public static native void nativeOFStreamRead(byte[] data);
	/**
	 * Read before nativeOFStreamRead so that savePlayerDataAsset can size its buffer.
	 */
	public static native int nativeOFStreamSize();

	

	private native boolean nativeHandleBack();

	@Override
	public void onBackPressed() 
	{
		// Native code gets the first chance; the default back behaviour runs only when it returns
		// false.
		if( nativeHandleBack() == false )
		{
			super.onBackPressed();
		}
	}

	private native boolean nativeHandleMenu();
	private static native void nativeHandleAlertOption(int optionID);

	static void nook_launchMoreGames()
	{
		// This only sets a flag; the page opens on the next update call.
		launchMoreGames_ = true;
	}

	static void nook_launchSpecificGame(String productID)
	{
		launchSpecificGame_ = true;
		// The ID is copied and stored until the next update call sends it.
		launchSpecificGameName_ = new String(productID);
	}

	/**
	 * Set the flag for the user request to quit the game.
	 */
	public static void exitGame()
	{
		// Only raises the flag; finish happens in the next update call.
		userRequestedQuit_ = true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is shown only when native code did not handle the menu key itself.
		return !nativeHandleMenu();
	}

	public static void systemUILowProfile(boolean lowProfile)
	{
		// Ignored before the GL view exists.
		if(GLView_ != null) // sometimes lose focus before view created so null - fix later
			GLView_.setDimUI(lowProfile);
	}

	final private Runnable mUpdateTimeTask = new Runnable()
	{
		public void run()
		{
			// Refresh the view's UI every 500 ms
			if(GLView_ != null) // sometimes lose focus before view created so null - fix later
				GLView_.updateUI();

			// Reposts itself, so the loop runs until stopTimer removes the callback.
			updateTimeHandler_.postDelayed(this, 500);
		}
	};

	/**
	 * Created in setupOrientationCheck from onCreate and disabled in onDestroy.
	 */
	OrientationEventListener orientationListener_ = null;

    static
	{
    	// Loads the native library named by TAG when the class initialises, before any native
    	// method is called.
    	System.loadLibrary(TAG);
    }
}
