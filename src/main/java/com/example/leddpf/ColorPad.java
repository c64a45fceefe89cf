/*
 * Draws a horizontal hue bar and reports the colour under a touch. onDraw splits the width into
 * six segments, and in each one a single channel ramps up or down, going red, yellow, green, cyan,
 * blue, magenta. onTouchEvent maps the touched x to the same colour with the same arithmetic and
 * writes its RGB bytes into the array c. It then stores x as the selected column, which onDraw
 * marks.
 */
package com.example.leddpf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPad extends View{
	private int srcWid = 320;
	private int srcHei = 80;
	Paint mPaint = null;
	/**
	 * Receives the picked colour as red, green and blue in c[0], c[1] and c[2]. It must be set to
	 * an array of at least three bytes before any touch.
	 */
	public byte[] c=null;
	int curx=0;
	public ColorPad(Context context) {
		 super(context);
	}
	public ColorPad(Context context, AttributeSet attrs) {
	   super(context, attrs);
	   setFocusable(true);
	   mPaint = new Paint();  
	   mPaint.setColor(Color.BLUE);
	   mPaint.setStrokeWidth(1);
    }
    @Override
    protected void onDraw(Canvas canvas) {
    	srcWid = getWidth();
		srcHei = getHeight();
		// Hue bar split into six gradient segments
		short seg = (short) (srcWid / 6);
		for (int xx = 0; xx < srcWid; xx++) {
			// t0 is the segment and v1 ramps from 0 to 255 within it. For width 600, seg is 100;
			// at x = 250, t0 = 2 and v1 = 50*255/100 = 127, which gives 0xff00ff7f.
			int t0 = xx / seg;
			int xx1 = xx % seg;
			int v1 = xx1 * 255 / seg;
			int color0 = 0;
			if (t0 ==0) {
				color0 = v1*256+0xffff0000;
			} else if (t0 == 1) {
				color0 = 0xff00ff00 + (255 - v1) * 65536;
			} else if (t0 == 2) {
				color0 = 0xff00ff00 + v1;
			} else if (t0 == 3) {
				color0 = 0xff0000ff + (255 - v1)*256;
			} else if (t0 == 4) {
				color0 = 0xff0000ff + v1*65536;
			} else if (t0 == 5) {
				color0 = 0xffff0000 + (255 - v1);
			}else{
				color0 = 0xffff0000;
			}
			mPaint.setColor(color0);
			// Ordinary columns start at y = 8. The selected column runs full height, and a
			// 5-pixel-wide marker fills the top 8 pixels.
			if(curx!=xx)
				canvas.drawLine(xx, 8, xx, srcHei, mPaint);
			else{
				canvas.drawLine(xx, 0, xx, srcHei, mPaint);
				canvas.drawLine(xx-1, 0, xx-1, 8, mPaint);
				canvas.drawLine(xx+1, 0, xx+1, 8, mPaint);
				canvas.drawLine(xx-2, 0, xx-2, 8, mPaint);
				canvas.drawLine(xx+2, 0, xx+2, 8, mPaint);
			}
		}
		super.onDraw(canvas);
	}
    public boolean onTouchEvent(MotionEvent event) { 
    	int xx=(int)event.getX();
		// srcWid comes from the last onDraw, so touches beyond the drawn width are ignored.
		if(xx<=srcWid){
			curx=xx;
			short seg = (short) (srcWid / 6);
			int t0 = xx / seg;
			int xx1 = xx % seg;
			int v1 = xx1 * 255 / seg;
			// All channels start at 255 and each branch then sets two of them. At x = 250 with
			// width 600, this gives c = {0, 255, 127}, matching the drawn colour.
			c[0]=c[1]=c[2]=(byte)255;
			if (t0 ==0) {
				c[1]=(byte)v1;c[2]=0;
			} else if (t0 == 1) {
				c[0]=(byte)(255-v1);c[2]=0;
			} else if (t0 == 2) {
				c[0]=0;c[2]=(byte)v1;
			} else if (t0 == 3) {
				c[0]=0;c[1]=(byte)(255-v1);
			} else if (t0 == 4) {
				c[0]=(byte)(v1);c[1]=0;
			} else if (t0 == 5) {
				c[1]=0;c[2]=(byte)(255-v1);
			}else{
				c[2]=c[1]=0;
			}
		postInvalidate();
		}
		// Returning true keeps move events coming, so dragging updates the selection.
		return true;
	}
}
