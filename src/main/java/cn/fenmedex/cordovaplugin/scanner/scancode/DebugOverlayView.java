/*
 * Draws a debug view of the recognition ROI over the camera preview. setROI stores the rectangle
 * in NV21 frame coordinates, along with the frame size and an orientation flag, then calls
 * postInvalidate so it can be used from any thread. onDraw scales the rectangle to the view size,
 * fills and outlines it, prints four text lines and draws a green cross at its centre. Nothing is
 * drawn until a nonzero frame size has been set. The orientation flag only changes the label text;
 * coordinates are never rotated.
 */
package cn.fenmedex.cordovaplugin.scanner.scancode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * ROI调试覆盖层
 * 在预览界面上绘制ROI识别区域，用于调试验证
 */
public class DebugOverlayView extends View {
    private static final String TAG = "DebugOverlayView";

    private Paint borderPaint;  // 边框画笔（红色矩形框）
    private Paint fillPaint;    // 填充画笔（半透明红色）
    private Paint textPaint;    // 文字画笔

    /**
     * A single Rect is reused and overwritten on every draw.
     */
    private Rect roiRect;       // ROI区域（View坐标系）

    // 横屏/竖屏模式标志
    private boolean isHorizontalMode = false;

    // NV21原始尺寸
    private int nv21Width = 0;
    /**
     * A width or height of zero here means setROI has not been called yet.
     */
    private int nv21Height = 0;

    // ROI坐标数据
    private int roiLeft = 0;
    private int roiTop = 0;
    private int roiRight = 0;
    private int roiBottom = 0;

    public DebugOverlayView(Context context) {
        super(context);
        init();
    }

    public DebugOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DebugOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors share this setup, so the paints exist before any draw.
     */
    private void init() {
        // 边框画笔
        borderPaint = new Paint();
        borderPaint.setColor(Color.RED);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setAntiAlias(true);

        // 填充画笔（半透明）
        fillPaint = new Paint();
        // Alpha 50 of 255 keeps the preview visible through the fill.
        fillPaint.setColor(Color.argb(50, 255, 0, 0)); // 半透明红色
        fillPaint.setStyle(Paint.Style.FILL);

        // 文字画笔
        textPaint = new Paint();
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextSize(36f);
        textPaint.setAntiAlias(true);
        // The black shadow keeps the yellow text readable on bright preview frames.
        textPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);

        roiRect = new Rect();
    }

    /**
     * 设置ROI区域
     * @param left NV21坐标系下的左边界
     * @param top NV21坐标系下的上边界
     * @param right NV21坐标系下的右边界
     * @param bottom NV21坐标系下的下边界
     * @param nv21Width NV21原始宽度
     * @param nv21Height NV21原始高度
     * @param isHorizontal 是否为横屏模式
     */
    public void setROI(int left, int top, int right, int bottom,
                       int nv21Width, int nv21Height, boolean isHorizontal) {
        this.roiLeft = left;
        this.roiTop = top;
        this.roiRight = right;
        this.roiBottom = bottom;
        this.nv21Width = nv21Width;
        this.nv21Height = nv21Height;
        this.isHorizontalMode = isHorizontal;

        Log.d(TAG, "setROI: l=" + left + ", t=" + top + ", r=" + right + ", b=" + bottom +
              ", nv21=" + nv21Width + "x" + nv21Height + ", horizontal=" + isHorizontal);

        // 刷新视图
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This guard also prevents dividing by a zero frame size below.
        if (nv21Width == 0 || nv21Height == 0) {
            // ROI还未设置
            return;
        }

        // 获取View尺寸
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Before layout the view size is zero, and the rectangle would collapse.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // 计算缩放比例：从NV21坐标系缩放到View坐标系
        float scaleX = (float) viewWidth / nv21Width;
        float scaleY = (float) viewHeight / nv21Height;

        // 缩放 ROI 坐标（从NV21坐标系到View坐标系）
        int scaledLeft = (int) (roiLeft * scaleX);
        int scaledTop = (int) (roiTop * scaleY);
        int scaledRight = (int) (roiRight * scaleX);
        int scaledBottom = (int) (roiBottom * scaleY);

        // 更新 ROI 矩形
        roiRect.set(scaledLeft, scaledTop, scaledRight, scaledBottom);

        // 绘制填充矩形（半透明背景）
        canvas.drawRect(roiRect, fillPaint);

        // 绘制边框（红色矩形，4像素宽）
        canvas.drawRect(roiRect, borderPaint);

        String modeText = isHorizontalMode ? "横屏模式" : "竖屏模式";
        // The text shows the raw frame coordinates, not the scaled ones.
        String roiText = String.format("ROI: [%d,%d,%d,%d]", roiLeft, roiTop, roiRight, roiBottom);
        String nv21Text = String.format("NV21: %dx%d", nv21Width, nv21Height);
        String viewText = String.format("View: %dx%d", viewWidth, viewHeight);

        // 在左上角第一行绘制调试信息
        canvas.drawText(modeText, 20, 50, textPaint);

        // 在左上角第二行绘制ROI坐标
        canvas.drawText(roiText, 20, 95, textPaint);

        // 在左上角第三行绘制NV21信息
        canvas.drawText(nv21Text, 20, 140, textPaint);

        // 在左上角第四行绘制View信息
        canvas.drawText(viewText, 20, 185, textPaint);

        // 绘制中心十字线（可选，用于验证缩放）
        int centerX = (scaledLeft + scaledRight) / 2;
        int centerY = (scaledTop + scaledBottom) / 2;

        // The cross marks the integer midpoint of the scaled rectangle, with 30-pixel arms. For
        // example, scaled edges 225 and 675 give centre 450.
        Paint crossPaint = new Paint();
        crossPaint.setColor(Color.GREEN);
        crossPaint.setStrokeWidth(2f);
        canvas.drawLine(centerX - 30, centerY, centerX + 30, centerY, crossPaint);
        canvas.drawLine(centerX, centerY - 30, centerX, centerY + 30, crossPaint);
    }
}
