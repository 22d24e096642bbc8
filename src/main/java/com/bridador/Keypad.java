/*
 * Places five square touch keys on a FrameLayout, an arrow cross at the bottom left and fire at
 * the bottom right, all hidden until show(). Each key draws its own label and colour and passes
 * presses on through setActive, while its caller keeps the holding pointer in the key's public
 * fields.
 */
package com.bridador;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
	/**
	 * The order Left, Up, Right, Down, Fire is kept, and the tests take index 0 as Left and index
	 * 4 as Fire.
	 */
	public ArrayList<Key> keys = new ArrayList<Key>();

	public Keypad(Context context, FrameLayout layout)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A key's side is a fifth of the shorter screen side, e.g. 216 px on a 1920x1080 screen.
		int size = Math.min(metrics.widthPixels, metrics.heightPixels) / 5;
		// the arrows as a cross at the bottom left, fire at the bottom right
		addKey(context, layout, KeyEvent.KEYCODE_DPAD_LEFT, "Left", Gravity.LEFT, 0, size, size);
		addKey(context, layout, KeyEvent.KEYCODE_DPAD_UP, "Up", Gravity.LEFT, size, 2 * size, size);
		addKey(context, layout, KeyEvent.KEYCODE_DPAD_RIGHT, "Right", Gravity.LEFT, 2 * size, size, size);
		addKey(context, layout, KeyEvent.KEYCODE_DPAD_DOWN, "Down", Gravity.LEFT, size, 0, size);
		// Under Gravity.RIGHT, FrameLayout places the key from the right edge and ignores
		// leftMargin, so the zero x has no effect; fire sits at the right edge, one key above the
		// bottom.
		addKey(context, layout, KeyEvent.KEYCODE_DPAD_CENTER, "Fire", Gravity.RIGHT, 0, size, size);
	}

	private void addKey(Context context, FrameLayout layout, int keyCode, String label, int side, int x, int y, int size)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | side);
		params.leftMargin = x;
		params.bottomMargin = y;
		Key key = new Key(context, keyCode, label);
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
		private final String label;
		private boolean active = false;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public Key(Context context, int keyCode, String label)
		{
			super(context);
			this.keyCode = keyCode;
			this.label = label;
		}

		/**
		 * Passes 4, the key code and 1 or 0 to m.s but does not redraw, so call refresh()
		 * afterwards for the new colour to show.
		 */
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
			// a square with its word: grey for the arrows and amber for fire, blue and red while held
			boolean fire = keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
			paint.setColor(fire ? (active ? 0xFFFF4040 : 0xFFFFC040) : (active ? 0xFF80C0FF : 0xFFB0B0B0));
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(getHeight() / 4f);
			// ascent() is negative, so this baseline puts the middle of the ascent-to-descent band
			// at half the height, which centres the label vertically.
			canvas.drawText(label, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		}
	}
}
