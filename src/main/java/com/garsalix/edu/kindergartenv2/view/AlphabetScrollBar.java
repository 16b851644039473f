/*
 * Draws the 27 index characters in equal-height rows and maps a touch's y position to one of them.
 * While a finger is down, the chosen letter is shown in the attached TextView and passed to the
 * listener; lifting or cancelling hides the TextView. setTextView and setOnTouchBarListener must
 * both be called before the first touch, since neither field is null-checked.
 */
package com.garsalix.edu.kindergartenv2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 竖排的 # A-Z 索引条，按到的字母交给 OnTouchBarListener 并显示在给定的 TextView 里
 */
public class AlphabetScrollBar extends View {
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public interface OnTouchBarListener {
		void onTouch(String letter);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchBarListener mListener;
	private TextView mTextView;

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xff666666);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchBarListener(OnTouchBarListener listener) {
		mListener = listener;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length();
		// Text is 80% of the smaller of row height and view width, so letters fit both a tall and
		// a narrow bar.
		mPaint.setTextSize(Math.min(h, getWidth()) * 0.8f);
		// ascent is negative, so subtracting this average moves the baseline until the glyph is
		// centered on the row's midpoint. Example: at height 540 each row is 20 px and letter i is
		// centered at 20 * (i + 0.5).
		float dy = (mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS, i, i + 1, getWidth() / 2f, h * (i + 0.5f) - dy, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// The listener is not called on release.
			mTextView.setVisibility(View.GONE);
			return true;
		}
		// Example: at height 540, y = 45 gives 45 * 27 / 540 = 2.25, so index 2 and "B".
		int i = (int) (event.getY() * LETTERS.length() / getHeight());
		// The clamp maps drags above the bar to "#" and below it to "Z".
		String letter = String.valueOf(LETTERS.charAt(Math.max(0, Math.min(i, LETTERS.length() - 1))));
		mTextView.setText(letter);
		mTextView.setVisibility(View.VISIBLE);
		mListener.onTouch(letter);
		return true;
	}
}
