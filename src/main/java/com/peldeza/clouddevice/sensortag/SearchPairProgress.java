/*
 * ImageView that, from any constructor, sends message 0 to a PairProgressHandler bound to itself.
 * The handler field is set before each constructor body runs, on the constructing thread's looper.
 */
package com.peldeza.clouddevice.sensortag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SearchPairProgress extends ImageView {
	@SuppressLint("HandlerLeak")
	private Handler handler = new PairProgressHandler(this);
	
	public SearchPairProgress(Context context) {
		super(context);
		handler.sendEmptyMessage(0);
	}
	
	public SearchPairProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler.sendEmptyMessage(0);
	}
	
	public SearchPairProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler.sendEmptyMessage(0);
	}
}
