// Stand-in for the Chartboost ad service: no network, so its ads are empty, but caching, showing and
// closing them, and telling the delegate, are done for real.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
	private static final String INTERSTITIAL = "interstitial/", MORE_APPS = "moreapps/", REWARDED_VIDEO = "video/";
	private static final Set<String> cached = new HashSet<String>();
	private static ChartboostDelegate delegate = null;
	// kind and location of the ad on screen, or null
	public static String onScreen = null;

	// a new session: nothing cached, nothing on screen
	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		cached.clear();
		onScreen = null;
	}

	/**
	 * This stub ignores the level, while Chartboost uses it to set how much it logs.
	 */
	public static void setLoggingLevel(CBLogging.Level level)
	{
	}

	public static void setDelegate(ChartboostDelegate d)
	{
		delegate = d;
	}

	/**
	 * These lifecycle calls do nothing here, whereas Chartboost's own use them to follow the
	 * activity and manage its ad views.
	 */
	public static void onCreate(Activity activity)
	{
	}

	public static void onStart(Activity activity)
	{
	}

	public static void onResume(Activity activity)
	{
	}

	public static void onPause(Activity activity)
	{
	}

	public static void onStop(Activity activity)
	{
	}

	public static void onDestroy(Activity activity)
	{
	}

	public static void cacheInterstitial(String location)
	{
		cached.add(INTERSTITIAL + location);
		if (delegate != null)
			delegate.didCacheInterstitial(location);
	}

	public static void cacheMoreApps(String location)
	{
		cached.add(MORE_APPS + location);
	}

	public static void cacheRewardedVideo(String location)
	{
		cached.add(REWARDED_VIDEO + location);
		if (delegate != null)
			delegate.didCacheRewardedVideo(location);
	}

	public static boolean hasInterstitial(String location)
	{
		return cached.contains(INTERSTITIAL + location);
	}

	public static boolean hasMoreApps(String location)
	{
		return cached.contains(MORE_APPS + location);
	}

	public static boolean hasRewardedVideo(String location)
	{
		return cached.contains(REWARDED_VIDEO + location);
	}

	public static void showInterstitial(String location)
	{
		show(INTERSTITIAL + location);
	}

	public static void showMoreApps(String location)
	{
		show(MORE_APPS + location);
	}

	public static void showRewardedVideo(String location)
	{
		show(REWARDED_VIDEO + location);
	}

	private static void show(String ad)
	{
		if (cached.remove(ad))
			onScreen = ad;
	}

	public static boolean onBackPressed()
	{
		if (onScreen == null)
			return false;
		String ad = onScreen;
		onScreen = null;
		String location = ad.substring(ad.indexOf('/') + 1);
		if (delegate != null)
		{
			if (ad.startsWith(INTERSTITIAL))
				delegate.didDismissInterstitial(location);
			else if (ad.startsWith(MORE_APPS))
				delegate.didDismissMoreApps(location);
			else
				delegate.didDismissRewardedVideo(location);
		}
		return true;
	}
}
