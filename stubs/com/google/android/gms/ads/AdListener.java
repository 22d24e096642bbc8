// Stand-in for Google Mobile Ads' AdListener: a() loaded, b() closed, under their shrunk names.
package com.google.android.gms.ads;

public class AdListener
{
	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void a()
	{
	}

	public void b()
	{
	}
}
