/*
 * Holds the base state of an AutoResizeView element: its design-unit size, margins, gravity,
 * background, alpha and visibility, plus the screen bounds written back on each draw. Those bounds
 * feed contains, which the touch listener uses for hit-testing. onPress posts a LongPressTask
 * after 800 ms when a long-press listener is set, and onRelease or cancelPress remove it, so a
 * release within 800 ms leaves longPressFired false. reset clears the handler, so after it only
 * cancelPress among the press methods can run.
 */
package com.peldeza.clouddevice.autoresizelayout;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

public class LayoutItem{
	protected int marginLeft = 0;
	protected int marginRight = 0;
	protected int marginTop = 0;
	protected int marginBottom = 0;
	protected int width;
	protected int height;
	/**
	 * CENTER matches no explicit case in the placement switches in AutoResizeView.onDraw, so it
	 * takes their centring default.
	 */
	protected int gravity = Gravity.CENTER;
	/**
	 * TRANSPARENT is 0, which AutoResizeView treats as no background.
	 */
	protected int backgroundColor = Color.TRANSPARENT;
	protected int extraMargin;
	protected int left;
	protected int top;
	protected int right;
	protected int bottom;
	private ClickListener clickListener;
	LongPressListener longPressListener;
	
	boolean longPressFired = false;
	/**
	 * new Handler() binds to the Looper of the constructing thread, so items must be built on a
	 * thread that has one, such as the UI thread.
	 */
	private Handler handler = new Handler();
	private int alpha = 255;
	
	private int visibility = View.VISIBLE;
	
	private Runnable longPressTask = new LongPressTask(this);
	
	public LayoutItem(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final void setGravity(int gravity){
		this.gravity = gravity;
	}
	
	public final int getGravity(){
		return gravity;
	}
	
	public final int getAlpha(){
		return alpha;
	}
	
	public final void setVisibility(int visibility){
		this.visibility = visibility;
	}
	
	public final int getVisibility(){
		return this.visibility;
	}
	
	public final void setMarginLeft(int margin){
		this.marginLeft = margin;
	}
	
	public final void setDefaultMarginRight(){
		this.marginRight = 30;
	}
	
	public final void setMarginTop(int margin){
		this.marginTop = margin;
	}
	
	public final int getMarginLeft(){
		return this.marginLeft;
	}
	
	public final int getMarginRight(){
		return this.marginRight;
	}
	
	public final int getMarginTop(){
		return this.marginTop;
	}
	
	public final int getMarginBottom(){
		return this.marginBottom;
	}
	
	public final int getWidth(){
		return width;
	}
	
	public final int getHeight(){
		return height;
	}
	
	public final int getBackgroundColor(){
		return backgroundColor;
	}
	
	public final void setBounds(int left,int top,int right,int bottom){
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	/**
	 * Edges are inclusive. The bounds are all zero until the first draw, so before then only the
	 * point (0,0) hits.
	 */
	public final boolean contains(float x, float y){
		if(x >= left && x <= right && y >= top && y <= bottom){
			return true;
		}
		return false;
	}
	
	public final boolean hasListener(){
		if(clickListener != null || longPressListener != null)
			return true;
		else 
			return false;
	}
	
	public final void onPress() {
		handler.removeCallbacks(longPressTask);
		longPressFired = false;
		if (longPressListener != null) {
			this.handler.postDelayed(longPressTask, 800);
		}
	}
	public final void cancelPress() {
		if (handler != null) {
			handler.removeCallbacks(this.longPressTask);
		}
	}
	public final void onRelease() {
		handler.removeCallbacks(this.longPressTask);
		if ((this.clickListener != null) && (!this.longPressFired)) {
			ClickListener listener = this.clickListener;
		}
	}
	
	public void reset(){
		marginLeft = 0;
		marginRight = 0;
		marginTop = 0;
		marginBottom = 0;
		width = 0;
		height = 0;
		gravity = Gravity.CENTER;
		backgroundColor = Color.TRANSPARENT;
		extraMargin = 0;
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
		extraMargin = 0;
		
		clickListener = null;
		longPressListener = null;
		
		if(handler != null)	handler.removeCallbacks(this.longPressTask);
		handler = null;
		longPressTask = null;
	}
}
