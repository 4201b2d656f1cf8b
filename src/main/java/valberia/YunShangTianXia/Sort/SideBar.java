/*
 * Draws the letters array as equal bands down the view and turns touches into band indexes.
 * dispatchTouchEvent finds the band under the finger, reports each new band to the listener and
 * the TextView, stores it in choose and redraws, so that onDraw colours that band. A lift or
 * cancel clears choose, removes the background and hides the TextView.
 */
package valberia.YunShangTianXia.Sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import valberia.YunShangTianXia.R;

/**
 * 右侧字母索引: a vertical bar of 热门, A to Z and #. Touching or sliding over it reports the
 * letter under the finger and shows it in the given TextView until the finger lifts.
 */
public class SideBar extends View {
	
	/**
	 * Public and static, so all SideBars share one array; its order fixes both the drawn order and
	 * what each touch reports.
	 */
	public static String[] letters = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted band, or -1 while no finger is down.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;
	
	public SideBar(Context context) {
		super(context);
	}
	
	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division leaves any spare pixels empty at the bottom; a 560 px bar and a 570 px
		// bar both get 20 px bands.
		int singleHeight = height / letters.length;
		
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xFF) : Color.rgb(0x55, 0x55, 0x55));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The text baseline sits on the bottom edge of band i.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// The letter under the finger, by its share of the bar's height.
		final int c = (int) (event.getY() / getHeight() * letters.length);
		
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundResource(R.drawable.sidebar_background);
			// The listener hears only a change of band, not every move inside one.
			if (oldChoose != c && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view, even after the finger
		// leaves it.
		return true;
	}
	
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}
	
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
