// Replacement for the remote config SDK's ConfigListener: told once the config has loaded.
package com.remote.config.listener;

public interface ConfigListener
{
	void onConfigLoaded();
}
