/*
 * Crops each loaded bitmap to the width-to-height ratio given at construction, keeping its full
 * width and top rows, then shows it in an ImageView target.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Bitmap输出按照一定高度进行裁切显示
 * 
 */
public class CropBitmapDisplayer implements BitmapDisplayer {
	private int width;
	private int height;

	public CropBitmapDisplayer(int w, int h) {
		width = w;
		height = h;
	}

	
	private Bitmap getCropBitmap(Bitmap source){
		// For example, a 100x50 ratio on a 400-wide source gives 400*50/100 = 200 rows, and taller
		// results are capped at the source height.
		int h = source.getWidth() * height / width ;
		if(h>source.getHeight()) h = source.getHeight();
		Bitmap outbmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), h);
		// Falls back to showing the uncropped source.
		if(outbmp==null) outbmp = source;
		
		return outbmp;
	}
	
	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if (imageAware instanceof ImageViewAware) {
			bitmap = getCropBitmap(bitmap);
			imageAware.setImageBitmap(bitmap);
		}else{
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
	}

	
}
