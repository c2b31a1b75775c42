/*
 * Chooses a store-specific web page from the device model, shows it in a full-screen dialog
 * holding a WebView, and lets that page's script check installed packages and open store pages for
 * a product. showMoreGamesPage picks the URL, with the cache flag choosing the host, and
 * showWebView builds the dialog and WebView on the UI thread. The WebView client callbacks then
 * replace the loading text with either the page or an error screen, and the JavaScript bridge
 * calls isAppInstalled and showIntent. The static cache flag is shared by all instances and is
 * read both when the URL is chosen and when the WebView cache is set up.
 */
package com.beldedex.moregames;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

public class MoreGames {
	private static final String TAG = "MoreGamesJAR";

	/**
	 * Static, so it is shared by every instance; true picks the cached host and turns on the
	 * WebView app cache, false picks the origin host and turns the app cache off.
	 */
	private static boolean ms_bCacheEnabled = true;
	private Activity mainActivity;

	public MoreGames(Activity activity) {
		mainActivity = activity;
	}

	/**
	 * Affects all instances from the next showMoreGamesPage call on; a page already being shown
	 * keeps the settings it was built with.
	 */
	public void vSetCacheOption(boolean p_bEnableCache) {
		ms_bCacheEnabled = p_bEnableCache;
	}

	// open the more games page
	public void showMoreGamesPage() {
		// Show the correct store page
		String model = Build.MODEL;
		// The prefix is the first four characters, or the whole model when it is shorter; for
		// example "BNTV250" gives "BNTV" and matches the NOOK branch, while "KF" stays "KF".
		String sPrefixCode = model;
		if (model.length() >= 4)
			sPrefixCode = model.substring(0, 4);
		Log.i(TAG, "Running on device: " + model);
		Log.i(TAG, "Prefix code: " + sPrefixCode);

		// NOOK
		if ((model.compareTo("NOOKcolor") == 0)
				|| (model.compareTo("NOOKtablet") == 0)
				|| (sPrefixCode.compareTo("BNRV") == 0)
				|| (sPrefixCode.compareTo("BNTV") == 0)) {
			Log.i(TAG, "Running the nook.html page.");
			// Only the NOOK branch loads nook.html; the Kindle branch and the default branch load
			// the same fire.html, so the model test only decides between these two pages.
			if (ms_bCacheEnabled) {
				showWebView("https://assets.games-portal.example/mg2/nook.html");
			} else {
				showWebView("https://origin-assets.example/mg2/nook.html");
			}
		}

		// KINDLE
		else if ((model.compareTo("Kindle Fire") == 0)
				|| (model.compareTo("blaze") == 0)
				|| (model.compareTo("KFOTE") == 0)
				|| (model.compareTo("KFTTE") == 0)
				|| (model.compareTo("WFJWAE") == 0)
				|| (sPrefixCode.contains("KF"))
				|| (sPrefixCode.contains("WF"))) {
			Log.i(TAG, "Running the fire.html page.");
			if (ms_bCacheEnabled) {
				showWebView("https://assets.games-portal.example/mg2/fire.html");
			} else {
				showWebView("https://origin-assets.example/mg2/fire.html");
			}
		}

		// Default
		else {
			Log.i(TAG, "Running the fire.html page.");
			if (ms_bCacheEnabled) {
				showWebView("https://assets.games-portal.example/mg2/fire.html");
			} else {
				showWebView("https://origin-assets.example/mg2/fire.html");
			}
		}
	}

	// called when the More Games page is shown
	public void shown() {
	}

	// called when the More Games page is hidden
	public void hidden() {
	}

