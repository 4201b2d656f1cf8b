/*
 * Centres a left icon and its text as one block. The constructor reads iconPadding, uses it as the
 * drawable padding and left-aligns the content. onDraw then shifts the canvas by half the free
 * width before the Button draws.
 */
package valberia.controller;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import valberia.YunShangTianXia.R;

/**
 * A Button whose left icon and text are centred together, iconPadding apart (attribute
 * iconPadding of R.styleable.IconButton).
 */
public class IconButton extends Button {
	
	private int iconPadding = 0;
	
	/**
	 * Built without attributes, iconPadding stays 0 and the gravity is left as it is, but onDraw
	 * still shifts the content when there is a left icon.
	 */
	public IconButton(Context context) {
		super(context);
	}
	
	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconButton);
		// In pixels, and 0 when the attribute is absent.
		iconPadding = a.getDimensionPixelSize(R.styleable.IconButton_iconPadding, 0);
		a.recycle();
		setCompoundDrawablePadding(iconPadding);
		// Icon and text are laid out from the left and the pair is moved to the middle in onDraw.
		if (getCompoundDrawables()[0] != null) {
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable icon = getCompoundDrawables()[0];
		if (icon != null) {
			// Example: a 24 px icon, 8 px padding and 80 px of text in a 200 px button with 10 px
			// padding on each side give space 180 and body 112, so the shift is (180 - 112) / 2 =
			// 34 px.
			float bodyWidth = icon.getBounds().width() + iconPadding + getPaint().measureText(getText().toString());
			float space = getWidth() - getPaddingLeft() - getPaddingRight();
			canvas.translate((space - bodyWidth) / 2, 0);
		}
		super.onDraw(canvas);
	}
}
