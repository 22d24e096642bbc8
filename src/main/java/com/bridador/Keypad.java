package com.bridador;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.m;

import java.util.ArrayList;

public class Keypad
{
	public boolean visible = false;
	public ArrayList<Key> keys = new ArrayList<Key>();

	public Keypad(Context context, FrameLayout layout)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int size = Math.min(metrics.widthPixels, metrics.heightPixels) / 5;
		// the arrows as a cross at the bottom left, fire at the bottom right
		addKey(context, layout, KeyEvent.KEYCODE_DPAD_LEFT, Gravity.LEFT, 0, size, size);
		addKey(context, layout, KeyEvent.KEYCODE_DPAD_UP, Gravity.LEFT, size, 2 * size, size);
		addKey(context, layout, KeyEvent.KEYCODE_DPAD_RIGHT, Gravity.LEFT, 2 * size, size, size);
		addKey(context, layout, KeyEvent.KEYCODE_DPAD_DOWN, Gravity.LEFT, size, 0, size);
		addKey(context, layout, KeyEvent.KEYCODE_DPAD_CENTER, Gravity.RIGHT, 0, size, size);
	}

	private void addKey(Context context, FrameLayout layout, int keyCode, int side, int x, int y, int size)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | side);
		params.leftMargin = x;
		params.bottomMargin = y;
		Key key = new Key(context, keyCode);
		key.setVisibility(View.INVISIBLE);
		keys.add(key);
		layout.addView(key, params);
	}

	public void show()
	{
		setVisible(true);
	}

	public void hide()
	{
		setVisible(false);
	}

	private void setVisible(boolean show)
	{
		visible = show;
		for (int i = 0; i < keys.size(); i++)
			keys.get(i).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	public final class Key extends View
	{
		public int touchX, touchY;
		public int pointerId = -1;
		private final int keyCode;
		private boolean active = false;
		private final Paint paint = new Paint();

		public Key(Context context, int keyCode)
		{
			super(context);
			this.keyCode = keyCode;
		}

		public final void setActive(boolean active)
		{
			this.active = active;
			m.s(4, keyCode, active ? 1 : 0);
		}

		public final void refresh()
		{
			invalidate();
		}

		@Override
		protected final void onDraw(Canvas canvas)
		{
			// a translucent square, brighter while held
			paint.setColor(active ? 0x80FFFFFF : 0x40FFFFFF);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
	}
}