	/**
	 * All view work happens inside the Runnable posted at the end, because views must be built on
	 * the UI thread; this method can return before the dialog appears.
	 */
	private void showWebView(String url) {
		final String urlToLoad = url;
		final Activity ctx = mainActivity;

		Runnable runThis = new Runnable() {

			// These Runnable fields are the state the callbacks share: onPageStarted sets
			// connectionValid, onReceivedError sets errCode, and onPageFinished reads both to
			// decide what to show.
			WebView wv = null;
			Boolean connectionValid = true;
			int errCode = 0;

			public void run() {

				// Full screen dialog holding the page
				final AlertDialog dialog = new AlertDialog(ctx,
						android.R.style.Theme) {

					@SuppressLint("NewApi")
					@Override
					public void onCreate(Bundle savedInstanceState) {
						// Relaxes the StrictMode thread policy only on API levels above
						// Gingerbread; any exception is swallowed so dialog creation still goes
						// on.
						try {
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
								StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
										.permitAll().build();
								StrictMode.setThreadPolicy(policy);
							}
						} catch (Exception e) {
						}
						super.onCreate(savedInstanceState);
						// Drops the window background and forces full-screen, fill-parent layout
						// so the dialog covers the whole display.
						getWindow().setBackgroundDrawable(null);
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						getWindow().setFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
						getWindow().setLayout(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
					}

					@Override
					public void onStart() {
						// Forwards dialog start and stop to the shown and hidden hooks, which are
						// empty in this class.
						shown();
					}

					@Override
					public void onStop() {
						hidden();
					}
				};

				// No title bar
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				wv = new WebView(ctx);
				WebSettings webSettings = wv.getSettings();
				webSettings.setLoadsImagesAutomatically(true);
				webSettings.setJavaScriptEnabled(true);

				// enable database
				webSettings.setDatabaseEnabled(true);
				String databasePath = ctx.getApplicationInfo().dataDir + "/databases";
				webSettings.setDatabasePath(databasePath);

				// enable DOM storage
				webSettings.setDomStorageEnabled(true);

				webSettings.setRenderPriority(RenderPriority.HIGH);
				webSettings.setSupportZoom(false);
				webSettings.setGeolocationEnabled(true);
				webSettings.setBuiltInZoomControls(false);
				String sUserAgentString = webSettings.getUserAgentString();
				// The marker is added to the end of the WebView's default user agent, so every
				// request from this view carries it.
				sUserAgentString += " (TS More Games)";
				webSettings.setUserAgentString(sUserAgentString);

				webSettings.setAllowFileAccess(true);
				webSettings.setSavePassword(false);
				webSettings.setSupportMultipleWindows(false);

				// allow caching
				if (ms_bCacheEnabled) {
					webSettings.setAppCacheEnabled(true);
					String cachePath = ctx.getApplicationInfo().dataDir + "/webcache";
					webSettings.setAppCachePath(cachePath);
					// 1024 * 1024 * 5 = 5,242,880 bytes, a 5 MB app cache stored under the app's
					// data directory.
					webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
				} else {
					webSettings.setAppCacheEnabled(false);
				}

				wv.setBackgroundColor(0xFF000000);
				WebViewClient wvc = new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						// Asks the device whether it has a network, which blocks nothing; a host
						// that cannot be found is told by onReceivedError
						NetworkInfo network = ((ConnectivityManager) ctx
								.getSystemService(Context.CONNECTIVITY_SERVICE))
								.getActiveNetworkInfo();
						// Recomputed each time a page starts loading; a null active network counts
						// as no connection.
						connectionValid = network != null && network.isConnected();
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						Log.d("MoreGames.wv", "done");
						// The page is added only once, because getParent is null only before the
						// first add. If there is no connection, the error screen is built here. A
						// host-lookup failure with a live connection falls through both branches,
						// since onReceivedError has already shown the error screen.
						if (view.getParent() == null && connectionValid
								&& errCode != ERROR_HOST_LOOKUP) {
							Log.d("MoreGames.wv",
									"Added WebView to the AlertDialog.");
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT);
							dialog.addContentView(view, params);
						} else if (!connectionValid) {
							// Clears any child views inside the page's WebView before the error
							// screen is stacked over the dialog content.
							wv.removeAllViews();
							// Black view behind the error text
							WebView errorMessage = new WebView(ctx);
							WebSettings viewSettings = errorMessage
									.getSettings();
							viewSettings.setJavaScriptEnabled(false);
							viewSettings.setRenderPriority(RenderPriority.HIGH);
							viewSettings.setSupportZoom(false);
							viewSettings.setBuiltInZoomControls(false);

							viewSettings.setSavePassword(false);
							viewSettings.setSupportMultipleWindows(false);
							errorMessage.setBackgroundColor(0xFF000000);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT);
							dialog.addContentView(errorMessage, params);

							TextView errorText = new TextView(ctx);
							errorText
									.setText(
											"Connection Error: Please Check Your Connection And Try Again Later.",
											BufferType.SPANNABLE);
							errorText.setTextColor(0xFFFFFFFF);
							// setTextSize with a plain float uses scaled pixels, so the size
							// follows the user's font setting.
							errorText.setTextSize(40);
							LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT);

							errorText.setGravity(Gravity.CENTER);
							tparams.gravity = Gravity.CENTER;
							errorMessage.addView(errorText, tparams);
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						Log.d("MoreGames.wv", "Error code: " + errorCode
								+ " Description: " + description);
						// Recording the code stops a later onPageFinished from adding the failed
						// page to the dialog.
						errCode = errorCode;
						wv.removeAllViews();
						// Only host-lookup errors get the error screen here; other error codes are
						// just logged and recorded, and the page can still be added when loading
						// finishes.
						if (errCode == ERROR_HOST_LOOKUP) {
							// Black view behind the error text
							WebView errorMessage = new WebView(ctx);
							WebSettings viewSettings = errorMessage
									.getSettings();
							viewSettings.setJavaScriptEnabled(false);
							viewSettings.setRenderPriority(RenderPriority.HIGH);
							viewSettings.setSupportZoom(false);
							viewSettings.setBuiltInZoomControls(false);

							viewSettings.setSavePassword(false);
							viewSettings.setSupportMultipleWindows(false);
							errorMessage.setBackgroundColor(0xFF000000);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT);
							dialog.addContentView(errorMessage, params);

							TextView errorText = new TextView(ctx);
							errorText
									.setText(
											"Connection Error: Please Check Your Connection And Try Again Later.",
											BufferType.SPANNABLE);
							errorText.setTextColor(0xFFFFFFFF);
							errorText.setTextSize(40);
							LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT);

