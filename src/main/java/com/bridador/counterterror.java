/*
 * Runs a full-screen game whose frames, audio and input travel through static entry points between
 * a SurfaceView, an AudioTrack wrapper and the one-letter class m. Startup sizes a frame bitmap to
 * the requested orientation and hands it to m.g, then starts Chartboost and remote config, and
 * loads AdMob ads four seconds later. Commands and settings are turned into codes on the static
 * handler, so ad, keypad and exit work runs later on that handler's looper. Ad state lives in
 * static flags (showOnLoad, pendingInterstitial, exitAfterAd, exitAfterBackAd) that are set before
 * an ad is shown and read in the listener or delegate callbacks that follow.
 */
package com.bridador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.m;
import com.remote.config.ConfigSdk;
import com.remote.config.RemoteConfig;
import com.remote.config.listener.ConfigListener;

/**
 * Nearly all state is static, so the static methods reach the live activity through instance,
 * which is set in onCreate and cleared in onDestroy.
 */
public class counterterror extends Activity
{
	/**
	 * Picks the requested orientation, decides which screen dimension becomes the frame width, and
	 * sets which orientation keeps the window visible.
	 */
	public boolean landscape = true;
	/**
	 * Message codes: 1 hides and 2 shows the banner, 3 and 6 show an ad, 4 hides and 5 shows the
	 * keypad, 7 exits, 8 loads the interstitial, 9 shows the Chartboost interstitial, 10 runs
	 * loadAds.
	 */
	public static Handler handler = new Handler()
	{
		@Override
		public final void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				if (bannerView != null)
				{
					bannerView.setVisibility(View.INVISIBLE);
				}
			}
			else if (msg.what == 2)
			{
				if (bannerView != null)
				{
					bannerView.setVisibility(View.VISIBLE);
				}
			}
			else if (msg.what == 3)
			{
				if (instance != null)
				{
					instance.showAdDelayed();
				}
			}
			else if (msg.what == 4)
			{
				if (keypad != null)
					keypad.hide();
			}
			else if (msg.what == 5)
			{
				if (keypad != null)
					keypad.show();
			}

