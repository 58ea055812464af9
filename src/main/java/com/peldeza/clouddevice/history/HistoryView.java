/*
 * Screen that shows sensor history as three stacked graphs for temperature, humidity and UV, with
 * day, week and month tabs and a date label box. The constructor registers preferences and records
 * the requested period. The child views are built only after the first layout pass that reports a
 * non-zero size, and that pass then applies the pending period. setPeriod() updates the tab
 * buttons, starts a load through HistoryManager and sets each graph's range. The load's completion
 * returns through RefreshListener on the UI thread. Small listener classes hold this view to reach
 * its graphs and labels, and release() tears everything down.
 */
package com.peldeza.clouddevice.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldeza.clouddevice.R;
import com.peldeza.clouddevice.autoresizelayout.AutoResizeView;
import com.peldeza.clouddevice.autoresizelayout.TextItem;

@SuppressLint("SimpleDateFormat")
public final class HistoryView extends LinearLayout
{
  /**
   * Serves as the shown flag: showLoading() builds a dialog only while this is null, and
   * hideLoading() nulls it.
   */
  private Dialog loadingDialog;

  /**
   * Tab constants are also the button view ids and the mode passed to HistoryManager and the
   * graphs.
   */
  public static final int TAB_DAILY = 101;

  public static final int TAB_WEEKLY = 102;

  public static final int TAB_MONTHLY = 103;

  AutoResizeView dateTimeView;

  TextItem dateTopLabel;

  TextItem timeLabel;

  TextItem dateBottomLabel;

  private static final int UNIT_CELSIUS = 1;

  private static final int UNIT_FAHRENHEIT = 2;

  /**
   * Period to apply once the graphs exist; setPeriod() stores its argument here while they are
   * null.
   */
  int pendingPeriod = 1;

  /**
   * Current tab, read by the listeners to choose label formats and load modes.
   */
  int period = TAB_DAILY;

  /**
   * Passed to the temperature graph by refresh().
   */
  private int unitMode = UNIT_CELSIUS;

  /**
   * Time of the last loadData(); RefreshRunnable reuses it so the graphs keep the range the load
   * was started for.
   */
  long selectedTime = 0L;

  private SharedPreferences prefs;

  /**
   * Field initializers run before the constructor body, so these listeners and tabClickListener exist
   * before onAttach() and buildLayout() use them.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefsChangeListener(this);

  /**
   * Shared by all three graphs; it learns which graph fired from its source argument.
   */
  RangeListener graphSelectionListener = new GraphRangeListener(this);

  TimeCallback timeShiftListener = new TimeShiftListener(this);

  DataGraph tempGraph;

  DataGraph humidityGraph;

  DataGraph uvGraph;

  ImageButton dayButton;

  ImageButton weekButton;

  ImageButton monthButton;

  EmptyCallback graphResetListener = new GraphResetListener(this);

  /**
   * Holds the colored side strip, icons and border lines drawn once in buildLayout(); recycled in
   * release().
   */
  Bitmap overlayBitmap;

  Paint overlayPaint;

  Canvas overlayCanvas;

  ImageView overlayView;

  Activity activity;

  /**
   * Zero until the first layout pass with a real size, when LayoutReadyListener fills width and
   * height and builds the children.
   */
  int width;

  int height;

  FrameLayout bottomLayout;

  public HistoryView(Activity activity, int type)
  {
    super(activity);
    this.activity = activity;

    // tempGraph is still null here, so onAttach() only registers preferences. It must come before
    // readUnitSetting() below, because that method reads prefs.
    onAttach();
    showLoading();

    // The graphs do not exist yet, so this only stores type in pendingPeriod.
    setPeriod(type);

    setBackgroundColor(0xff01c9d6);
    setOrientation(LinearLayout.VERTICAL);

    readUnitSetting();

    // The children are built from the first layout pass that has a non-zero size.
    getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
  }

  public final void onDetach()
  {
    hideLoading();

    // Also interrupts any running fetch and drops the cached record lists.
    HistoryManager.getInstance().release();
    prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

    // onAttach() must assign prefs again before refresh() or readUnitSetting() run.
    prefs = null;
  }

