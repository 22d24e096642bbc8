// Stand-in for the game's native engine behind com.google.m: it keeps what it is handed, no drawing, no game.
package com.google;

import android.graphics.Bitmap;

public class m
{
	public static int sdkVersion, width, height;
	public static Bitmap frame = null;
	public static m engine = null;
	public static int event, x, y;
	public static int calls = 0;

	public static void g(int version, int w, int h, Bitmap bitmap, m e)
	{
		sdkVersion = version;
		width = w;
		height = h;
		frame = bitmap;
		engine = e;
	}

	public static void s(int e, int px, int py)
	{
		event = e;
		x = px;
		y = py;
	}

	public static void c()
	{
		calls++;
	}
}
