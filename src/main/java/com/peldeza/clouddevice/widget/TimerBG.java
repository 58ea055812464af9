/*
 * Draws the dial from two values given through setRemainTime, which stores them and asks for a
 * redraw; onDraw sizes the ring from the smaller side of the view. The static elapsed-seconds
 * value is only stored by this class and is not read when drawing.
 */
package com.peldeza.clouddevice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown dial of the UV timer: a grey ring with an arc of the share of the allowance left,
 * starting at twelve o'clock, and the time left in the middle.
 */
public class TimerBG extends View {
	/* seconds since the timer started, shared by every dial */
	static long diffTime;

	private int angle;
	private long remainTime;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public TimerBG(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setDiffTime(long elapsedSeconds) {
		diffTime = elapsedSeconds;
	}

	/**
	 * angle is the share left, 0 to 360 degrees; remainSeconds is the time left in seconds.
	 */
	public void setRemainTime(int angle, long remainSeconds) {
		this.angle = angle;
		this.remainTime = remainSeconds;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is a tenth of the smaller side and the radius leaves room for it: a 200 px
		// square gives a 20 px stroke and an 80 px radius.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(Color.rgb(0xF3, 0x98, 0x00));
		// Starts at -90 degrees, the top of the ring, and sweeps clockwise by angle degrees.
		canvas.drawArc(oval, -90, angle, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(radius / 3f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Hours are not wrapped: 3725 seconds prints as 1:02:05.
		String text = String.format("%d:%02d:%02d", remainTime / 3600, remainTime / 60 % 60, remainTime % 60);
		// Drops the baseline by a ninth of the radius, which is a third of the text size, to bring
		// the text towards the centre.
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + radius / 9f, paint);
	}
}
