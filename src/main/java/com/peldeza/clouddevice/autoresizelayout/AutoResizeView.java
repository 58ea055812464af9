/*
 * Draws a list of text and bitmap items on one custom view, laying them out in a fixed design
 * coordinate space and scaling them to the measured size. onMeasure turns the design size into a
 * pixel width and height and two scale percentages. onDraw multiplies each item's size and margins
 * by those percentages, places the item by its gravity, and writes the resulting bounds back to
 * the item. ResizeTouchListener hit-tests against those bounds, and onDraw attaches it only while
 * some item has a listener. Both constructors register with AutoResizeManager, and release
 * unregisters.
 */
package com.peldeza.clouddevice.autoresizelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class AutoResizeView extends View {
	/**
	 * Design-space size. It stays 0 until init runs, and while designWidth is 0 onMeasure keeps
	 * the plain View sizing.
	 */
	private int designWidth;
	private int designHeight;
	/**
	 * Measured pixel size, set in onMeasure and used by onDraw for right, bottom and centred
	 * placement.
	 */
	private int width = 0;
	private int height = 0;
	
	/**
	 * Scale from design units to pixels, in percent. It is an integer, so every scaled value
	 * truncates; 100 means one pixel per design unit.
	 */
	private int widthPercent = 100;
	private int heightPercent = 100;
	
	private ViewGroup parent;
	
	/**
	 * Package-private so ResizeTouchListener can read it. It holds LayoutItem objects in draw
	 * order, so later items paint over earlier ones.
	 */
	List items = null;
	private Paint paint = null;
	/**
	 * Copied from the system font scale in init and applied to text sizes after fitting.
	 */
	private float fontScale = 1.0f;
	
	private OnTouchListener touchListener = new ResizeTouchListener(this);
	
	/**
	 * The inflation constructor does not call init, so designWidth stays 0 and the view measures
	 * like a plain View until init is called.
	 */
	public AutoResizeView(Context context, AttributeSet attrs){
		super(context, attrs);
		items = new ArrayList();
		paint = new Paint();
		AutoResizeManager.getInstance().register(this);
	}
	
	public AutoResizeView(Context context, ViewGroup parent, int designWidth, int designHeight) {
		super(context);
		items = new ArrayList();
		paint = new Paint();
		init(parent, designWidth, designHeight);
		AutoResizeManager.getInstance().register(this);
	}

	public void onFinishInflate() {
		
	}

	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		
	}
	
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (designWidth != 0) {
        	// Width is resolved first and height is derived from it, which keeps the design aspect
        	// ratio. Example: a 400x200 design in an exact 800 px width gives a height of
        	// 200*800/400 = 400, unless the height spec overrides it, and widthPercent and
        	// heightPercent of 200.
        	width = resolveSize(designWidth, widthMeasureSpec);
            height = resolveSize(designHeight * width / designWidth, heightMeasureSpec);
        	// The percentages come from the resolved sizes, so a height spec that forces a
        	// different height makes heightPercent differ from widthPercent.
        	widthPercent = (width * 100) / designWidth;
        	heightPercent = (height * 100) / designHeight;
            setMeasuredDimension(width, height);
        }
    }
	
	public final void init(ViewGroup parent, int designWidth, int designHeight){
		this.designWidth = designWidth;
		this.designHeight = designHeight;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		this.parent = parent;
		this.fontScale = getResources().getConfiguration().fontScale;
	}
	
	public void onDraw(Canvas canvas) {
		if(items != null){
			for(int i=0; i<items.size(); i++){
				LayoutItem item = (LayoutItem) items.get(i);
				if(item.getVisibility() != View.VISIBLE) continue;
				
				if(item instanceof TextItem){
					TextItem text = (TextItem) item;
					// When a hint is set, the hint is what gets fitted, so texts of different
					// lengths can share one size; the string drawn is still getText.
					String fillText = text.getHint();
					int fillWidth = text.getWidth() * widthPercent / 100;
					
					if(fillText == null){
						fillText = text.getText();
					}
					
					// Grow the text size until the text fills the scaled width
					Paint fillPaint = new Paint();
					int textSize = 1;
					// A set text size or a wrap-content item skips the fitting.
					if(text.getTextSize() > 0){
						// Example: a size of 20 at widthPercent 150 gives 30 px.
						textSize = text.getTextSize() * widthPercent / 100;
					}else if(text.isWrapContent()){
						textSize = text.getHeight() * heightPercent / 100;
					}else
					do{
						fillPaint.setTextSize(++textSize);
					}while(fillText.length() > 0 && fillPaint.measureText(fillText) < fillWidth);
					// Font scale applies after fitting, so a font scale above 1 can make fitted
					// text wider than fillWidth.
					textSize *= fontScale;
					paint.setTextSize(textSize);
					int textWidth = (int) paint.measureText(text.getText());
					// The ascent is approximated as 80% of the size. The same 80/20 split sets the
					// background box and the bounds above and below the baseline.
					int textHeight = textSize * 8/10;				
					int x, y;
					
					int marginLeft = text.getMarginLeft();
					int marginRight = text.getMarginRight();
					int marginTop = text.getMarginTop();
					int marginBottom = text.getMarginBottom();
					
					// Here y is the text baseline. Top gravities put it one textHeight plus the
					// margin below the top edge, and bottom gravities lift it by textHeight/4,
					// which is 20% of the size, for descenders. Vertical margins scale by
					// widthPercent, not heightPercent. Only these exact gravity values are
					// matched; any other value, CENTER included, centres the item.
					switch(text.getGravity()){
					case Gravity.LEFT | Gravity.TOP:
						x = marginLeft * widthPercent / 100;
						y = textHeight + widthPercent * marginTop / 100;
						break;
					case Gravity.LEFT | Gravity.BOTTOM:
						x = marginLeft * widthPercent / 100;
						y = height - widthPercent * marginBottom / 100 - textHeight/4;
						break;
					case Gravity.RIGHT | Gravity.TOP:
						x = width - marginRight * widthPercent / 100 - textWidth;
						y = textHeight + widthPercent * marginTop / 100;
						break;
					case Gravity.RIGHT | Gravity.BOTTOM:
						x = width - marginRight * widthPercent / 100 - textWidth;
						y = height - widthPercent * marginBottom / 100 - textHeight/4;
						break;
					case Gravity.TOP:
						x = (width - textWidth) / 2;
						y = textHeight + widthPercent * marginTop / 100;
						break;
					case Gravity.BOTTOM:
						x = (width - textWidth) / 2;
						y = height - widthPercent * marginBottom / 100 - textHeight/4;
						break;
					case Gravity.LEFT:
						x = marginLeft * widthPercent / 100;
						y = (textHeight + height) / 2;
						break;
					case Gravity.RIGHT:
						x = width - marginRight * widthPercent / 100 - textWidth;
						y = (textHeight + height) / 2;
						break;
					default:
						x = (width - textWidth) / 2;
						y = (textHeight + height) / 2;
						break;	
					}
					
					// A background colour of 0 means none. Alpha is set after the colour because
					// setColor overwrites the alpha channel.
					if(text.getBackgroundColor() != 0){
						paint.setColor(text.getBackgroundColor());
						paint.setAlpha(text.getAlpha());
						canvas.drawRect(x, y - textSize*80/100, x + textWidth, textSize*20/100 + y, paint);
					}
					// The bounds use the same box as the background, so taps match what is drawn.
					text.setBounds(x, y - textSize*80/100, x + textWidth, textSize*20/100 + y);
					paint.setColor(text.getColor());
					paint.setAlpha(text.getAlpha());
					
					paint.setTypeface(text.getTypeface());
					canvas.drawText(text.getText(), x, y, paint);
					
				}
				if(item instanceof BitmapItem){
					
					BitmapItem button = (BitmapItem) item;
					
					// Each axis scales separately, so a bitmap stretches when the two percentages
					// differ.
					int bitmapWidth = button.getWidth() * widthPercent / 100;
					int bitmapHeight = button.getHeight() * heightPercent / 100;
					
					// scaleTo keeps its last copy, so it only allocates when the size changes.
					button.scaleTo(bitmapWidth, bitmapHeight);
					
					int marginLeft = button.getMarginLeft();
					int marginRight = button.getMarginRight();
					int marginTop = button.getMarginTop();
					int marginBottom = button.getMarginBottom();
					
					int x = 0,y = 0;
					// Unlike text, y here is the top edge, so top gravities use the scaled margin
					// alone.
					switch(button.getGravity()){
					case Gravity.LEFT | Gravity.TOP:
						x = marginLeft * widthPercent / 100;
						y = widthPercent * marginTop / 100;
						break;
					case Gravity.LEFT | Gravity.BOTTOM:
						x = marginLeft * widthPercent / 100;
						y = height - widthPercent * marginBottom / 100 - bitmapHeight;
						break;
					case Gravity.RIGHT | Gravity.TOP:
						x = width - marginRight * widthPercent / 100 - bitmapWidth;
						y = widthPercent * marginTop / 100;
						break;
					case Gravity.RIGHT | Gravity.BOTTOM:
						x = width - marginRight * widthPercent / 100 - bitmapWidth;
						y = height - widthPercent * marginBottom / 100 - bitmapHeight;
						break;
					case Gravity.TOP:
						x = (width - bitmapWidth) / 2;
						y = widthPercent * marginTop / 100;
						break;
					case Gravity.BOTTOM:
						x = (width - bitmapWidth) / 2;
						y = height - widthPercent * marginBottom / 100 - bitmapHeight;
						break;
					case Gravity.LEFT:
						x = marginLeft * widthPercent / 100;
						y = (height - bitmapHeight) / 2;
						break;
					case Gravity.RIGHT:
						x = width - marginRight * widthPercent / 100 - bitmapWidth;
						y = (height - bitmapHeight) / 2;
						break;
					default:
						x = (width - bitmapWidth) / 2;
						y = (height - bitmapHeight) / 2;
						break;						
					}
					
					if(button.getBackgroundColor() != 0){
						paint.setColor(button.getBackgroundColor());
						paint.setAlpha(button.getAlpha());
						canvas.drawRect(x, y, x + bitmapWidth, y + bitmapHeight, paint);
					}
					button.setBounds(x, y, x + bitmapWidth, y + bitmapHeight);
					
					if(button.getBitmap() != null){
						paint.setAlpha(button.getAlpha());
						canvas.drawBitmap(button.getBitmap(), x, y, paint);
					}
				}
				
			}
			// This is re-evaluated after each draw, so the view's touch listener reflects the
			// items' listeners as of the latest draw.
			updateTouchListener();
		}
	}
	
	private void updateTouchListener(){
		boolean hasListener = false;
		for(int i=0; i<items.size(); i++){
			LayoutItem item = (LayoutItem) items.get(i);
			if(item.hasListener()) hasListener = true;
		}
		if(hasListener)
			setOnTouchListener(touchListener);
		else
			setOnTouchListener(null);
	}
	
	
	public final void addItem(LayoutItem item) {
		// Items already in the list, by equals, are ignored. A new item triggers a redraw.
		if(!items.contains(item)){
			items.add(item);
			invalidate();
		}
	}
	
	/**
	 * Only LinearLayout and RelativeLayout parents are handled; any other parent, or a null one,
	 * leaves the layout unchanged.
	 */
	public final void updateLayoutParams(int layoutWidth, int layoutHeight) {
		if(parent != null){
			if(parent instanceof LinearLayout){
				LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
				parent.updateViewLayout(this, linearLayoutParams);
			}else if(parent instanceof RelativeLayout){
				RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
				parent.updateViewLayout(this, relativeLayoutParams);
			}
		}
	}
	
	/**
	 * Returns the fields to their pre-init values, resets every item, detaches the view from its
	 * parent and unregisters it. Paint and items become null, so addItem must not be called
	 * afterwards.
	 */
	public final void release() {
		designWidth = 0;
		designHeight = 0;
		width = 0;
		height = 0;
		widthPercent = 100;
		heightPercent = 100;
		fontScale = 1.0f;
		
		setOnTouchListener(null);
		touchListener = null;
		if(paint != null)	paint.reset();
		paint = null;
		
		if(items != null){
			for(int i=0;i<items.size();i++){
				((LayoutItem) items.get(i)).reset();
			}
		}
		
		items.clear();
		items = null;
		
		if(parent != null)	parent.removeView(this);
		parent = null;
		
		AutoResizeManager.getInstance().unregister(this);
	}
}
