/*
 * Robolectric tests that draw two overlay views onto bitmap-backed canvases and read the
 * ShadowCanvas history to check which rectangles, lines and texts each one paints. The viewfinder
 * test also advances the main looper to see the view ask for its next frame. The debug overlay
 * test checks that nothing is painted before an ROI is set, and that the ROI is scaled from frame
 * size to view size.
 */
package cn.fenmedex.cordovaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import cn.fenmedex.cordovaplugin.scanner.scancode.DebugOverlayView;
import cn.fenmedex.cordovaplugin.vincode.view.VinViewfinderView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.LinePaintHistoryEvent;
import org.robolectric.shadows.ShadowCanvas.RectPaintHistoryEvent;

@RunWith(RobolectricTestRunner.class)
public class OverlayViewTest {
    /**
     * One set-up activity per test instance hosts the views and supplies their context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void assertRect(RectPaintHistoryEvent rect, float l, float t, float r, float b) {
        assertEquals(l, rect.left, 0);
        assertEquals(t, rect.top, 0);
        assertEquals(r, rect.right, 0);
        assertEquals(b, rect.bottom, 0);
    }

    @Test
    public void vinViewfinderMasksAroundTheBandAndRedraws() {
        VinViewfinderView view = new VinViewfinderView(activity, 400, 600);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        // Cleared before drawing, so the later wasInvalidated check only sees an invalidation
        // scheduled after onDraw.
        shadowOf(view).clearWasInvalidated();
        view.onDraw(canvas);

        ShadowCanvas drawn = shadowOf(canvas);
        // Four mask rectangles leave a band uncovered: in the 400x600 view the top one ends at y
        // 200 and the bottom one starts at 401.
        assertEquals(4, drawn.getRectPaintHistoryCount());
        assertRect(drawn.getDrawnRect(0), 0, 0, 400, 200);
        assertRect(drawn.getDrawnRect(3), 0, 401, 400, 600);
        assertEquals(Color.parseColor("#60000000"), drawn.getDrawnRect(0).paint.getColor());
        assertEquals(8, drawn.getLinePaintHistoryCount());
        LinePaintHistoryEvent corner = drawn.getDrawnLine(0);
        assertEquals(Color.parseColor("#00CC00"), corner.paint.getColor());
        // The second line ends at 200 + 200 / 6 = 233 in integer arithmetic, a sixth of 200 below
        // the top of the band.
        assertEquals(200 + 200 / 6, drawn.getDrawnLine(1).stopY, 0);

        // Ten virtual milliseconds on the main looper are enough for the view's scheduled redraw
        // to invalidate it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(shadowOf(view).wasInvalidated());
    }

    @Test
    public void debugOverlayDrawsTheScaledRoi() {
        DebugOverlayView view = new DebugOverlayView(activity);
        view.layout(0, 0, 960, 1280);
        Canvas canvas = new Canvas(Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertEquals(0, shadowOf(canvas).getRectPaintHistoryCount());
        assertEquals(0, shadowOf(canvas).getTextHistoryCount());

        // A 480x640 frame shown in a 960x1280 view doubles every coordinate, so ROI
        // [100,200,300,400] becomes the rectangle 200, 400, 600, 800.
        view.setROI(100, 200, 300, 400, 480, 640, true);
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(2, drawn.getRectPaintHistoryCount());
        assertRect(drawn.getDrawnRect(1), 200, 400, 600, 800);
        assertEquals("横屏模式", drawn.getDrawnTextEvent(0).text);
        assertEquals("ROI: [100,200,300,400]", drawn.getDrawnTextEvent(1).text);
        assertEquals("View: 960x1280", drawn.getDrawnTextEvent(3).text);
        LinePaintHistoryEvent cross = drawn.getDrawnLine(0);
        // The crosshair's first line starts 30 pixels left of the scaled ROI centre at (400, 600).
        assertEquals(370, cross.startX, 0);
        assertEquals(600, cross.startY, 0);
    }
}
