/*
 * An ImageView for notification rows. Its first construction decodes the temperature, humidity,
 * UVI and battery drawables into a static array that every later instance shares.
 */
package com.peldeza.clouddevice.notification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.peldeza.clouddevice.R;

public class NotificationItemImageView extends ImageView {
	
	private Context context = null;
	private Bitmap bitmap = null;
	
	private int index = 0;
	private int count = 0;
	
	private static Bitmap[] icons = null;
	
	public NotificationItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		bitmap = null;
		
		// The array is filled only once, and its index order matches the icon order the adapter
		// uses.
		if (icons == null) {
			Resources resource = context.getResources();

			icons = new Bitmap[4];
			
			icons[0] = BitmapFactory.decodeResource(resource, R.drawable.temperature_icon03);
			icons[1] = BitmapFactory.decodeResource(resource, R.drawable.humidity_icon03);
			icons[2] = BitmapFactory.decodeResource(resource, R.drawable.uvi_icon03);
			icons[3] = BitmapFactory.decodeResource(resource, R.drawable.battery_icon);
			
		}
	}
}
