// Replacement for the remote config service: the server is a properties file on this machine, named by the
// system property remote.config. With no file nothing loads and the listener is not told, as with no server.
package com.remote.config;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.remote.config.listener.ConfigListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RemoteConfig
{
	private static final Properties values = new Properties();
	private static ConfigListener listener = null;

	public static void start(Activity activity)
	{
		values.clear();
		String path = System.getProperty("remote.config");
		if (path == null)
			return;
		try (InputStream in = new FileInputStream(path))
		{
			values.load(in);
		}
		catch (IOException e)
		{
			return;
		}
		// posted: the caller sets its listener after start
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
					listener.onConfigLoaded();
			}
		});
	}

	public static void setListener(ConfigListener l)
	{
		listener = l;
	}

	public static String getString(Context context, String key)
	{
		return values.getProperty(key, "");
	}

	public static void onPause(Activity activity)
	{
	}

	public static void onResume(Activity activity)
	{
	}
}
