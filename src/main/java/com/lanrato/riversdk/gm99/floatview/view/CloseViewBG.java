/*
 * Draws the translucent black disc behind the close button, with a faint white outline, centred on
 * a point that CircleMenu moves through updatePisition.
 */
package com.lanrato.riversdk.gm99.floatview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CloseViewBG extends View{
	public static final String TAG = "CloseViewBG";
	private Paint mPaint;
	
	private float mCenterX = 0;
	private float mCenterY = 0;
	
	private float mRadius = 0;
	
	public CloseViewBG(Context context, float radius, float centerX, float centerY) {
		super(context);
		mRadius = radius;
		mCenterX = centerX;
		mCenterY = centerY;
		init(context);
	}

	public void init(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		// Drawing into an offscreen layer keeps the alpha blending separate until restoreToCount
		// composites the layer.
		int sc = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);

		drawInsideCircle(canvas);
		
		canvas.restoreToCount(sc);
	}
	    
    private void drawInsideCircle(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		// setColor resets the alpha, so the alpha must be set after it. 178 out of 255 is roughly
		// 70% opacity.
		mPaint.setAlpha(178);
		canvas.drawCircle(mCenterX, mCenterY, mRadius + 1, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(10);
		// Same radius as the fill, so this outline traces the disc's edge.
		canvas.drawCircle(mCenterX, mCenterY, mRadius + 1, mPaint);
	}
    
    public void updatePisition(float centerX, float centerY) {
    	mCenterX = centerX;
    	mCenterY = centerY;
    	invalidate();
    }

}
