// Stand-in for Google Mobile Ads' InterstitialAd: loads an empty ad at once; show() closes it as if the person had.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
	public String adUnitId;
	public AdListener listener;
	public boolean loaded = false;
	public int shown = 0;
	private final Handler main = new Handler(Looper.getMainLooper());

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String id)
	{
		adUnitId = id;
	}

	public void setAdListener(AdListener l)
	{
		listener = l;
	}

	/**
	 * Unlike Google's, no ad unit id is needed before loading.
	 */
	public void loadAd(AdRequest request)
	{
		loaded = true;
		main.post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		if (!loaded)
			return;
		loaded = false;
		shown++;
		main.post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
					listener.onAdClosed();
			}
		});
	}
}
