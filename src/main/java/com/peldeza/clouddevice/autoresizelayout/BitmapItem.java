/*
 * Holds an image element that decodes a drawable resource into a bitmap and keeps one copy scaled
 * to the current view. AutoResizeView calls scaleTo on each draw with the pixel size, then draws
 * getBitmap, which prefers the scaled copy. A new resource id recycles both bitmaps before
 * decoding. reset recycles them and clears the context, so no resource can be loaded afterwards.
 */
package com.peldeza.clouddevice.autoresizelayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public final class BitmapItem extends LayoutItem{
	private Bitmap bitmap;
	private int resourceId = 0;
	private Context context;
	
	private Bitmap scaledBitmap = null;
	
	public BitmapItem(Context context, int width, int height) {
		super(width, height);
		this.context = context;
		this.width = width;
		this.height = height;
	}

	public final void setResourceId(int resourceId){
		if(resourceId != this.resourceId){
			recycleBitmap();
			recycleScaledBitmap();
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
			this.resourceId = resourceId;
		}
	}
	
	public final void scaleTo(int width, int height){
		Bitmap bmp;
		if(bitmap != null){
			if(scaledBitmap != null){
				// The cached copy is reused while the requested size stays the same, so repeated
				// draws at one size allocate nothing.
				if(scaledBitmap.getWidth() == width &&
						scaledBitmap.getHeight() == height){
					bmp = scaledBitmap;
				}else{
					recycleScaledBitmap();
					Matrix matrix = new Matrix();
					// Example: a 200x100 source scaled to 300x150 gives factors of 1.5 and 1.5,
					// which createBitmap applies with filtering.
					float scaleWidth = (float) width / bitmap.getWidth(); 
					float scaleHeight = (float) height / bitmap.getHeight();
					matrix.reset(); // Set identity matrix, just to keep this in mind
					matrix.postScale(scaleWidth, scaleHeight);
					bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}else {
				// When the source already has the target size, the source itself becomes
				// scaledBitmap; recycleScaledBitmap checks for that shared reference.
				if(bitmap.getWidth() == width &&
						bitmap.getHeight() == height){
					bmp = bitmap;
				}else{
					Matrix matrix = new Matrix();
					float scaleWidth = (float) width / bitmap.getWidth(); 
					float scaleHeight = (float) height / bitmap.getHeight();
					matrix.reset(); // Set identity matrix, just to keep this in mind
					matrix.postScale(scaleWidth, scaleHeight);
					bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}
			scaledBitmap = bmp;
		}
	}
	

	public final Bitmap getBitmap(){
		return scaledBitmap != null ? scaledBitmap : bitmap;
	}
	
	private void recycleBitmap(){
		if(bitmap != null){
			if(!bitmap.isRecycled())
				bitmap.recycle();
			bitmap = null;
		}
	}
	
	private void recycleScaledBitmap(){
		if(scaledBitmap != null){
			// The scaled bitmap may be the original one when no scaling was needed
			if(scaledBitmap != bitmap && !scaledBitmap.isRecycled())
				scaledBitmap.recycle();
			scaledBitmap = null;
		}
	}
	
	public final void reset() {
		super.reset();
		context = null;
		resourceId = 0;
		width = 0;
		height = 0;
		recycleBitmap();
		recycleScaledBitmap();
	}
}
