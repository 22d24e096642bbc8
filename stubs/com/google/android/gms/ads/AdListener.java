// Stand-in for Google Mobile Ads' AdListener: the calls that counterterror overrides, empty.
package com.google.android.gms.ads;

public class AdListener
{
	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLoaded()
	{
	}

	public void onAdClosed()
	{
	}
}