			else if (msg.what == 6)
			{
				if (instance != null)
				{
					instance.showAdDelayed();
				}
			}
			else if (msg.what == 7)
			{
				if (instance != null)
				{
					instance.exitGame();
				}
			}
			else if (msg.what == 8)
			{
				// The instance check matters because loadInterstitial builds the AdMob ad from
				// instance.
				if (instance != null)
				{
					loadInterstitial();
				}
			}
			else if (msg.what == 9)
			{
				if (instance != null)
				{
					showInterstitial();
				}
			}
			else if (msg.what == 10)
			{
				if (instance != null)
					loadAds();
			}
		}
	};
	/**
	 * Stays null until a banner has loaded and been added to mainLayout, so it also marks that the
	 * banner is in the layout.
	 */
	public static View bannerView = null;
	/**
	 * While null, loadAds will run its whole body; onConfigLoaded nulls it to force a reload with
	 * new unit ids.
	 */
	public static InterstitialAd interstitial = null;
	public static String appId = "YOUR_APP_ID";
	public static String bannerAdUnitId = "YOUR_ADMOB_BANNER_ID";
	public static String fullAdUnitId = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static boolean exitAfterAd = false;
	/**
	 * True only for a newly created interstitial, so the first one that loads is shown at once and
	 * later reloads are not.
	 */
	public static boolean showOnLoad = false;
	public static boolean pendingInterstitial = false;
	/**
	 * Set before any ad shown from the back button, so that ad's dismissal ends in exitGame.
	 */
	public static boolean exitAfterBackAd = false;
	public static GameView gameView = null;
	public static SoundPlayer soundPlayer = null;
	public static FrameLayout mainLayout = null;
	public static counterterror instance = null;
	public static Keypad keypad = null;
	public static ProgressDialog progressDialog = null;

	/**
	 * Does nothing until gameView exists; otherwise copies the shared frame bitmap into the given
	 * screen rectangle.
	 */
	public static void drawFrame(final int x1, final int y1, final int x2, final int y2)
	{
		if (gameView != null)
			gameView.drawRegion(x1, y1, x2, y2);
	}

	/**
	 * Returns 1 when the track was built and started, 0 for an unsupported resolution or speaker
	 * count or a track that did not start.
	 */
	public static int initAudio(int frequency, int nbSpeakers, int resolution, int bufferSizeSamples)
	{
		return soundPlayer.configure(frequency, nbSpeakers, resolution, bufferSizeSamples);
	}

	public static int writeAudio(short[] pcm16bitSamples, int nbSamples)
	{
		return soundPlayer.write(pcm16bitSamples, nbSamples);
	}

	/**
	 * The interstitial null check makes repeated calls do nothing until onConfigLoaded resets the
	 * ads.
	 */
	public static void loadAds()
	{
		if (instance != null && interstitial == null)
		{
			loadInterstitial();
			// An id of four characters or fewer, including an empty one from remote config, skips
			// the banner.
			if (bannerAd == null && bannerAdUnitId.length() > 4)
			{
				bannerAd = new AdView(instance);

				bannerAd.setAdSize(AdSize.BANNER);
				bannerAd.setAdUnitId(bannerAdUnitId);
				bannerAd.loadAd(new AdRequest.Builder().build());
				bannerAd.setAdListener(new AdListener()
				{
					public final void onAdFailedToLoad(int errorCode)
					{
					}

					// The banner joins the layout only on its first load; bannerView is then
					// non-null, so later loads do not add it again.
					public final void onAdLoaded()
					{
						if (bannerView == null)
						{
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							addBanner(bannerAd, params);
							bannerView = bannerAd;
						}
					}
				});
			}
			
			// Chartboost caches all three locations here so showAnyAd and onBackPressed can find a
			// ready ad.
			Chartboost.cacheInterstitial("Default");
			Chartboost.cacheMoreApps("Main Menu");
			Chartboost.cacheRewardedVideo("Game Screen");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The config listener is registered before instance is set, so it checks instance and
		// ignores results that arrive after onDestroy.
		ConfigSdk.init(appId);
		RemoteConfig.start(this);
		RemoteConfig.setListener(new ConfigListener()
		{
			public void onConfigLoaded()
			{
				if (instance != null)
				{
					String banner = RemoteConfig.getString(instance, "ADMOB_BANNER_ID");
					String full = RemoteConfig.getString(instance, "ADMOB_FULL_ID");

					// Ids change if at least one is non-empty; banner "" with full "" leaves both
					// unchanged, while a lone empty full id later makes loadInterstitial fall back
					// to Chartboost.
					if (!(banner.length() == 0 && full.length() == 0)){
						bannerAdUnitId = banner;
						fullAdUnitId = full;
						// drop the ads loaded with the old ids, so that loadAds makes them anew
						if (bannerAd != null)
						{
							mainLayout.removeView(bannerAd);
							bannerAd.destroy();
							bannerAd = null;
						}
						bannerView = null;
						interstitial = null;
						// Posting code 10 reruns loadAds after interstitial was nulled, so both
						// ads rebuild with the new ids.
						handler.sendEmptyMessageDelayed(10, 0);
					}
				}
			}
		});

		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int width, height;
		// The frame matches the forced orientation whatever the current rotation: metrics of 1080
		// by 1920 in landscape give width 1920 and height 1080.
		if (landscape)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			width = Math.max(metrics.widthPixels, metrics.heightPixels);
			height = Math.min(metrics.widthPixels, metrics.heightPixels);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			width = Math.min(metrics.widthPixels, metrics.heightPixels);
			height = Math.max(metrics.widthPixels, metrics.heightPixels);
		}

		mainLayout = new FrameLayout(this);

		int sdkVersion = Build.VERSION.SDK_INT;
		// RGB_565 matches the surface format GameView sets, so drawing the bitmap needs no format
		// change.
		Bitmap.Config bitmapFormat = Bitmap.Config.RGB_565;
		soundPlayer = new SoundPlayer();
		gameView = new GameView(this, width, height, bitmapFormat);
		// hand the frame bitmap over to the native engine
		m.g(sdkVersion, width, height, gameView.getFrame(), new m());
		mainLayout.addView(gameView);
		keypad = new Keypad(this, mainLayout);

		Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setDelegate(chartboostDelegate);
		Chartboost.onCreate(this);
		
		setContentView(mainLayout);

		// Ads load four seconds after creation, by posting code 10 rather than calling loadAds
		// directly.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				handler.sendEmptyMessageDelayed(10, 0);
			}
		}, 4000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Hide the window while the screen is not in the requested orientation
		if (landscape)
		{
			// The window shows only in the orientation landscape asks for, so frames drawn for the
			// other shape are not seen.
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				setVisible(true);
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				setVisible(false);
		}
		else
		{
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				setVisible(true);
			else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				setVisible(false);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Call the Chartboost onStart method
		Chartboost.onStart(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Call the Chartboost onPause method
		Chartboost.onPause(this);
		RemoteConfig.onPause(this);
		// Passes code 5 to m.s, the same code sent when the window loses focus.
		m.s(5, 0, 0);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Call the Chartboost onResume method
		Chartboost.onResume(this);
		RemoteConfig.onResume(this);
		// Passes code 6 to m.s, matching the code sent when focus returns.
		m.s(6, 0, 0);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Call the Chartboost onStop method
		Chartboost.onStop(this);
	}

	@Override
	public void onDestroy()
	{
		// The banner is destroyed before instance is cleared, and interstitial is dropped so a
		// later loadAds would start over.
		if (bannerView != null || bannerAd != null)
		{
			if (bannerAd != null)
			{
				bannerAd.destroy();
				bannerAd = null;
			}
			bannerView = null;
		}
		if (interstitial != null)
		{
			interstitial = null;
		}

		Chartboost.onDestroy(this);
		m.s(7, 0, 0);
		// After this, handler codes and callbacks that check instance do nothing.
		instance = null;
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bTouchMulti = false;
		// With a visible keypad, a touch on a key is handled here and kept from the game; touches
		// off every key fall through.
		if (keypad != null && keypad.visible)
		{
			// A Touch screen function with multiple inputs
			int pointerIndex = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if (pointerIndex < event.getPointerCount())
			{
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
					{
						int x = (int) event.getX(pointerIndex);
						int y = (int) event.getY(pointerIndex);
						for (int i = 0; i < keypad.keys.size(); i++)
						{
							Keypad.Key key = keypad.keys.get(i);
							// Edges are excluded: a key spanning 100 to 200 in x accepts 101
							// through 199.
							if (x > key.getLeft() && x < key.getRight() && y > key.getTop() && y < key.getBottom())
							{
								key.setActive(true);
								key.touchX = x;
								key.touchY = y;
								// Holds the pointer index, not the pointer id, and -1 means the
								// key is not held.
								key.pointerId = pointerIndex;
								key.refresh();
								bTouchMulti = true;
								break;
							}
						}
						break;
					}
					// Releases the first held key in list order, whichever pointer lifted last.
					case MotionEvent.ACTION_UP:
						// release the first key that is still held
						for (int i = 0; i < keypad.keys.size(); i++)
						{
							Keypad.Key key = keypad.keys.get(i);
							if (key.pointerId != -1)
							{
								key.setActive(false);
								key.refresh();
								key.pointerId = -1;
								bTouchMulti = true;
								break;
							}
						}
						break;
					// A move changes no key state; it only keeps the event from the game while it
					// is over a key.
					case MotionEvent.ACTION_MOVE:
					{
						int x = (int) event.getX(pointerIndex);
						int y = (int) event.getY(pointerIndex);
						for (int i = 0; i < keypad.keys.size(); i++)
						{
							Keypad.Key key = keypad.keys.get(i);
							if (x > key.getLeft() && x < key.getRight() && y > key.getTop() && y < key.getBottom())
							{
								bTouchMulti = true;
								break;
							}
						}
						break;
					}
					// Releases the key pressed by the lifted pointer index.
					case MotionEvent.ACTION_POINTER_UP:
						for (int i = 0; i < keypad.keys.size(); i++)
						{
							Keypad.Key key = keypad.keys.get(i);
							if (key.pointerId == pointerIndex)
							{
								key.setActive(false);
								key.refresh();
								key.pointerId = -1;
								bTouchMulti = true;
								break;
							}
						}
						break;
					default:
						break;
				}
			}
			if (bTouchMulti)
				return super.onTouchEvent(event);
			// else pass event down to the game
		}

		// Only the first pointer's coordinates reach the game, as code 1 for down, 2 for up and 3
		// for move.
		boolean result = false;
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Only the exact actions match, so pointer-down and pointer-up events with index bits go
		// to super.
		if (action == MotionEvent.ACTION_MOVE)
		{
			m.s(3, x, y);
			result = true;
		}
		else if (action == MotionEvent.ACTION_DOWN)
		{
			m.s(1, x, y);
			result = true;
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			m.s(2, x, y);
			result = true;
		}

		if (!result)
			result = super.onTouchEvent(event);
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key shows an ad and is consumed; onCreateOptionsMenu adds no items.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			showAnyAd();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed()
	{
		// If an interstitial is on screen, close it. Otherwise continue as normal.
		if (!Chartboost.onBackPressed())
		{
			if (Chartboost.hasRewardedVideo("Game Screen"))
			{
				exitAfterBackAd = true;
				Chartboost.showRewardedVideo("Game Screen");
			}
			else if (Chartboost.hasInterstitial("Default"))
			{
				exitAfterBackAd = true;
				Chartboost.showInterstitial("Default");
			}
			else if (Chartboost.hasMoreApps("Main Menu"))
			{
				exitAfterBackAd = true;
				Chartboost.showMoreApps("Main Menu");
			}
			else
				exitGame();
		}
	}

	/**
	 * Dismissing a back-button ad can still show a loaded AdMob interstitial before the activity
	 * finishes.
	 */
	public static void onAdDismissed()
	{
		exitGame();
	}

	private static void exitGame()
	{
		// With an interstitial ready, the finish waits for onAdClosed via exitAfterAd; otherwise
		// the activity finishes now.
		if (interstitial != null && interstitial.isLoaded())
		{
			exitAfterAd = true;
			interstitial.show();
		}
		else
			instance.finish();
	}

	public static void loadInterstitial()
	{
		// An id of four characters or fewer, empty included, routes to the Chartboost
		// interstitial.
		if (fullAdUnitId.length() > 4)
		{
			if (interstitial == null)
			{
				interstitial = new InterstitialAd(instance);
				showOnLoad = true;
			}
			interstitial.setAdUnitId(fullAdUnitId);
			interstitial.loadAd(new AdRequest.Builder().build());
			interstitial.setAdListener(new AdListener()
			{
				public void onAdFailedToLoad(int errorCode)
				{
					// A failed AdMob load falls back to the Chartboost interstitial.
					if (instance != null)
						showInterstitial();
				}

				public void onAdClosed()
				{
					if (exitAfterAd)
					{
						exitAfterAd = false;
						instance.finish();
					}
					else
					{
						// When no exit is pending, a closed ad is replaced by a fresh request so
						// the next one is ready.
						interstitial.loadAd(new AdRequest.Builder().build());
					}
				}

				public void onAdLoaded()
				{
					// Clearing showOnLoad after the first show keeps reloads from appearing on
					// their own.
					if (interstitial != null && interstitial.isLoaded())
					{
						if (showOnLoad)
						{
							interstitial.show();
							showOnLoad = false;
						}
					}
				}
			});
		}
		else
			showInterstitial();
	}

	public static int runCommand(String command)
	{
		// Commands match case-insensitively and are queued for the handler; unknown ones are
		// ignored, and 1 is returned in every case.
		if (command.equalsIgnoreCase("more"))
		{
			if (handler != null)
				handler.sendEmptyMessageDelayed(6, 0);
		}
		else if (command.equalsIgnoreCase("showkeypad"))
		{
			if (handler != null)
				handler.sendEmptyMessageDelayed(5, 0);
		}
		else if (command.equalsIgnoreCase("hidekeypad"))
		{
			if (handler != null)
				handler.sendEmptyMessageDelayed(4, 0);
		}
		else if (command.equalsIgnoreCase("exit"))
		{
			if (handler != null)
				handler.sendEmptyMessageDelayed(7, 0);
		}
		else if (command.equalsIgnoreCase("showinterstitial"))
		{
			if (handler != null)
				handler.sendEmptyMessageDelayed(9, 0);
		}
		return 1;
	}

	public static int applySetting(String sub, String name)
	{
		if (sub.equalsIgnoreCase("score"))
		{
			double nScore = 0.0;
			try
			{
				nScore = Double.valueOf(name).doubleValue();
			}
			catch (NumberFormatException e)
			{
				nScore = 0.0;
			}
			// Any score, even one that fails to parse, queues code 3 and so shows an ad.
			handler.sendEmptyMessageDelayed(3, 0);
		}
		else if (sub.equalsIgnoreCase("sound"))
		{
			// Muting only makes write discard samples; the track keeps playing.
			if (name.equalsIgnoreCase("true"))
				soundPlayer.unmute();
			else if (name.equalsIgnoreCase("false"))
				soundPlayer.mute();
		}
		else if (sub.equalsIgnoreCase("ads"))
		{
			if (name.equalsIgnoreCase("true"))
			{
				if (handler != null)
					handler.sendEmptyMessageDelayed(2, 0);
			}
			else if (name.equalsIgnoreCase("false"))
			{
				if (handler != null)
					handler.sendEmptyMessageDelayed(1, 0);
			}
		}
		else if (sub.equalsIgnoreCase("url"))
		{
			// Opens the string as a URI with ACTION_VIEW, whatever kind of link it is.
			Uri marketUri = Uri.parse(name);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			instance.startActivity(marketIntent);
		}
		return 1;
	}

	public static String getPreference(String sub, String name)
	{
		String result = "";
		// sub names the preferences file; a missing key yields an empty string.
		SharedPreferences prefs = instance.getSharedPreferences(sub, Context.MODE_PRIVATE);
		result = prefs.getString(name, result);
		return result;
	}

	public static int savePreference(String sub, String name, String content)
	{
		SharedPreferences prefs = instance.getSharedPreferences(sub, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = prefs.edit();

		prefsPrivateEditor.putString(name, content);
		// commit writes synchronously, and 1 is returned whatever it reports.
		prefsPrivateEditor.commit();
		return 1;
	}

	public static void showInterstitial()
	{
		// With none cached, it asks for one and sets pendingInterstitial so the delegate shows it
		// or falls back to showAnyAd.
		if (Chartboost.hasInterstitial("Default"))
		{
			Chartboost.showInterstitial("Default");
		}
		else
		{
			pendingInterstitial = true;
			Chartboost.cacheInterstitial("Default");
		}
	}

	/**
	 * Shows at most one ad, trying rewarded video, more apps, then interstitial; with none cached
	 * nothing happens.
	 */
	public static void showAnyAd()
	{
		if (instance != null)
		{
			if (Chartboost.hasRewardedVideo("Game Screen"))
			{
				Chartboost.showRewardedVideo("Game Screen");
			}
			else if (Chartboost.hasMoreApps("Main Menu"))
			{
				Chartboost.showMoreApps("Main Menu");
			}
			else if (Chartboost.hasInterstitial("Default"))
			{
				Chartboost.showInterstitial("Default");
			}
		}
	}

	public static void showAdDelayed()
	{

		showAnyAd();

	}

	public ChartboostDelegate chartboostDelegate = new ChartboostDelegate()
	{

		@Override
		public void didCacheInterstitial(String location)
		{
			// The location argument is not checked, so any cached interstitial fulfils a pending
			// request.
			if (pendingInterstitial)
			{
				pendingInterstitial = false;
				Chartboost.showInterstitial("Default");
			}
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
		{
			if (pendingInterstitial)
			{
				pendingInterstitial = false;
				// show any ad
				showAnyAd();
			}
		}

		@Override
		public void didDismissInterstitial(String location)
		{
			// Each of the three dismissal callbacks clears the flag before exiting, so one back
			// press leads to one exit.
			if (exitAfterBackAd)
			{
				exitAfterBackAd = false;
				onAdDismissed();
			}
		}

		@Override
		public void didDismissMoreApps(String location)
		{
			if (exitAfterBackAd)
			{
				exitAfterBackAd = false;
				onAdDismissed();
			}
		}

		@Override
		public void didCacheRewardedVideo(String location)
		{
		}

		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
		{
		}

		@Override
		public void didDismissRewardedVideo(String location)
		{
			if (exitAfterBackAd)
			{
				exitAfterBackAd = false;
				onAdDismissed();
			}
		}
	};

	/**
	 * Wraps one streaming AudioTrack that configure replaces; write feeds it, and position
	 * notifications call m.c.
	 */
	public final class SoundPlayer
	{
		private AudioTrack track;
		private PlaybackListener positionListener = new PlaybackListener();
		private boolean muted = false;

		public final void release()
		{
			if (track != null)
			{
				track.stop();
				track.release();
			}
			track = null;
		}

		public final void mute()
		{
			muted = true;
		}

		public final void unmute()
		{
			muted = false;
		}

		/**
		 * Any previous track is stopped and released first, before the format is checked.
		 */
		public final int configure(int frequency, int nbSpeakers, int resolution, int bufferSizeSamples)
		{
			if (track != null)
			{
				track.stop();
				track.release();
			}
			int pcmEncoding;
			int channel;
			if (resolution == 16)
				pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
			else if (resolution == 8)
				pcmEncoding = AudioFormat.ENCODING_PCM_8BIT;
			else
				return 0;

			if (nbSpeakers == 2)
				channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			else if (nbSpeakers == 1)
				channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			else
				return 0;

			int minBufferSize = AudioTrack.getMinBufferSize(frequency, channel, pcmEncoding);
			int bufferSize = bufferSizeSamples;
			int nbSamplesNotification = 4096;
			// A buffer below the platform minimum is raised to it, and the notification period is
			// then derived from that minimum, the resolution and the channel constant instead of
			// 4096.
			if (bufferSizeSamples < minBufferSize)
			{
				bufferSize = minBufferSize;
				nbSamplesNotification = minBufferSize / (resolution * 2 * channel / 8);
			}

			track = new AudioTrack(AudioManager.STREAM_MUSIC,
					frequency, channel, pcmEncoding, bufferSize, AudioTrack.MODE_STREAM);

			track.setPlaybackPositionUpdateListener(positionListener);
			track.setPositionNotificationPeriod(nbSamplesNotification);
			// A fresh track must be stopped; any other state releases it and reports 0.
			if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
			{
				track.release();
				return 0;
			}
			track.play();
			return 1;
		}

		public final int write(short[] pcm16bitSamples, int nbSamples)
		{
			// Muted or not-playing output reports every sample as written, so the caller does not
			// retry.
			if (muted || track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
				return nbSamples;
			return track.write(pcm16bitSamples, 0, nbSamples);
		}

		private final class PlaybackListener implements AudioTrack.OnPlaybackPositionUpdateListener
		{
			@Override
			public final void onMarkerReached(AudioTrack track)
			{
				m.c();
			}

			@Override
			public final void onPeriodicNotification(AudioTrack track)
			{
				m.c();
			}
		}
	}

	/**
	 * Draws the shared frame bitmap onto its surface; the bitmap is created once at the
	 * constructed size and never resized.
	 */
	public final class GameView extends SurfaceView implements SurfaceHolder.Callback
	{
		private boolean ready = false;
		private int pixelFormat;
		private Bitmap frame;
		private SurfaceHolder holder;
		private int width, height;

		public final Bitmap getFrame()
		{
			return frame;
		}

		public final boolean drawRegion(int x1, int y1, int x2, int y2)
		{
			Canvas canvas = null;
			if (ready)
			{
				// The locked rectangle limits what changes, but the whole bitmap is drawn at 0,0
				// so each pixel keeps its screen position.
				canvas = holder.lockCanvas(new Rect(x1, y1, x2, y2));
				if (canvas != null)
				{
					canvas.drawBitmap(frame, 0, 0, null);
					holder.unlockCanvasAndPost(canvas);
					return true;
				}
			}
			return false;
		}

		public GameView(Context context,
				int width, int height, Bitmap.Config format)
		{
			super(context);
			this.width = width;
			this.height = height;
			this.pixelFormat = PixelFormat.RGB_565;
			holder = getHolder();
			holder.addCallback(this);
			frame = Bitmap.createBitmap(width, height, format);
		}

		@Override
		public final void surfaceCreated(SurfaceHolder holder)
		{
			holder.setFormat(pixelFormat);
			// Until the surface exists, and again after it is destroyed, drawRegion returns false
			// without drawing.
			ready = true;
		}

		@Override
		public final void surfaceChanged(SurfaceHolder holder,
				int format, int width, int height)
		{
			// Any surface change redraws the full frame, so the surface is not left blank until
			// the next drawFrame.
			drawRegion(0, 0, this.width, this.height);
		}

		@Override
		public final void surfaceDestroyed(SurfaceHolder holder)
		{
			ready = false;
		}
	}

	public static AdView bannerAd = null;

	/**
	 * Places the view at top centre, and on HONEYCOMB or later draws it at 60 percent opacity over
	 * the game.
	 */
	@SuppressLint("NewApi")
	public static void addBanner(View v, FrameLayout.LayoutParams param)
	{
		param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			v.setAlpha(0.6f);
		mainLayout.addView(v, param);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Regaining focus sends code 6 to m.s and shows the banner again; losing it sends code 5.
		if (hasFocus)
		{
			m.s(6, 0, 0);
			handler.sendEmptyMessageDelayed(2, 0);
		}
		else
			m.s(5, 0, 0);

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Releases the track; a later initAudio creates a new one.
	 */
	public static void stopSound()
	{
		soundPlayer.release();
	}
}
