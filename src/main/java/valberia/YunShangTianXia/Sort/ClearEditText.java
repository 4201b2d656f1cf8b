/*
 * Keeps the right compound drawable in step with the text. The constructor picks and sizes the
 * icon, onTextChanged shows or hides it, and onTouchEvent clears the text when a lift lands on it.
 * The left, top and bottom drawables are passed back unchanged each time the right one is swapped.
 */
package valberia.YunShangTianXia.Sort;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import valberia.YunShangTianXia.R;

/**
 * An EditText with a clear icon on the right, shown while it holds text; touching the icon
 * empties it.
 */
public class ClearEditText extends EditText {
	
	private Drawable mClearDrawable;
	
	public ClearEditText(Context context) {
		this(context, null);
	}
	
	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}
	
	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A drawableRight from the layout is the icon; otherwise ic_close.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.ic_close);
		}
		// Falls back to the text size when the drawable has no intrinsic width. Bounds must be set
		// by hand because setCompoundDrawables uses each drawable's own bounds.
		int size = mClearDrawable.getIntrinsicWidth() > 0 ? mClearDrawable.getIntrinsicWidth() : (int) getTextSize();
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(getText().length() > 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lift is checked, and only while the icon is showing; the event still goes to
		// super, so focus and cursor handling carry on.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The touch is on the icon when it falls between the icon's left edge and the padding.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				// Emptying the text runs onTextChanged, which hides the icon again.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}
	
	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also called while TextView's constructor sets the text, before the icon is known.
		if (mClearDrawable != null) {
			setClearIconVisible(text.length() > 0);
		}
	}
}
