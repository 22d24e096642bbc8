// Stand-in for Chartboost's CBLogging: only the logging levels.
package com.chartboost.sdk.Libraries;

public class CBLogging
{
	public enum Level
	{
		ALL
	}
}
