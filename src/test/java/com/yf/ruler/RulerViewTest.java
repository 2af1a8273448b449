package com.yf.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class RulerViewTest {

    /** Height picking at registration: a value past the range is held at its end and reported on draw. */
    @Test
    public void rulerHoldsValueInRangeAndReportsItOnDraw() {
        Context context = RuntimeEnvironment.getApplication();
        RulerView ruler = new RulerView(context);
        final int[] reported = {-1};
        ruler.setRange(100, 250, 300, 10, 10, value -> reported[0] = value);
        ruler.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ruler.layout(0, 0, 200, 800);
        ruler.draw(new Canvas(Bitmap.createBitmap(200, 800, Bitmap.Config.ARGB_8888)));
        assertEquals(250, reported[0]);
    }

    /** The weight arc at registration, at its default sizes: the pointer shows above the inner circle. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weightArcDrawsItsPointerUpTowardTheTicks() {
        LinearCircle arc = new LinearCircle(RuntimeEnvironment.getApplication());
        arc.setRange(16, 300, 60, value -> { });
        arc.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        arc.layout(0, 0, arc.getMeasuredWidth(), arc.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(arc.getMeasuredWidth(), arc.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        arc.draw(new Canvas(bitmap));
        // the pointer's middle, between the inner circle's top (40) and the long ticks' ends (25):
        // opaque, where the arc's background alone is almost clear
        assertEquals(0xff, Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, 34)));
    }

    /** The pinned numbers of com.yf.ui.R reach the resources that aapt packaged. */
    @Test
    public void pinnedWheelItemLayoutInflatesWithItsId() {
        Context context = RuntimeEnvironment.getApplication();
        View item = LayoutInflater.from(context).inflate(com.yf.ui.R.layout.item_edit_wheel, null);
        assertTrue(item.findViewById(com.yf.ui.R.id.value) instanceof TextView);
        assertEquals("WeLoop", context.getString(com.yf.ui.R.string.app_name));
    }
}
