// Stand-in for Google Mobile Ads' banner AdView: an empty view whose load is reported on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
	public AdSize adSize;
	public String adUnitId;
	public AdListener listener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize size)
	{
		adSize = size;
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
	 * Unlike Google's, this throws nothing when the size or unit id is unset.
	 */
	public void loadAd(AdRequest request)
	{
		// posted: the caller sets its listener after loadAd
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void destroy()
	{
		listener = null;
	}
}