							errorText.setGravity(Gravity.CENTER);
							tparams.gravity = Gravity.CENTER;
							errorMessage.addView(errorText, tparams);
						}
					}
				};
				wv.setWebViewClient(wvc);

				/*
				 * Writes the page's console messages to the LogCat.
				 */

				WebChromeClient wcc = new WebChromeClient() {
					 // Writes each page console message to the log with its source and line
					 // number.
					 public void addMessageToConsole(String message, int lineNumber, String sourceID) {
						 Log.d("MoreGames.log", sourceID + ": Line "
									+ Integer.toString(lineNumber) + " : "
									+ message);
					 }
				};
				wv.setWebChromeClient(wcc);

				/*
				 * This is so we can pass data to and from the page
				 */

				wv.addJavascriptInterface(new Object() {
					@JavascriptInterface
					public Boolean isAppInstalled(String appNS) {
						return MoreGames.this.isAppInstalled(appNS);
					}

					@JavascriptInterface
					public void showBuyIntent(String appNS) {
						MoreGames.this.showIntent(appNS);
					}

				}, "MoreGamesInterface");

				/*
				 * Show dialog so we don't have a blank screen while the website
				 * is loading
				 */
				dialog.show();

				TextView connectText = new TextView(ctx);
				connectText
						.setText(
								"Loading More Games: please make sure you are connected to WiFi.",
								BufferType.SPANNABLE);
				connectText.setTextColor(0xFFFFFFFF);
				connectText.setTextSize(45);
				LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				connectText.setGravity(Gravity.CENTER);
				tparams.gravity = Gravity.CENTER;
				dialog.addContentView(connectText, tparams);
				// Starts the load; from here on, the client callbacks above decide what replaces
				// or covers the loading text.
				wv.loadUrl(urlToLoad);

			} // end of run method
		}; // end of runThis

		// runOnUiThread runs the Runnable at once when called on the UI thread, and posts it
		// otherwise.
		mainActivity.runOnUiThread(runThis);
	}

	// show buy now intent for this ns
	public void showIntent(String productID) {
		// Uses the same model test as showMoreGamesPage, so changes to the device lists must be
		// made in both places.
		String model = Build.MODEL;
		String sPrefixCode = model;
		if (model.length() >= 4)
			sPrefixCode = model.substring(0, 4);
		Log.i(TAG, "Running on device: " + model);
		Log.i(TAG, "Prefix code: " + sPrefixCode);

		// NOOK
		if ((model.compareTo("NOOKcolor") == 0)
				|| (model.compareTo("NOOKtablet") == 0)
				|| (sPrefixCode.compareTo("BNRV") == 0)
				|| (sPrefixCode.compareTo("BNTV") == 0)) {
			// NOOK devices get a custom action with the product id in the "product_details_ean"
			// extra, not a URL.
			Intent intent = new Intent();
			intent.setAction("com.bn.sdk.shop.details");
			intent.putExtra("product_details_ean", productID);
			mainActivity.startActivity(intent);
		}

		// KINDLE
		else if ((model.compareTo("Kindle Fire") == 0)
				|| (model.compareTo("blaze") == 0)
				|| (model.compareTo("KFOTE") == 0)
				|| (model.compareTo("KFTTE") == 0)
				|| (model.compareTo("WFJWAE") == 0)
				|| (sPrefixCode.contains("KF"))
				|| (sPrefixCode.contains("WF"))) {
			// Kindle and default build the same URL, with the id appended as is; for example
			// "com.example.game" gives "...?p=com.example.game".
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String sAmazLink = "http://www.amazon.com/gp/mas/dl/android?p="
					+ productID;
			Log.i(TAG, "Attemtping to load Amazon AppStore intent: "
					+ sAmazLink);
			intent.setData(Uri.parse(sAmazLink));
			mainActivity.startActivity(intent);
		}

		// Default
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String sAmazLink = "http://www.amazon.com/gp/mas/dl/android?p="
					+ productID;
			Log.i(TAG, "Attemtping to load Amazon AppStore intent: "
					+ sAmazLink);
			intent.setData(Uri.parse(sAmazLink));
			mainActivity.startActivity(intent);
		}
	}

	// check if an app is installed on the device
	public Boolean isAppInstalled(String appNS) {
		// Only whether the lookup succeeds matters: a NameNotFoundException leaves the result
		// false, and the returned PackageInfo is not used.
		PackageManager pm = mainActivity.getPackageManager();
		boolean installed = false;
		try {
			@SuppressWarnings("unused")
			PackageInfo pInfo = pm.getPackageInfo(appNS, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}
}