  public final void onAttach()
  {
    if (activity != null)
    {
      // When re-attached after the layout is built, reload the current period and show the
      // spinner.
      if (tempGraph != null)
      {
        loadData();
        showLoading();
      }

      prefs = activity.getSharedPreferences("settings", 0);
      prefs.registerOnSharedPreferenceChangeListener(prefsListener);

      refresh();
    }
  }

  public final void showLoading()
  {
    // A second call while a dialog exists does nothing.
    if (loadingDialog == null)
    {
      loadingDialog = new Dialog(activity, R.style.HistoryDialog);
      loadingDialog.setContentView(R.layout.history_dialog);

      // Resize the dialog according to screen size
      DisplayMetrics dm = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
      int w = dm.widthPixels;

      WindowManager.LayoutParams dialogLayoutParam = loadingDialog.getWindow().getAttributes();
      // Sizes follow the screen width; for example, 1080 px gives an 864 by 270 dialog and a 180
      // px icon.
      dialogLayoutParam.width = w * 8 / 10;
      dialogLayoutParam.height = w / 4;

      LinearLayout layout = (LinearLayout) loadingDialog.findViewById(R.id.history_dialog_layout);

      layout.getLayoutParams().width = w * 8 / 10;
      layout.getLayoutParams().height = w / 4;

      int loadingIconWH = w / 6;
      ImageView loadingIcon = (ImageView) layout.findViewById(R.id.loading_image);
      LinearLayout.LayoutParams loadingIconParam = (LinearLayout.LayoutParams) loadingIcon.getLayoutParams();
      loadingIconParam.width = loadingIconWH;
      loadingIconParam.height = loadingIconWH;
      loadingIcon.setLayoutParams(loadingIconParam);
      // The pivot is the icon center in pixels, so the icon spins in place.
      RotateAnimation animation = new RotateAnimation(0.0f, 359.0f, loadingIconWH / 2,
          loadingIconWH / 2);
      animation.setInterpolator(new LinearInterpolator());
      // the above interpolator makes rotation uniformly
      animation.setDuration(2000);
      // the above duration defines how long an animation needs
      // to complete a 360-degree rotation
      animation.setRepeatCount(-1);
      // the above statement specifies that the animation will be
      // repeated infinitely
      loadingIcon.setAnimation(animation);
      // start the animation
      animation.startNow();
      loadingDialog.show();
    }
  }

  public final void hideLoading()
  {
    if (loadingDialog != null)
    {
      LinearLayout layout = (LinearLayout) loadingDialog.findViewById(R.id.history_dialog_layout);
      ImageView loadingIcon = (ImageView) layout.findViewById(R.id.loading_image);
      // Stops the endless rotation before the dialog is cancelled.
      loadingIcon.clearAnimation();

      loadingDialog.cancel();
      loadingDialog = null;
    }
  }

  /**
   * Only the temperature graph receives the unit; before layout this only re-reads the setting.
   */
  final void refresh()
  {
    readUnitSetting();
    if (tempGraph != null)
    {
      tempGraph.setTempUnit(unitMode);
      tempGraph.redraw();
    }
  }

  private void readUnitSetting()
  {
    // A missing key counts as Celsius.
    boolean isCelsius = prefs.getBoolean("settings_temperature", true);
    if (isCelsius)
    {
      unitMode = UNIT_CELSIUS;
    }
    else
    {
      unitMode = UNIT_FAHRENHEIT;
    }
  }

