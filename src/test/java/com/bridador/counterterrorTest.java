/*
 * Robolectric tests that launch counterterror from its package's launch intent and drive it with
 * touches, commands, settings, lifecycle changes and ads. They then check what reached the engine
 * through the static fields of the m stub, and what reached the ad SDKs through their stubs.
 * Several stubs post their callbacks to the main looper, so most checks follow idle(); the banner
 * appears only after a four-second idle.
 */
package com.bridador;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.InterstitialAd;
import com.google.m;

import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class counterterrorTest
{
	/**
	 * Each start() sets this, so a test that starts twice keeps only the second controller and
	 * must destroy the first activity itself.
	 */
	ActivityController<counterterror> controller;

	counterterror start()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Resolving the launcher intent checks that the manifest launches counterterror; setup()
		// then takes the activity through create, start and resume.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.bridador");
		assertEquals(counterterror.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(counterterror.class, intent).setup();
		return controller.get();
	}

	static void idle(int seconds)
	{
		// Runs the main-looper tasks that fall due within the given seconds of fake time; idle(0)
		// runs only those already due, such as plain posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@After
	public void destroy()
	{
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
	}

	@Test
	public void launch()
	{
		counterterror activity = start();
		FrameLayout layout = counterterror.mainLayout;
		assertSame(layout, ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(counterterror.gameView, layout.getChildAt(0));
		int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
		Bitmap frame = counterterror.gameView.getFrame();
		assertSame(frame, m.frame);
		// The frame is landscape-shaped whatever the display's orientation: its width is the
		// longer side and its height the shorter.
		assertEquals(Math.max(w, h), frame.getWidth());
		assertEquals(Math.min(w, h), frame.getHeight());
		assertEquals(5, counterterror.keypad.keys.size());
		for (Keypad.Key key : counterterror.keypad.keys)
		{
			assertSame(layout, key.getParent());
			assertEquals(View.INVISIBLE, key.getVisibility());
		}
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// At first there is no banner; it is attached to the main layout only once four seconds of
		// looper time have passed.
		assertNull(counterterror.bannerView);
		idle(4);
		assertSame(layout, counterterror.bannerView.getParent());
	}

	@Test
	public void touchReachesTheEngine()
	{
		counterterror activity = start();
		// Each pair is an action and the event number the engine should get. x is 30 plus that
		// number, so every step's point differs, e.g. the move at (33, 40) with event 3.
		int[][] touches = { { MotionEvent.ACTION_DOWN, 1 }, { MotionEvent.ACTION_MOVE, 3 }, { MotionEvent.ACTION_UP, 2 } };
		for (int[] touch : touches)
		{
			assertTrue(activity.onTouchEvent(touch(touch[0], 30 + touch[1], 40)));
			assertEngineGot(touch[1], 30 + touch[1], 40);
		}
	}

	static MotionEvent touch(int action, int... xy)
	{
		// Makes one pointer per x,y pair, with ids counting up from 0, so the second pair is
		// pointer 1; a trailing odd value is dropped.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void assertEngineGot(int event, int x, int y)
	{
		// The stub keeps only the latest call to m.s, so each check must come straight after the
		// event it tests.
		assertEquals(event, m.event);
		assertEquals(x, m.x);
		assertEquals(y, m.y);
	}

	@Test
	public void keypad()
	{
		counterterror activity = start();
		Keypad keypad = counterterror.keypad;
		// runCommand answers 1 at once, but the keypad shows only after idle(0) runs what it
		// posted.
		assertEquals(1, counterterror.runCommand("showkeypad"));
		idle(0);
		assertTrue(keypad.visible);
		Keypad.Key left = keypad.keys.get(0), fire = keypad.keys.get(4);
		assertEquals(View.VISIBLE, fire.getVisibility());
		int lx = (left.getLeft() + left.getRight()) / 2, ly = (left.getTop() + left.getBottom()) / 2;
		int fx = (fire.getLeft() + fire.getRight()) / 2, fy = (fire.getTop() + fire.getBottom()) / 2;
		activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, lx, ly));
		assertEngineGot(4, KeyEvent.KEYCODE_DPAD_LEFT, 1);
		// Pointer index 1 in the action bits marks the second pointer, over fire, as the one going
		// down while pointer 0 still holds Left.
		activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), lx, ly, fx, fy));
		assertEngineGot(4, KeyEvent.KEYCODE_DPAD_CENTER, 1);
		assertEquals(0, left.pointerId);
		assertEquals(1, fire.pointerId);
		activity.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), lx, ly, fx, fy));
		assertEngineGot(4, KeyEvent.KEYCODE_DPAD_CENTER, 0);
		assertEquals(-1, fire.pointerId);
		assertEquals(0, left.pointerId);
		activity.onTouchEvent(touch(MotionEvent.ACTION_UP, lx, ly));
		assertEngineGot(4, KeyEvent.KEYCODE_DPAD_LEFT, 0);
		assertEquals(-1, left.pointerId);
		// beside every key the touch is the engine's
		activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		assertEngineGot(1, 1, 1);
		counterterror.runCommand("hidekeypad");
		idle(0);
		assertFalse(keypad.visible);
		assertEquals(View.INVISIBLE, fire.getVisibility());
	}

	@Test
	public void lifecycleReachesTheEngine()
	{
		start();
		idle(4);
		controller.pause();
		// Pause and resume are expected as events 5 and 6, and losing and then regaining window
		// focus gives the same pair.
		assertEquals(5, m.event);
		controller.resume();
		assertEquals(6, m.event);
		counterterror.applySetting("ads", "false");
		idle(0);
		assertEquals(View.INVISIBLE, counterterror.bannerView.getVisibility());
		controller.windowFocusChanged(false);
		assertEquals(5, m.event);
		controller.windowFocusChanged(true);
		assertEquals(6, m.event);
		idle(0);
		// Regaining focus shows the banner again, even though ads was last set to false.
		assertEquals(View.VISIBLE, counterterror.bannerView.getVisibility());
		controller.pause().stop().destroy();
		assertEquals(7, m.event);
		assertEquals(0, m.x + m.y);
	}

	@Test
	public void frameIsDrawnOnlyOnceTheSurfaceExists()
	{
		start();
		counterterror.GameView view = counterterror.gameView;
		assertFalse(view.drawRegion(0, 0, 10, 10));
		counterterror.drawFrame(0, 0, 10, 10);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
		// The view must have registered itself as a holder callback; calling every callback's
		// surfaceCreated plays the system's part in creating the surface.
		assertTrue(holder.getCallbacks().contains(view));
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		assertEquals(PixelFormat.RGB_565, holder.getRequestedFormat());
		// Robolectric's holder gives no canvas: the draw is tried and nothing breaks
		assertFalse(view.drawRegion(0, 0, 10, 10));
		counterterror.drawFrame(0, 0, 10, 10);
	}

	@Test
	public void sound()
	{
		start();
		// Changing the third argument from 16 to 12, or the second from 2 to 3, is refused with 0;
		// only the third call gives 1 and a playing track.
		assertEquals(0, counterterror.initAudio(22050, 2, 12, 4096));
		assertEquals(0, counterterror.initAudio(22050, 3, 16, 4096));
		assertEquals(1, counterterror.initAudio(22050, 2, 16, 4096));
		AudioTrack track = ReflectionHelpers.getField(counterterror.soundPlayer, "track");
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		short[] samples = new short[64];
		assertEquals(0, counterterror.writeAudio(samples, 64));
		counterterror.applySetting("sound", "false");
		// With sound off, writeAudio returns the full count of 64 instead of 0, and turning sound
		// back on gives 0 again.
		assertEquals(64, counterterror.writeAudio(samples, 64));
		counterterror.applySetting("sound", "true");
		assertEquals(0, counterterror.writeAudio(samples, 64));
		int calls = m.calls;
		// the track's periodic notification, as its native side sends it
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative", ClassParameter.from(Object.class, new WeakReference<AudioTrack>(track)), ClassParameter.from(int.class, 4), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		idle(0);
		// idle(0) delivers the notification through the looper, and m.calls is expected to rise by
		// exactly one.
		assertEquals(calls + 1, m.calls);
		counterterror.stopSound();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void engineCommands()
	{
		counterterror activity = start();
		assertEquals(1, counterterror.runCommand("showinterstitial"));
		idle(0);
		// The command shows a Chartboost interstitial at location Default, and the stub's
		// onBackPressed then closes it.
		assertEquals("interstitial/Default", Chartboost.onScreen);
		Chartboost.onBackPressed();
		idle(4);
		assertEquals(1, counterterror.runCommand("more"));
		idle(0);
		// This shows the rewarded video at Game Screen; the stub shows only cached ads, so this
		// also checks that one was cached.
		assertEquals("video/Game Screen", Chartboost.onScreen);
		Chartboost.onBackPressed();
		InterstitialAd interstitial = counterterror.interstitial;
		assertEquals(1, counterterror.runCommand("exit"));
		idle(0);
		// The count of two includes the one shown during the first four-second idle, as the ads
		// test sees 1 then; exit finishes the activity by idle(0).
		assertEquals(2, interstitial.shown);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void engineSettings()
	{
		counterterror activity = start();
		idle(4);
		assertEquals(1, counterterror.applySetting("ads", "false"));
		idle(0);
		assertEquals(View.INVISIBLE, counterterror.bannerView.getVisibility());
		counterterror.applySetting("ads", "true");
		idle(0);
		assertEquals(View.VISIBLE, counterterror.bannerView.getVisibility());
		// A score that is not a number is still accepted with 1, and it shows the rewarded video
		// at Game Screen.
		assertEquals(1, counterterror.applySetting("score", "not a number"));
		idle(0);
		assertEquals("video/Game Screen", Chartboost.onScreen);
		counterterror.applySetting("url", "http://localhost/counterterror");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/counterterror", intent.getDataString());
	}

	@Test
	public void preferences()
	{
		start();
		counterterror.savePreference("game", "level", "7");
		assertEquals("7", counterterror.getPreference("game", "level"));
		controller.pause().stop().destroy();
		start();
		assertEquals("7", counterterror.getPreference("game", "level"));
		assertEquals("", counterterror.getPreference("game", "unknown"));
	}

	@Test
	public void ads()
	{
		// destroyed before the banner loaded: the next launch makes its own banner
		start();
		counterterror.loadAds();
		controller.pause().stop().destroy();
		counterterror activity = start();
		idle(4);
		View banner = counterterror.bannerView;
		// The banner must belong to the new activity, not to the destroyed one that called
		// loadAds.
		assertSame(activity, banner.getContext());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL, params.gravity);
		assertEquals(0.6f, banner.getAlpha(), 0.001f);
		InterstitialAd interstitial = counterterror.interstitial;
		// One interstitial has been shown by four seconds. The stub's show clears loaded, so
		// isLoaded being true means another was loaded after it.
		assertEquals(1, interstitial.shown);
		assertTrue(interstitial.isLoaded());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals("video/Game Screen", Chartboost.onScreen);
		// The first back closes the Chartboost video without finishing the activity; the next back
		// shows a Chartboost interstitial.
		activity.onBackPressed();
		assertNull(Chartboost.onScreen);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertEquals("interstitial/Default", Chartboost.onScreen);
		// The third back shows the AdMob interstitial. The stub posts onAdClosed, and the activity
		// finishes only once idle(0) delivers it.
		activity.onBackPressed();
		assertEquals(2, interstitial.shown);
		assertFalse(activity.isFinishing());
		idle(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backBeforeTheAdsFinishesAtOnce()
	{
		counterterror activity = start();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void remoteConfig() throws Exception
	{
		// These ids are static and outlive the activity, so the finally block puts them back for
		// later tests.
		String banner = counterterror.bannerAdUnitId, full = counterterror.fullAdUnitId;
		File file = File.createTempFile("remote", ".properties");
		try
		{
			System.setProperty("remote.config", file.getPath());
			try (FileWriter out = new FileWriter(file))
			{
				out.write("ADMOB_BANNER_ID=\nADMOB_FULL_ID=\n");
			}
			start();
			idle(0);
			// Empty config values leave the built-in ids in place, and no interstitial exists
			// before the four-second idle.
			assertEquals(banner, counterterror.bannerAdUnitId);
			assertEquals(full, counterterror.fullAdUnitId);
			assertNull(counterterror.interstitial);
			// config that arrives after the ads loaded replaces them
			idle(4);
			View oldBanner = counterterror.bannerView;
			try (FileWriter out = new FileWriter(file))
			{
				out.write("ADMOB_BANNER_ID=banner-late\nADMOB_FULL_ID=full-late\n");
			}
			// The stub rereads the file and posts onConfigLoaded, so starting it again plays a
			// config arriving late.
			com.remote.config.RemoteConfig.start(controller.get());
			idle(0);
			assertNull(oldBanner.getParent());
			assertEquals("banner-late", ((com.google.android.gms.ads.AdView) counterterror.bannerView).adUnitId);
			assertSame(counterterror.mainLayout, counterterror.bannerView.getParent());
			assertEquals("full-late", counterterror.interstitial.adUnitId);
			controller.pause().stop().destroy();
			try (FileWriter out = new FileWriter(file))
			{
				out.write("ADMOB_BANNER_ID=banner-from-config\nADMOB_FULL_ID=full-from-config\n");
			}
			start();
			idle(0);
			assertEquals("banner-from-config", ((com.google.android.gms.ads.AdView) counterterror.bannerView).adUnitId);
			assertEquals("full-from-config", counterterror.interstitial.adUnitId);
		}
		finally
		{
			System.clearProperty("remote.config");
			file.delete();
			counterterror.bannerAdUnitId = banner;
			counterterror.fullAdUnitId = full;
		}
	}

	@Test
	public void windowHiddenWhileInPortrait()
	{
		counterterror activity = start();
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		View window = activity.getWindow().getDecorView();
		// what Android's activity thread sets on resume and Robolectric's controller leaves out
		ReflectionHelpers.setField(activity, "mVisibleFromServer", true);
		int[] orientations = { Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_LANDSCAPE };
		for (int orientation : orientations)
		{
			config.orientation = orientation;
			// assertSame checks that the activity handled the change itself rather than being
			// recreated.
			controller.configurationChange(config);
			assertSame(activity, controller.get());
			// The decor view is visible only in landscape, and it comes back when landscape
			// returns.
			assertEquals(orientation == Configuration.ORIENTATION_LANDSCAPE, window.getVisibility() == View.VISIBLE);
		}
	}
}
