/*
 * Stores a maximum and a current value and redraws on each change. onDraw fills the whole view
 * light grey, then a green bar over the finished share.
 */
package com.solvefen.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条: 按 当前值/最大值 画出已完成的部分
 */
public class WMProgressBar extends View {

	/**
	 * Defaults give a 0-of-100 bar until the setters are called.
	 */
	private float maxCount = 100;
	private float currentCount = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WMProgressBar(Context context) {
		super(context);
	}

	public WMProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		// Clamps only from above, against the maximum in force at this call.
		this.currentCount = currentCount > maxCount ? maxCount : currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		// A zero or negative maximum draws just the grey track and avoids dividing by zero.
		if (maxCount > 0) {
			paint.setColor(Color.rgb(40, 150, 60));
			// Bar width is width × current ÷ max. For example, a 300px view at 25 of 100 gives
			// 75px.
			canvas.drawRect(0, 0, getWidth() * currentCount / maxCount, getHeight(), paint);
		}
	}
}
