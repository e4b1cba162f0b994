/*
 * Keeps a reference to the last bitmap passed to draw and paints it unscaled at the view's
 * top-left corner on every draw pass. Until a bitmap arrives, it draws nothing of its own.
 */
package com.zenvabex.sdkinteractivity.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class AMVisualizationView extends View {
	
	Bitmap bitmap = null;
	
    /**
     * Constructor
     * @param context
     * @param attrs
     */
	public AMVisualizationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Draw the last bitmap.
     * @param bitmap
     */
	public void draw(Bitmap bitmap) {
		this.bitmap = bitmap;
        invalidate();       
    }

	@Override 
    protected void onDraw(Canvas canvas) {
 		if (bitmap != null) {
 			canvas.drawBitmap(bitmap, 0, 0, null);
 		}
 		super.onDraw(canvas);
   }
	
}
