/*
 * Draws a scan-window overlay for a camera preview: a translucent mask over everything except a
 * full-width band 200 pixels tall centred vertically, with green corner marks at the band's four
 * corners. The band is recomputed from the canvas size on every draw. Each onDraw schedules the
 * next redraw 10 ms later, so the view keeps repainting while it is shown.
 */
package cn.fenmedex.cordovaplugin.vincode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder frame corners and
 * partial transparency outside it.
 * 
 */
public class VinViewfinderView extends View {

	/**
	 * 扫描框区域
	 */
	private Rect frame;

	/**
	 * 构造时传入的宽高
	 */
	private int w,h;

	private int viewRotation;

	/**
	 * 遮罩画笔
	 */
	private final Paint paint;
	/**
	 * 边框画笔-边框线条
	 */
	private final Paint paintLine;

	public VinViewfinderView(final Context context, final int width, int height) {
		super(context);

		this.w = width;
		this.h = height;

		// Initialize these once rather than in onDraw().
		paint = new Paint();
		paintLine = new Paint();

		maskColor = Color.parseColor("#60000000");
		frameColor = Color.parseColor("#00CC00");
	}

	private int maskColor;
	private int frameColor;
	/**
	 * 动画延时
	 */
	private static final long ANIMATION_DELAY = 10L;

	@Override
	public void onDraw(final Canvas canvas) {
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();
		final int center = height / 2;
		final int top = center - 100;
		final int bottom = center + 100;
		// Example: on a 1080 by 1920 canvas, center is 960, so the band spans y=860 to y=1060
		// across x=0 to 1080.
		frame = new Rect(0,top,width,bottom);

		paint.setColor(maskColor);
		canvas.drawRect(0.0F, 0.0F, width, frame.top, paint);
		// Because frame.left is 0 and frame.right equals width, the two side strips cover no area;
		// the top strip and the strip starting at bottom+1 form the visible mask.
		canvas.drawRect(0.0F, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width,	frame.bottom + 1, paint);
		canvas.drawRect(0.0F, frame.bottom + 1, width, height, paint);

		// 边框
		paintLine.setColor(frameColor);
		paintLine.setStrokeWidth(10);
		paintLine.setAntiAlias(true);
		// Each corner arm is one sixth of the band height, (100+100)/6 = 33 pixels with integer
		// division.
		final int lineWidth = (bottom - top) / 6;
		// Some arms start 5 pixels past the corner (x=-5 here, y=top-5 or bottom+5 on the right
		// edge), half the 10-pixel stroke, so the horizontal and vertical strokes overlap at the
		// corner.
		canvas.drawLine(-5, top, 0 + lineWidth, top, paintLine);
		canvas.drawLine(0, top, 0, top + lineWidth, paintLine);
		canvas.drawLine(width, top, width - lineWidth, top, paintLine);
		canvas.drawLine(width, top - 5, width, top + lineWidth, paintLine);
		canvas.drawLine(-5, bottom, lineWidth, bottom, paintLine);
		canvas.drawLine(0, bottom, 0, bottom - lineWidth, paintLine);
		canvas.drawLine(width, bottom, width - lineWidth, bottom, paintLine);
		canvas.drawLine(width, bottom + 5, width, bottom - lineWidth, paintLine);

		// 定时重绘
		postInvalidateDelayed(ANIMATION_DELAY);
	}

	public void setViewRotation(int rotation) {
		this.viewRotation = rotation;
	}
}