  /**
   * Returns a new scaled copy only when the input is usable, both targets are positive and the
   * size differs. Otherwise, including null or recycled input, it returns the input unchanged. For
   * example, a 72 by 120 bitmap scaled to 36 by 60 uses factors 0.5 and 0.5.
   */
  static Bitmap scaleBitmap(Bitmap bmpOrg, int bmpScaledWidth, int bmpScaledHeight)
  {
    float scaleWidth = 0.0F;
    float scaleHeight = 0.0F;
    Matrix matrix = new Matrix();

    if (bmpOrg != null && !bmpOrg.isRecycled() && bmpScaledWidth > 0 && bmpScaledHeight > 0)
    {
      if (bmpScaledWidth != bmpOrg.getWidth() || bmpScaledHeight != bmpOrg.getHeight())
      {
        scaleWidth = ((float) bmpScaledWidth / bmpOrg.getWidth());
        scaleHeight = ((float) bmpScaledHeight / bmpOrg.getHeight());

        matrix.reset();
        matrix.postScale(scaleWidth, scaleHeight);
        bmpOrg = Bitmap.createBitmap(bmpOrg, 0, 0, bmpOrg.getWidth(), bmpOrg.getHeight(), matrix, true);
      }
    }

    return bmpOrg;
  }

  /**
   * Null or empty text changes nothing, so buildLayout() passing an empty string leaves the
   * placeholder labels in place.
   */
  void setDateLabels(String dateText)
  {
    if (dateText != null)
    {
      if (dateText.length() > 0)
      {
        // The current period decides the layout, not the text: weekly text goes whole into the
        // bottom label.
        if (period == TAB_WEEKLY)
        {
          dateTopLabel.setVisibility(View.INVISIBLE);
          timeLabel.setVisibility(View.INVISIBLE);
          dateBottomLabel.setVisibility(View.VISIBLE);
          dateBottomLabel.setText(dateText);
        }
        else
        {
          dateTopLabel.setVisibility(View.VISIBLE);
          timeLabel.setVisibility(View.VISIBLE);
          dateBottomLabel.setVisibility(View.INVISIBLE);
          // Non-weekly text must contain a newline, or lines[1] throws; the date goes to the top
          // label and the time or week to the middle one.
          String[] lines = dateText.split("\n");
          dateTopLabel.setText(lines[0]);
          timeLabel.setText(lines[1]);
        }

        dateTimeView.invalidate();
      }
    }
  }

  public final void release()
  {
    hideLoading();

    bottomLayout = null;

    if (overlayView != null)
    {
      // The view lets go of the bitmap before recycle() below, so it no longer draws it.
      overlayView.setImageBitmap(null);
    }
    overlayView = null;

    if (overlayPaint != null)
    {
      overlayPaint.reset();
    }
    overlayPaint = null;

    if (overlayBitmap != null)
    {
      overlayBitmap.recycle();
    }
    overlayBitmap = null;

    overlayCanvas = null;

    // Clears the manager singleton; a later getInstance() creates a new one.
    HistoryManager.getInstance().release();

    activity = null;

    if (tempGraph != null)
    {
      tempGraph.release();
    }
    tempGraph = null;

    if (humidityGraph != null)
    {
      humidityGraph.release();
    }
    humidityGraph = null;

    if (uvGraph != null)
    {
      uvGraph.release();
    }
    uvGraph = null;

    dayButton = null;
    weekButton = null;
    monthButton = null;

    // The three labels are created together with dateTimeView in buildLayout(), so a non-null
    // dateTimeView means all three exist.
    if (dateTimeView != null)
    {
      dateTopLabel.reset();
      dateTopLabel = null;

      timeLabel.reset();
      timeLabel = null;

      dateBottomLabel.reset();
      dateBottomLabel = null;

      dateTimeView.release();
    }
    dateTimeView = null;

    removeAllViews();

    System.gc();
  }

  /**
   * The view must already carry LinearLayout.LayoutParams, or the cast throws.
   */
  static void layoutView(View view, int w, int h, int leftMargin, int topMargin)
  {
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
    lp.width = w;
    lp.height = h;
    lp.leftMargin = leftMargin;
    lp.topMargin = topMargin;
    view.setLayoutParams(lp);
  }

