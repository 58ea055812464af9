/*
 * Draws a scrollable history graph of temperature, humidity or UV index samples into an off-screen
 * bitmap that serves as the view's background. setSize must run first to create the bitmap, canvas
 * and width-based geometry. setRange then picks the time scale, places the window around a chosen
 * day and calls redraw, which reads HistoryManager records for the current range and paints the
 * line or area, the dots, a dashed marker and a value tag. TouchListener moves viewTime through
 * scrollTo, while ScrollRunnable and SnapRunnable share the handler, the fling fields and the
 * firstIndex/lastIndex range that redraw computes.
 */
package com.peldeza.clouddevice.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.database.SensorSample;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DataGraph extends ImageView {

	/**
	 * Graph kinds passed to setMode; redraw picks the value axis, background and dot style from
	 * them, and RangeListener receives them.
	 */
	static final int KIND_TEMPERATURE = 1;

	static final int KIND_HUMIDITY = 2;

	static final int KIND_UVI = 3;

	/**
	 * Time scales passed to setRange and to HistoryManager.getRecords; with ten divisions they
	 * cover 150 minutes, 10 days or 70 days.
	 */
	private static final int RANGE_24HOUR = 101;

	private static final int RANGE_WEEK = 102;

	private static final int RANGE_MONTH = 103;

	/**
	 * Value compared with tempUnit; any other value shows the temperature tag in Fahrenheit.
	 */
	private static final int HUMI_TEMP_UNIT_C = 1;

	/**
	 * ARGB_4444 bitmap installed as the background by setSize; canvas draws into it, and the
	 * invalidate at the end of redraw shows the new frame.
	 */
	private Bitmap bitmap;

	private Canvas canvas;

	private Paint paint = new Paint();

	private Path path = new Path();

	private Context context;

	/**
	 * Width from setSize; horizontal geometry is scaled from it as fractions of 640, e.g. markerX
	 * = 640 - 190 = 450 at width 640.
	 */
	int viewWidth;

	private int viewHeight;

	/**
	 * Value-axis bounds set by updateRange for the current kind.
	 */
	private double yMax;

	private double yMin;

	/**
	 * Time in milliseconds at x = 0 of the plot; scrollTo, setRange and setViewTime move it.
	 */
	long viewTime;

	/**
	 * Milliseconds per division; the default of 15 minutes matches RANGE_24HOUR.
	 */
	float span = 15 * 60 * 1000;

	private int range = RANGE_24HOUR;

	/**
	 * Local midnight of viewTime at the last check, so scrollTo fires the time callback only when
	 * the window crosses into another day.
	 */
	private long lastDay;

	int divisions = 10;

	int kind = KIND_TEMPERATURE;

	/**
	 * Frames run by the current fling; TouchListener resets it and ScrollRunnable stops after 20.
	 */
	int frameCount = 0;

	/**
	 * Last touch x in pixels; scrollTo measures each move from it.
	 */
	float touchX;

	/**
	 * Pixels moved by the last ACTION_MOVE, previous x minus new x, so a positive value means the
	 * finger went left; its sign sets the fling direction.
	 */
	float velocity;

	/**
	 * Pixels scrolled per fling frame; it starts at 70 and ScrollRunnable lowers it by 3 per
	 * frame.
	 */
	float flingSpeed;

	/**
	 * Posts the fling and snap steps on the thread that created the view.
	 */
	Handler handler = new Handler();

	RangeListener listener = null;

	private TimeCallback timeListener = null;

	EmptyCallback emptyCallback = null;

	/**
	 * Pixels per division, viewWidth / divisions (64 at width 640); setRange sets it, so setSize
	 * must come first.
	 */
	float pixelsPerUnit;

	private int lineColor = Color.WHITE;

	private int pointColor = Color.WHITE;

	private int alpha = 255;

	/**
	 * End point of the path so far; lineTo uses it as the control point.
	 */
	private float lastX;

	private float lastY;

	private int spacing = 3;

	/**
	 * Set by enableZoom; redraw's thinning then allows 60 samples per hour instead of 10 and
	 * spaces kept samples 1 minute apart instead of 5.
	 */
	private boolean zoomed = false;

	private Bitmap tagBitmap;

	/**
	 * X of the dashed marker line; the sample drawn there fills the tag, and SnapRunnable aligns
	 * the nearest sample to it.
	 */
	int markerX;

	/**
	 * Left edge of the tag, 13 px right of markerX at width 640.
	 */
	private float iconX;

	/**
	 * Top of the tag; redraw moves it to centre on the dot at the marker.
	 */
	private float tagY = -1;

	private int tagWidth;

	private int tagHeight;

	/**
	 * Readings shown in the tag, copied from the sample at the marker; resetReadings sets all
	 * three to -999, which hides the tag until a sample lands on the marker.
	 */
	private int uvi = 0;

	private int humidity = 0;

	private float temperature = 0;

	private Bitmap celsiusIcon;

	private Bitmap fahrenheitIcon;

	private int tempUnit;

	/**
	 * Set once redraw has decoded and scaled the unit icons; release clears it.
	 */
	private boolean iconsLoaded = false;

	/**
	 * Bold size from fitTextSize, chosen so "UVI15" measures at least 55% of the tag width.
	 */
	private int labelSize;

	/**
	 * Dot radius and the extra radius of the white ring behind UVI dots, both 8 px at width 640.
	 */
	private int dotRadius;

	private int haloExtra;

	/**
	 * Static, so it is shared by every instance. It is true only while redraw runs, and scrollTo
	 * skips the time callback while it is set. Volatile, as LoadResultHandler waits on it from the
	 * fetch thread.
	 */
	private static volatile boolean drawing = false;

	/**
	 * Raises the size one step at a time from 15 and returns the first size at which bold "UVI15"
	 * is at least width pixels wide, so the result is never below 15.
	 */
	private static int fitTextSize(int width) {
		int size = 14;
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(8);
		p.setTypeface(Typeface.DEFAULT_BOLD);
		do {
			p.setTextSize(++size);
		} while (p.measureText("UVI15") < width);
		return size;
	}

	/**
	 * Returns {width, height} of str's tight bounds at labelSize in bold; it also leaves the
	 * shared paint at that size and typeface for the drawText calls that follow.
	 */
	private int[] measureText(final String str) {
		Rect bounds = new Rect();
		paint.setTextSize(labelSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.getTextBounds(str, 0, str.length(), bounds);
		int textWidth = bounds.width();
		int textHeight = bounds.height();
		bounds.setEmpty();
		return new int[] { textWidth, textHeight };
	}

	/**
	 * Only stores the unit; the tag shows it on the next redraw.
	 */
	public final void setTempUnit(final int unit) {
		Log.v("DataGraph", "setTempKind = " + unit + " " + kind);
		tempUnit = unit;
	}

	/**
	 * Takes effect on the next redraw, which reads kind for the axis, the colours and the tag.
	 */
	public final void setMode(final int mode) {
		this.kind = mode;
		switch (mode) {
		case KIND_HUMIDITY:
			lineColor = Color.WHITE;
			pointColor = Color.WHITE;
			break;
		case KIND_TEMPERATURE:
			lineColor = Color.WHITE;
			pointColor = Color.WHITE;
			break;
		case KIND_UVI:
			lineColor = Color.WHITE;
			pointColor = Color.WHITE;
			break;
		}
	}

	public final void setListener(final RangeListener listener) {
		this.listener = listener;
	}

	public final void setTimeListener(final TimeCallback listener) {
		this.timeListener = listener;
	}

	public final void setEmptyCallback(final EmptyCallback cb) {
		this.emptyCallback = cb;
	}

	public final void enableZoom() {
		alpha = 255;
		zoomed = true;
	}

	public final void attachTouch() {
		this.setOnTouchListener(new TouchListener(this));
	}

	/**
	 * Moves the window by the finger's travel since touchX, converted from pixels to time:
	 * dragging left one division (64 px at width 640) advances viewTime by one span. It then
	 * redraws, reports the range and checks for a day change.
	 */
	public final void scrollTo(final float x) {
		viewTime += (long) ((touchX - x) * span / pixelsPerUnit);
		touchX = x;
		redraw();
		if (listener != null) {
			long markerOffset;
			// Time from the left edge to the marker: 10 × 15 min × 450/640 ≈ 105.5 minutes in the
			// 24-hour range.
			markerOffset = (long) (divisions * span - divisions * span
					* 190f / 640f);
			listener.onRangeChanged(kind, viewTime, viewTime + markerOffset);
		}
		// On a calendar-day change, timeListener gets viewTime plus one day, or plus 21 or 90 days
		// in the week and month ranges.
		if (startOfDay(viewTime) != lastDay) {
			long day = 24 * 60 * 60 * 1000;
			switch (range) {
			case RANGE_WEEK:
				day *= 21;
				break;
			case RANGE_MONTH:
				day *= 90;
				break;
			}
			lastDay = startOfDay(viewTime);
			if (timeListener != null) {
				// Skipped while any graph is inside redraw, as shown by the static drawing flag.
				if (DataGraph.isDrawing() == false) {
					timeListener.onTimeChanged(viewTime + day);
				}
			}
		}
	}

	/**
	 * Resetting lastDay here means the next scrollTo does not count this jump as a day change.
	 */
	public final void setViewTime(final long milliseconds) {
		viewTime = milliseconds;
		lastDay = startOfDay(viewTime);
		redraw();
	}

	/**
	 * -999 in all three readings hides the tag on the next redraw unless a sample falls on the
	 * marker.
	 */
	public final void resetReadings() {
		uvi = -999;
		temperature = -999;
		humidity = -999;
		redraw();
	}

	/**
	 * Returns a stretched copy, or the input itself when it is null, recycled or already that
	 * size, or when a target size is not positive; the input is not recycled.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, final int newWidth,
			final int newHeight) {
		Matrix matrix = new Matrix();
		if (bitmap == null || bitmap.isRecycled() || newWidth <= 0
				|| newHeight <= 0 || newWidth == bitmap.getWidth()
				&& newHeight == bitmap.getHeight())
			return bitmap;

		float scaleFactorX = newWidth / (float) bitmap.getWidth();
		float scaleFactorY = newHeight / (float) bitmap.getHeight();
		matrix.reset();
		matrix.postScale(scaleFactorX, scaleFactorY);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	/**
	 * Creates the bitmap and canvas, installs the bitmap as the background, scales the tag frame,
	 * and derives the text size, marker, icon and dot geometry from the width.
	 */
	public final void setSize(final int w, final int h) {
		viewWidth = w;
		viewHeight = h;

		bitmap = Bitmap.createBitmap(w, h, Config.ARGB_4444);
		canvas = new Canvas(bitmap);
		Resources res = context.getResources();
		setBackground(new BitmapDrawable(res, bitmap));

		tagBitmap = BitmapFactory.decodeResource(res, R.drawable.tag_frame);

		tagWidth = viewWidth * 147 / 640;
		tagHeight = viewWidth * 88 / 640;
		tagBitmap = scaleBitmap(tagBitmap, tagWidth, tagHeight);
		// Centres the tag vertically until redraw moves it to the marker sample.
		tagY = viewHeight / 2 - tagHeight / 2;

		labelSize = fitTextSize(tagWidth * 55 / 100);

		path.reset();
		paint.setAntiAlias(true);
		paint.setColor(lineColor);
		paint.setAlpha(alpha);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(8);

		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(labelSize);

		markerX = viewWidth - viewWidth * 190 / 640;
		iconX = viewWidth - viewWidth * 177 / 640;

		dotRadius = viewWidth * 8 / 640;
		haloExtra = viewWidth * 8 / 640;
	}

	/**
	 * redraw and SnapRunnable call this for each access instead of keeping the list.
	 */
	final List getData() {
		return HistoryManager.getInstance().getRecords(range);
	}

	/**
	 * Frees the bitmaps and drops context, paint, path and listeners; canvas is nulled too, so a
	 * later redraw draws nothing, and setSize cannot run again because it reads context.
	 */
	public final void release() {
		labelSize = 20;
		this.setImageBitmap(null);
		context = null;

		paint.reset();
		paint = null;
		iconsLoaded = false;
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
		if (tagBitmap != null)
			tagBitmap.recycle();
		tagBitmap = null;
		if (celsiusIcon != null)
			celsiusIcon.recycle();
		celsiusIcon = null;
		if (fahrenheitIcon != null)
			fahrenheitIcon.recycle();
		fahrenheitIcon = null;
		canvas = null;
		path.reset();
		path = null;
		listener = null;
		timeListener = null;
		emptyCallback = null;
		handler.removeCallbacks(scrollRunnable);
		System.gc();
	}

	/**
	 * Truncates to local midnight by formatting as year/month/day in the default time zone and
	 * parsing it back; 15:42 becomes 00:00 the same day.
	 */
	private static long startOfDay(final long t1) {
		Date oldTime = new Date(t1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String strDate = sdf.format(oldTime);
		Date newTime = null;
		try {
			newTime = sdf.parse(strDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return newTime.getTime();
	}

	/**
	 * The same round trip with the hour kept, so 15:42 becomes 15:00.
	 */
	private static long startOfHour(final long t1) {
		Date oldTime = new Date(t1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH");
		String strDate = sdf.format(oldTime);
		Date newTime = null;
		try {
			newTime = sdf.parse(strDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return newTime.getTime();
	}

	public DataGraph(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public static boolean isDrawing() {
		return drawing;
	}

	/**
	 * Sample range from the last redraw: firstIndex is the last sample before the window start, so
	 * the line enters from the left, and lastIndex (exclusive) is the first sample after the end.
	 * SnapRunnable searches only this range.
	 */
	int firstIndex, lastIndex;

	/**
	 * Adds a quadratic segment whose control point is the previous end point, so each segment is
	 * geometrically straight.
	 */
	private void lineTo(final float x, final float y) {

		float startX = lastX;
		float startY = lastY;
		path.quadTo(startX, startY, x, y);
		lastX = x;
		lastY = y;
	}

	/**
	 * Humidity spans 0–100, UVI 0–15, and any other kind (temperature) -40 to 60.
	 */
	private void updateRange() {
		switch (kind) {
		case KIND_HUMIDITY:
			yMax = 100;
			yMin = 0;
			break;
		default:
			yMax = 60;
			yMin = -40;
			break;
		case KIND_UVI:
			yMax = 15;
			yMin = 0;
			break;
		}
	}

	/**
	 * Sets span for the range and puts the latest sample of the day containing time under the
	 * marker. If that day has no sample, its midnight is used; if there is no data, today's
	 * midnight. Then it redraws and reports the range.
	 */
	public final void setRange(final int range, long time) {

		flingSpeed = 0;
		this.range = range;
		switch (this.range) {
		case RANGE_24HOUR:
			divisions = 10;
			span = 15 * 60 * 1000;
			break;
		case RANGE_WEEK:
			divisions = 10;
			span = 24 * 60 * 60 * 1000;
			break;
		case RANGE_MONTH:
			divisions = 10;
			span = 7 * 24 * 60 * 60 * 1000;
			break;
		}
		// With viewWidth 640 and 10 divisions this gives 64 px per division.
		pixelsPerUnit = (float) viewWidth / divisions;

		long offsetmSec;
		offsetmSec = (long) (divisions * span - divisions * span
				* 190f / 640f);

		if (getData() != null && getData().size() > 0) {
			@SuppressWarnings("unchecked")
			List<SensorSample> l = (List<SensorSample>) getData();
			long day1 = startOfDay(time);
			long day2 = day1 + 24 * 60 * 60 * 1000;
			// Scans backward from the newest sample and relies on the list being in ascending time
			// order; if the scan reaches index 0 without a break, sample 0's time is used.
			int i = l.size() - 1;
			for (; i > 0; i--) {
				long t = l.get(i).getDateTime();
				if (t >= day1 && t < day2)
					break;
				if (t < day1) {
					// no sample on that day: keep the start of the day
					i = l.size();
					time = day1;
					break;
				}
			}
			// i equals size only when the day had no sample, so time stays at day1.
			if (i < l.size())
				time = l.get(i).getDateTime();
			switch (this.range) {
			case RANGE_24HOUR:
				viewTime = time - offsetmSec;
				break;
			case RANGE_WEEK:
				viewTime = time - offsetmSec;
				break;
			// Steps back to Sunday (DAY_OF_WEEK 1): a Wednesday (4) goes back 3 days, and that
			// Sunday's midnight lands on the marker.
			case RANGE_MONTH:
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(time);
				int offset = calendar.get(Calendar.DAY_OF_WEEK);
				long aligned = time - (offset - 1) * (24 * 60 * 60 * 1000);
				calendar.setTimeInMillis(aligned);
				viewTime = startOfDay(aligned) - offsetmSec;
				break;
			}
			lastDay = startOfDay(viewTime);
			redraw();
			if (listener != null) {
				listener.onRangeChanged(kind, viewTime, viewTime + offsetmSec);
			}
		} else {
			// No data: today's midnight sits under the marker.
			viewTime = startOfDay(System.currentTimeMillis()) - offsetmSec;
			lastDay = startOfDay(viewTime);
			redraw();
			if (listener != null) {
				listener.onRangeChanged(kind, viewTime, viewTime + offsetmSec);
			}
		}
	}

	/**
	 * Repaints the whole bitmap in order: background, dashed marker, the line or filled humidity
	 * area, the dots, then the value tag. drawing stays true for the whole call.
	 */
	public final void redraw() {
		updateRange();
		drawing = true;

		if (canvas != null) {
			// Padding is 84/210 of the height, split between top and bottom: at height 210 that is
			// 42 px each side, leaving 126 px, or 1.26 px per degree for temperature, so 20 °C
			// lands at y = 168 - 60 × 1.26 ≈ 92.
			float padding = viewHeight * 84 / 210 / 2;
			float lower = viewHeight - padding;
			float pixelsPerValue = (float) (viewHeight - 2 * padding)
					/ (float) (yMax - yMin);
			updateRange();
			float dotX = 0, dotY = 0;
			float firstX = 0;
			int count = 0;
			path.reset();
			paint.setColor(0xff888888);
			paint.setStrokeWidth(1);
			// Clears to transparent first, because the bitmap still holds the previous frame.
			canvas.drawColor(0x00000000, Mode.CLEAR);
			switch (kind) {
			case KIND_HUMIDITY:
				canvas.drawColor(0xff01c9d6);
				break;
			case KIND_TEMPERATURE:
				canvas.drawColor(0xff01c9d6);
				break;
			case KIND_UVI:
				canvas.drawColor(0xff4ed9e2);
				break;
			}

			paint.setColor(0xffffffff);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
			PathEffect effects = new DashPathEffect(new float[] { 10, 10, 10,
					10 }, 1);
			paint.setPathEffect(effects);
			canvas.drawLine(viewWidth - viewWidth * 190 / 640, 0, viewWidth
					- viewWidth * 190 / 640, viewHeight, paint);
			paint.setPathEffect(null);
			if (getData() != null) {
				paint.setStyle(Style.FILL);
				// Considers samples from five divisions before viewTime to fourteen after it,
				// wider than the ten visible; in the 24-hour range that is 75 minutes before to
				// 210 minutes after.
				long start = viewTime - (long) span * divisions / 2;
				long end = viewTime + (long) span * (divisions + 4);
				long refTime = startOfHour(start);
				// number of samples in each hour of the visible window
				int[] hourSamples = new int[divisions + 5];
				// In an hour with at least maxHourCount samples, only samples at least minMilliSec
				// apart are drawn.
				int trimStart = 0, trimEnd = 0, maxHourCount = 10;
				long minMilliSec = 5 * 60 * 1000;
				if (!zoomed == true) {
					maxHourCount = 10;
					minMilliSec = 5 * 60 * 1000;
				} else {
					maxHourCount = 60;
					minMilliSec = 60 * 1000;
				}

				int sz = getData().size();
				// A coarse pass over every stride-th sample narrows the scan: 1000 samples give
				// stride 20, so 50 are read. trimStart is the last checked index before start and
				// trimEnd the first checked index after end.
				int stride = sz / 50;
				if (stride <= 0)
					stride = 1;
				firstIndex = 0;
				lastIndex = 0;
				for (int k = 0; k < getData().size(); k += stride) {
					long t = ((SensorSample) getData().get(k)).getDateTime();
					if (t < start)
						trimStart = k;
					if (t > end && trimEnd == 0)
						trimEnd = k;
				}
				if (trimEnd == 0)
					trimEnd = sz;

				long refTime1h = refTime;
				int hourcount = 0;
				// A fine pass over that sub-range sets firstIndex and lastIndex and, in the
				// 24-hour range, counts samples per hour bucket from refTime, the hour that
				// contains start.
				for (int i = trimStart; i < trimEnd; i++) {
					long t = ((SensorSample) getData().get(i)).getDateTime();
					if (t < start)
						firstIndex = i;
					if (t > end && lastIndex == 0)
						lastIndex = i;
					if (t >= start && t <= end && range == RANGE_24HOUR) {
						if (refTime1h < t - 3600000) {
							hourcount++;
							refTime1h += 3600000;
							hourSamples[hourcount] = 1;
						} else
							hourSamples[hourcount]++;
					}
				}
				if (lastIndex == 0)
					lastIndex = sz;
				// Line pass; hour buckets advance as in the counting pass, so each sample is
				// checked against its own hour's count.
				long lastDrawn = 0;
				int hourcount2 = 0;
				long refTime2 = refTime;
				for (int i = firstIndex; i < lastIndex; i++) {
					SensorSample rec = (SensorSample) getData().get(i);
					long t = rec.getDateTime();
					if (range == RANGE_24HOUR && t >= start && t <= end) {
						if (refTime2 < t - 3600000) {
							hourcount2++;
							refTime2 += 3600000;
						}
						// in crowded hours keep only one sample per minMilliSec
						if (hourSamples[hourcount2] >= maxHourCount) {
							if (t - lastDrawn < minMilliSec)
								continue;
							lastDrawn = t;
						}
					}

					// Maps time to pixels: in the 24-hour range at width 640, a sample 30 minutes
					// after viewTime lands at 30/15 × 64 = 128 px.
					dotX = (t - viewTime) / span * pixelsPerUnit;

					paint.setColor(pointColor);
					paint.setAlpha(alpha);
					switch (kind) {
					case KIND_HUMIDITY:
						dotY = (float) (lower - (rec.getHumidity() - yMin) * pixelsPerValue);
						break;
					case KIND_TEMPERATURE:
						dotY = (float) (lower - (rec.getTemperature() - yMin) * pixelsPerValue);
						break;
					case KIND_UVI:
						dotY = (float) (lower - (rec.getUvLevel() - yMin) * pixelsPerValue);
						break;
					}

					// A sample is at the marker within dotRadius + 2 px in the 24-hour range, or
					// within a quarter division (16 px at width 640) otherwise; the last such
					// sample in list order sets the tag values and height.
					if ((range == RANGE_24HOUR
							&& dotX > markerX - dotRadius - 2 && dotX < markerX
							+ dotRadius + 2)
							|| (range == RANGE_WEEK
									&& dotX > markerX - pixelsPerUnit / 4 && dotX < markerX
									+ pixelsPerUnit / 4)
							|| (range == RANGE_MONTH
									&& dotX > markerX - pixelsPerUnit / 4 && dotX < markerX
									+ pixelsPerUnit / 4)) {
						tagY = dotY - tagHeight / 2;
						uvi = rec.getUvLevel();
						temperature = rec.getTemperature();
						humidity = (int) rec.getHumidity();
					}
					// The first drawn sample starts the path and later ones extend it.
					count++;
					if (count == 1) {
						lastX = dotX;
						lastY = dotY;
						path.moveTo(dotX, dotY);
						firstX = dotX;
					} else {
						lineTo(dotX, dotY);
					}

				}
				// Humidity closes the path down to the bottom edge and fills it; other kinds
				// stroke the line.
				if (kind == KIND_HUMIDITY) {
					lineTo(dotX, viewHeight);
					lineTo(firstX, viewHeight);
					path.close();
					paint.setStyle(Style.FILL);
					paint.setColor(0xff42657e);
					paint.setStrokeWidth(2);
					canvas.drawPath(path, paint);
				} else {
					paint.setStyle(Style.STROKE);
					paint.setColor(lineColor);
					paint.setStrokeWidth(2);
					canvas.drawPath(path, paint);
				}
				paint.setStyle(Style.FILL);
				// Second pass draws the dots over the line, thinning from the first hour as the
				// line did.
				hourcount2 = 0;
				lastDrawn = 0;
				for (int i = firstIndex; i < lastIndex; i++) {
					SensorSample rec = (SensorSample) getData().get(i);
					long t = rec.getDateTime();
					if (range == RANGE_24HOUR && t >= start && t <= end) {
						if (refTime < t - 3600000) {
							hourcount2++;
							refTime += 3600000;
						}
						if (hourSamples[hourcount2] >= maxHourCount) {
							if (t - lastDrawn < minMilliSec)
								continue;
							lastDrawn = t;
						}
					}
					dotX = (t - viewTime) / span * pixelsPerUnit;
					paint.setColor(pointColor);
					paint.setAlpha(alpha);
					switch (kind) {
					case KIND_TEMPERATURE:
						dotY = (float) (lower - (rec.getTemperature() - yMin) * pixelsPerValue);
						break;
					case KIND_HUMIDITY:
						// humidity is drawn as a filled area without dots
						rec.getHumidity();
						continue;
					case KIND_UVI:
						{
							// UVI dot: a white ring of radius dotRadius + haloExtra, then a
							// smaller dot coloured by value band (up to 2, 5, 7, 10, above 10).
							int val = rec.getUvLevel();
							dotY = (float) (lower - (val - yMin) * pixelsPerValue);
							paint.setColor(0xffffffff);
							canvas.drawCircle(dotX, dotY, dotRadius + haloExtra,
									paint);
							if (val <= 2)
								paint.setColor(0xff1aba70);
							else if (val <= 5)
								paint.setColor(0xffffc800);
							else if (val <= 7)
								paint.setColor(0xfffd7c26);
							else if (val <= 10)
								paint.setColor(0xffff414b);
							else
								paint.setColor(0xff723be2);
						}
						break;
					default:
						continue;
					}
					canvas.drawCircle(dotX, dotY, dotRadius, paint);
				}

				// The tag is drawn only when none of the readings is the -999 value set by
				// resetReadings.
				if (uvi != -999 && humidity != -999 && temperature != -999) {
					canvas.drawBitmap(tagBitmap, iconX, tagY, paint);
					paint.setColor(0xff01c9d6);
					paint.setTextSize(labelSize - 1);

					switch (kind) {
					case KIND_TEMPERATURE:
						String s2;
						// Celsius keeps one decimal by rounding: 23.46 → round(234.6) = 235 →
						// 23.5. Fahrenheit is converted and truncated toward zero: 23.46 → 74.2 →
						// 74.
						if (tempUnit == HUMI_TEMP_UNIT_C)
							s2 = Float.toString((float) Math.round((temperature * 10)) / 10);
						else
							s2 = Integer.toString((int) (temperature * 9f / 5f + 32f));
						// Measured with "  C" appended to leave room for the unit icon drawn after
						// the number; x places the block at 55% of the tag's free width.
						int textWidth = measureText(s2 + "  C")[0];
						int textHeight = measureText(s2 + "  C")[1];
						float x = iconX + (tagWidth - textWidth) * 55 / 100;
						float y = tagY + (tagHeight + textHeight) / 2;
						paint.setTypeface(Typeface.DEFAULT_BOLD);
						canvas.drawText(s2, x, y, paint);
						x += measureText(s2)[0];

						// Icons are decoded and scaled once, on the first temperature tag, to the
						// text height, with width = height × 93 / 59.
						if (iconsLoaded == false) {
							Resources res = context.getResources();
							celsiusIcon = BitmapFactory.decodeResource(res,
									R.drawable.celsius);
							fahrenheitIcon = BitmapFactory.decodeResource(res,
									R.drawable.fahrenheit);
							textHeight = measureText("120  C")[1];
							textWidth = textHeight * 93 / 59;
							celsiusIcon = scaleBitmap(celsiusIcon, textWidth,
									textHeight);
							fahrenheitIcon = scaleBitmap(fahrenheitIcon,
									textWidth, textHeight);
							iconsLoaded = true;
						}

						paint.setTypeface(Typeface.DEFAULT);
						// Centres the icon vertically in the tag.
						y = (int) ((tagHeight - celsiusIcon.getHeight() + 1) / 2 + tagY);
						if (tempUnit == HUMI_TEMP_UNIT_C)
							canvas.drawBitmap(celsiusIcon, x, y, paint);
						else
							canvas.drawBitmap(fahrenheitIcon, x, y, paint);
						break;
					case KIND_HUMIDITY:
						String s = Integer.toString(humidity);
						textWidth = measureText(s + " %")[0];
						textHeight = measureText(s + " %")[1];
						x = iconX + (tagWidth - textWidth) * 55 / 100;
						y = tagY + (tagHeight + textHeight) / 2;
						paint.setTypeface(Typeface.DEFAULT_BOLD);
						canvas.drawText(s, x, y, paint);
						// The number is drawn in bold, then " %" in normal weight 2 px after it.
						x += measureText(s)[0] + 2;
						paint.setTypeface(Typeface.DEFAULT);
						canvas.drawText(" %", x, y, paint);
						break;
					case KIND_UVI:
						s = "UVI " + Integer.toString(uvi);
						textWidth = measureText(s)[0];
						textHeight = measureText(s)[1];
						x = iconX + (tagWidth - textWidth) * 55 / 100;
						y = tagY + (tagHeight + textHeight) / 2;
						paint.setTypeface(Typeface.DEFAULT);
						canvas.drawText("UVI ", x, y, paint);
						// "UVI " is drawn in normal weight, then the value in bold 10 px further
						// right.
						x += measureText("UVI ")[0];
						x += 10;
						s = Integer.toString(uvi);
						paint.setTypeface(Typeface.DEFAULT_BOLD);
						canvas.drawText(s, x, y, paint);
						break;
					}
				}
			}

			// Makes the view repaint its background bitmap.
			this.invalidate();
		}
		drawing = false;
	}

	/**
	 * Fling and snap steps that TouchListener and the runnables post on handler; each view creates
	 * one of each, so removeCallbacks can cancel them.
	 */
	Runnable scrollRunnable = new ScrollRunnable(this);

	Runnable snapRunnable = new SnapRunnable(this);

}
