// Stand-in for Google Mobile Ads' AdRequest: there is no network here, every request serves an empty ad.
package com.google.android.gms.ads;

public class AdRequest
{
	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