  void buildLayout()
  {
    // Height splits 172, 630 and the rest out of 932; a height of 932 gives 172, 630 and 130 px,
    // and bottomHeight takes any rounding remainder.
    int sectionHeight = this.height * 172 / 932;
    int graphHeight = this.height * 630 / 932;
    int bottomHeight = this.height - (sectionHeight + graphHeight);

    LinearLayout.LayoutParams lp = null;

    LayoutInflater li = LayoutInflater.from(activity);

    // Upper-section, buttons with time label.
    FrameLayout topLayout = (FrameLayout) li.inflate(R.layout.history_top, null);
    lp = new LinearLayout.LayoutParams(width, sectionHeight);
    addView(topLayout, lp);

    dayButton = (ImageButton) topLayout.findViewById(R.id.day);
    weekButton = (ImageButton) topLayout.findViewById(R.id.week);
    monthButton = (ImageButton) topLayout.findViewById(R.id.month);

    dayButton.setBackgroundResource(R.drawable.daily_buttom_chosen);

    // Buttons are square at 78/640 of the width and end 15/172 of the section above its bottom;
    // width 640 and section 172 give bw 78, left 30 and top 79.
    int bw = width * 78 / 640;
    int left = width * 30 / 640;
    int top = sectionHeight - (sectionHeight * 15 / 172) - bw;

    layoutView(dayButton, bw, bw, left, top);
    layoutView(weekButton, bw, bw, left, top);
    layoutView(monthButton, bw, bw, left, top);

    // The ids are the tab constants, so TabClickListener can pass view.getId() straight to
    // setPeriod().
    dayButton.setId(TAB_DAILY);
    weekButton.setId(TAB_WEEKLY);
    monthButton.setId(TAB_MONTHLY);

    dayButton.setOnClickListener(tabClickListener);
    weekButton.setOnClickListener(tabClickListener);
    monthButton.setOnClickListener(tabClickListener);

    // Center section, line graph
    FrameLayout graphLayout = (FrameLayout) li.inflate(R.layout.history_graph, null);
    lp = new LinearLayout.LayoutParams(width, graphHeight);
    addView(graphLayout, lp);

    // Bottom section
    bottomLayout = (FrameLayout) li.inflate(R.layout.history_bottom, null);
    lp = new LinearLayout.LayoutParams(width, bottomHeight);
    addView(bottomLayout, lp);

    LinearLayout dateTimeLayout = (LinearLayout) topLayout.findViewById(R.id.data_time_layout);
    dateTimeView = (AutoResizeView) topLayout.findViewById(R.id.data_time);


    dateTimeView.init(dateTimeLayout, 190, 90);
    // The label box is 190 by 90 in a 640-wide design and right-aligned; width 640 gives 190 by 90
    // at left 450.
    int dateTimeWidth = (this.width * 190) / 640;
    int dateTimeHeight = (this.width * 90) / 640;
    int dateTimeLeft = this.width - (this.width * 190) / 640;
    // With section height 172 and width 640 this gives 172 - 12 - 90 = 70.
    int dateTimeTop = (sectionHeight - (sectionHeight * 12 / 172) - ((this.width * 90) / 640));
    layoutView(dateTimeView, dateTimeWidth, dateTimeHeight, dateTimeLeft, dateTimeTop);

    dateTopLabel = new TextItem(151, 45);
    dateTopLabel.setText("2014/04/04");
    dateTopLabel.setHint("2014/04/04");
    dateTopLabel.setTextSize(10);
    dateTopLabel.setColor(-1);
    dateTopLabel.setGravity(51);

    timeLabel = new TextItem(151, 45);
    timeLabel.setText("PM 02:30");
    timeLabel.setHint("2014/04/04");
    timeLabel.setTextSize(45);
    timeLabel.setColor(-1);
    timeLabel.setGravity(51);

    dateBottomLabel = new TextItem(151, 45);
    dateBottomLabel.setText("2014/04/04");
    dateBottomLabel.setHint("2014/04/04");
    dateBottomLabel.setTextSize(10);
    dateBottomLabel.setColor(-1);
    dateBottomLabel.setGravity(3);

    dateBottomLabel.setVisibility(View.INVISIBLE);
    dateTimeView.addItem(dateTopLabel);
    dateTimeView.addItem(timeLabel);
    dateTimeView.addItem(dateBottomLabel);
    // Empty text is ignored, so the placeholder texts stay until a graph reports a range.
    setDateLabels("");

    // init graph
    tempGraph = (DataGraph) graphLayout.findViewById(R.id.temp);
    // Each graph gets a third of the graph area minus 2 px; a graph height of 630 gives 208.
    tempGraph.setSize(width, graphHeight / 3 - 2);
    tempGraph.setMode(DataGraph.KIND_TEMPERATURE);
    tempGraph.enableZoom();

    humidityGraph = (DataGraph) graphLayout.findViewById(R.id.hum);
    humidityGraph.setSize(width, graphHeight / 3 - 2);
    humidityGraph.setMode(DataGraph.KIND_HUMIDITY);
    humidityGraph.enableZoom();

    uvGraph = (DataGraph) graphLayout.findViewById(R.id.uv);
    uvGraph.setSize(width, graphHeight / 3 - 2);
    uvGraph.setMode(DataGraph.KIND_UVI);
    uvGraph.enableZoom();

    tempGraph.attachTouch();
    humidityGraph.attachTouch();
    uvGraph.attachTouch();

    // All three graphs share one listener of each kind, so a change in any graph reaches the same
    // handlers.
    tempGraph.setListener(graphSelectionListener);
    humidityGraph.setListener(graphSelectionListener);
    uvGraph.setListener(graphSelectionListener);
    tempGraph.setTimeListener(timeShiftListener);
    humidityGraph.setTimeListener(timeShiftListener);
    uvGraph.setTimeListener(timeShiftListener);
    tempGraph.setEmptyCallback(graphResetListener);
    humidityGraph.setEmptyCallback(graphResetListener);
    uvGraph.setEmptyCallback(graphResetListener);

    // left becomes the right edge of the side strip at 60/640 of the width; rect.set takes left,
    // top, right, bottom, so top, 0, serves as the strip's left x below.
    left = width * 60 / 640;
    top = 0;
    RectF rect = new RectF();
    // Covers the whole graph area; a new bitmap starts fully transparent, so only what is drawn
    // below covers the graphs.
    overlayBitmap = Bitmap.createBitmap(width, graphHeight, Bitmap.Config.ARGB_4444);
    overlayCanvas = new Canvas(overlayBitmap);

    // draw bar chart background
    overlayPaint = new Paint();
    overlayPaint.setAntiAlias(true);
    overlayPaint.setColor(0xffffffff);
    overlayPaint.setStyle(Paint.Style.STROKE);
    overlayPaint.setStrokeJoin(Paint.Join.ROUND);
    overlayPaint.setStrokeCap(Paint.Cap.ROUND);
    overlayPaint.setDither(true);
    overlayPaint.setStrokeWidth(2);
    overlayPaint.setStyle(Paint.Style.FILL);

    // draw top bar
    rect.set(top, 0, left, graphHeight / 3);

    // Each band is one third of the graph height and lines up with one graph.
    overlayPaint.setColor(0xffffc080); // 255,192,128 : orange
    overlayCanvas.drawRect(rect, overlayPaint);

    // draw middle bar
    rect.set(top, graphHeight / 3, left, graphHeight * 2 / 3);
    overlayPaint.setColor(0xffff414b); // 255,65,75 : red
    overlayCanvas.drawRect(rect, overlayPaint);

    // draw bottom bar
    rect.set(top, graphHeight * 2 / 3, left, graphHeight);
    overlayPaint.setColor(0xff0d6861); // 13,104,97 : teal
    overlayCanvas.drawRect(rect, overlayPaint);

    // draw top and bottom white lines
    overlayPaint.setColor(0xffffffff);
    // Lines at y 1 and height - 1 keep the 2 px stroke inside the bitmap.
    overlayCanvas.drawLine(0, 1, width, 1, overlayPaint);
    overlayCanvas.drawLine(0, graphHeight - 1, width, graphHeight - 1, overlayPaint);

    Resources res = activity.getResources();
    // draw icon
    Bitmap iconTemp = BitmapFactory.decodeResource(res, R.drawable.temperature_icon02);
    Bitmap iconUV = BitmapFactory.decodeResource(res, R.drawable.uvi_icon02);
    Bitmap iconHumidity = BitmapFactory.decodeResource(res, R.drawable.humidity_icon02);
    // Icons are scaled to 36/640 of the width; the temperature icon is 60/640 tall and the others
    // 36/640.
    iconTemp = scaleBitmap(iconTemp, width * 36 / 640, width * 60 / 640);
    iconUV = scaleBitmap(iconUV, width * 36 / 640, width * 36 / 640);
    iconHumidity = scaleBitmap(iconHumidity, width * 36 / 640, width * 36 / 640);

    // Icons sit 12/640 of the width from the left, near the band centers at 1/6, 3/6 and 5/6 of
    // the height, raised by 30/630 or 15/630 of it.
    overlayCanvas.drawBitmap(iconTemp, width * 12 / 640, graphHeight / 6 - (graphHeight * 30 / 630), overlayPaint);
    overlayCanvas.drawBitmap(iconUV, width * 12 / 640, graphHeight * 3 / 6 - (graphHeight * 15 / 630), overlayPaint);
    overlayCanvas.drawBitmap(iconHumidity, width * 12 / 640, graphHeight * 5 / 6 - (graphHeight * 15 / 630),
        overlayPaint);

    // Vertical divider between the side strip and the graphs.
    overlayCanvas.drawLine(left, 0, left, graphHeight, overlayPaint);

    overlayView = new ImageView(activity);
    overlayView.setImageBitmap(overlayBitmap);
    // Added last to the FrameLayout, so it draws above the graphs.
    graphLayout.addView(overlayView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public final void setPeriod(int period)
  {
    // Before layout, the value is only kept in pendingPeriod.
    if (tempGraph != null && humidityGraph != null && uvGraph != null)
    {
      // Values 1 to 3 only enable zoom and keep the current period; the three tab constants also
      // switch the period and the button images.
      switch (period)
      {
      case 1:
        tempGraph.enableZoom();
        humidityGraph.enableZoom();
        uvGraph.enableZoom();
        break;

      case 2:
        tempGraph.enableZoom();
        humidityGraph.enableZoom();
        uvGraph.enableZoom();
        break;

      case 3:
        tempGraph.enableZoom();
        humidityGraph.enableZoom();
        uvGraph.enableZoom();
        break;

      case TAB_DAILY:
        this.period = HistoryView.TAB_DAILY;
        dayButton.setBackgroundResource(R.drawable.daily_buttom_chosen);
        weekButton.setBackgroundResource(R.drawable.weekly_buttom_unchosen);
        monthButton.setBackgroundResource(R.drawable.monthly_buttom_unchosen);
        break;

      case TAB_WEEKLY:
        this.period = HistoryView.TAB_WEEKLY;
        dayButton.setBackgroundResource(R.drawable.daily_buttom_unchosen);
        weekButton.setBackgroundResource(R.drawable.weekly_buttom_chosen);
        monthButton.setBackgroundResource(R.drawable.monthly_buttom_unchosen);
        break;

      case TAB_MONTHLY:
        this.period = HistoryView.TAB_MONTHLY;
        dayButton.setBackgroundResource(R.drawable.daily_buttom_unchosen);
        weekButton.setBackgroundResource(R.drawable.weekly_buttom_unchosen);
        monthButton.setBackgroundResource(R.drawable.monthly_buttom_chosen);
        break;

      default:
        break;
      }
      // Every value reaching this point reloads data and refreshes, even one matching no case.
      loadData();
      refresh();
    }
    else
    {
      pendingPeriod = period;
    }
  }

  private void loadData()
  {
    // Stamps the current time, so each call loads the day of now; requires the graphs to exist.
    selectedTime = System.currentTimeMillis();
    int sensorId = HistoryManager.getCurrentDeviceId(activity);

    // The graph ranges are set right away below, and RefreshRunnable sets the same range again
    // once the load completes.
    HistoryManager.getInstance().load(period, sensorId, selectedTime, new RefreshListener(this));
    tempGraph.setRange(period, selectedTime);
    humidityGraph.setRange(period, selectedTime);
    uvGraph.setRange(period, selectedTime);
  }

  View.OnClickListener tabClickListener = new TabClickListener(this);
}
