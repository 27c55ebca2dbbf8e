/*
 * Small replacement for the mini equalizer library's view, which no package registry serves:
 * a few bars that rise and fall over and over while animating, and stand still when stopped.
 */
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {
    private static final int BARS = 3;
    private static final long FRAME_MILLIS = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            tick++;
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };
    private boolean animating;
    private int tick;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    public void animateBars() {
        if (!animating) {
            animating = true;
            post(frame);
        }
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(frame);
        tick = 0;
        invalidate();
    }

    /**
     * Height of one bar as a share of the view, from 0.2 to 1; each bar runs a phase apart.
     */
    float barLevel(int bar) {
        return 0.6f + 0.4f * (float) Math.sin(tick * 0.5 + bar * 2.1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - barLevel(i)), left + barWidth, getHeight(), paint);
        }
    }
}
