// Stand-in for Chartboost's CBError: only the type of an impression error is named.
package com.chartboost.sdk.Model;

public class CBError
{
	public enum CBImpressionError
	{
	}
}
