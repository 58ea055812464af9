package com.peldeza.clouddevice.autoresizelayout;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Text drawn by AutoResizeView with its font fitted to the item's scaled width.
 */
public final class TextItem extends LayoutItem {
	
	private String text = "";
	private int color = Color.WHITE;
	private String hint = null;
	private Typeface typeface = Typeface.DEFAULT;
	private int textSize = 0;
	private boolean wrapContent = false;
	
	public TextItem(int width, int height) {
		super(width, height);
	}

	public final String getText(){
		return text;
	}
	
	public final int getColor(){
		return color;
	}
	
	public final void setText(String text){
		this.text = text;
	}
	
	public final void setColor(int color){
		this.color = color;
	}
	
	public final Typeface getTypeface(){
		return typeface;
	}
	
	public final void setHint(String hint){
		this.hint = hint;
	}
	
	public final String getHint(){
		return hint;
	}
	
	/**
	 * A fixed text size in design units, scaled like the margins when drawn, instead of the size
	 * fitted to the item's width. 0 keeps the fitting.
	 */
	public final void setTextSize(int textSize){
		this.textSize = textSize;
	}
	
	public final int getTextSize(){
		return textSize;
	}
	
	/**
	 * The text size follows the item's height and the text takes the width it needs.
	 */
	public final void setWrapContent(){
		this.wrapContent = true;
	}
	
	public final boolean isWrapContent(){
		return wrapContent;
	}
	
	public final void reset() {
		super.reset();
		// Unlike the initial empty string, text is left null, so a reset item needs setText before
		// it is drawn again.
		text = null;
		color = Color.WHITE;
		hint = null;
		typeface = Typeface.DEFAULT;
		textSize = 0;
		wrapContent = false;
	}
}
