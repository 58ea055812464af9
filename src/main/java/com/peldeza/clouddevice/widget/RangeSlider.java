/*
 * Draws a track, a highlighted span between two thumbs and their values, and maps touches from
 * pixels to values along that track. toX and toValue are inverse mappings over the width minus one
 * thumb radius at each end. Both setters clamp, so min <= selectedMin <= selectedMax <= max always
 * holds.
 */
package com.peldeza.clouddevice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb slider over the whole numbers from min to max. A touch moves the nearer thumb, and the
 * selected values are drawn above the thumbs. The lower value never passes the upper one.
 */
public class RangeSlider extends View {

	private final int min;
	private final int max;
	private int selectedMin;
	private int selectedMax;
	/** True while the lower thumb is moved, false for the upper one. */
	private boolean movingMin;
	private final float density;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RangeSlider(int min, int max, Context context) {
		super(context);
		this.min = min;
		this.max = max;
		selectedMin = min;
		selectedMax = max;
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStrokeWidth(4 * density);
	}

	public Integer getSelectedMinValue() {
		return Integer.valueOf(selectedMin);
	}

	public Integer getSelectedMaxValue() {
		return Integer.valueOf(selectedMax);
	}

	public void setSelectedMinValue(Integer value) {
		// Clamped to [min, selectedMax]: with min 0 and selectedMax 30, an input of 40 becomes 30
		// and -5 becomes 0.
		selectedMin = Math.max(min, Math.min(value.intValue(), selectedMax));
		invalidate();
	}

	public void setSelectedMaxValue(Integer value) {
		// Clamped to [selectedMin, max], mirroring the lower setter, so the thumbs can meet but
		// never cross.
		selectedMax = Math.min(max, Math.max(value.intValue(), selectedMin));
		invalidate();
	}

	/** Drops the paint; the slider is not drawn again after this. */
	public void release() {
		paint = null;
	}

	private float toX(int value) {
		float radius = 10 * density;
		// Maps min to the left thumb centre and max to the right one: with a 20 px radius and a
		// 220 px width, the value halfway between them lands at 20 + 180 / 2 = 110.
		return radius + (getWidth() - 2 * radius) * (value - min) / (max - min);
	}

	private int toValue(float x) {
		float radius = 10 * density;
		// Inverse of toX, rounded to the nearest whole value; a touch beyond either end yields a
		// value outside the range, which the setters then clamp.
		return min + Math.round((x - radius) * (max - min) / (getWidth() - 2 * radius));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always 48 dp, whatever the parent asks; the width is 200 dp unless the
		// measure spec decides otherwise.
		setMeasuredDimension(getDefaultSize((int) (200 * density), widthMeasureSpec), (int) (48 * density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The track sits at two thirds of the height, leaving room above it for the value labels
		// drawn 1.5 radii higher.
		float y = getHeight() * 2 / 3f;
		float radius = 10 * density;
		paint.setColor(Color.GRAY);
		canvas.drawLine(toX(min), y, toX(max), y, paint);
		paint.setColor(0xFF0EDB93);
		canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
		canvas.drawCircle(toX(selectedMin), y, radius, paint);
		canvas.drawCircle(toX(selectedMax), y, radius, paint);
		paint.setColor(Color.BLACK);
		canvas.drawText(String.valueOf(selectedMin), toX(selectedMin), y - 1.5f * radius, paint);
		canvas.drawText(String.valueOf(selectedMax), toX(selectedMax), y - 1.5f * radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int value = toValue(event.getX());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Chosen once per gesture, on the down event. A touch left of the lower thumb, or
			// between the thumbs and strictly nearer the lower one, moves the lower thumb. With 20
			// and 60 selected, 39 moves the lower thumb and 40 the upper.
			movingMin = value < selectedMin || (value <= selectedMax && value - selectedMin < selectedMax - value);
			// Stops a scrolling parent from taking over the drag once it has started.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (movingMin) {
			setSelectedMinValue(Integer.valueOf(value));
		} else {
			setSelectedMaxValue(Integer.valueOf(value));
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
