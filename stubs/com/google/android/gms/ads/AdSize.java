// Stand-in for Google Mobile Ads' AdSize: only the 320x50 banner.
package com.google.android.gms.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize();
}
