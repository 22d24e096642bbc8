// Replacement for the remote config SDK's ConfigSdk: with no server to register with, init has nothing to do.
package com.remote.config;

public class ConfigSdk
{
	public static void init(String appId)
	{
	}
}
