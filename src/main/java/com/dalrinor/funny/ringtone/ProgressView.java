/*
 * Draws a horizontal row of equal dots centred in the view, with one dot in the primary colour and
 * the rest in light gray. A Handler tick moves currentDot by step and repaints. onDraw lays out
 * dotsCount circles from the measuredWidth and measuredHeight that onMeasure stores.
 */
package com.dalrinor.funny.ringtone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots with one highlighted dot that bounces from end to end every 300 ms. Animation starts
 * from the constructor and again on each attach to a window; it stops on detach.
 */
public class ProgressView extends View {
    public int currentDot = 0;
    public int dotsCount = 5;
    /**
     * Set to 10 in initView and used as raw canvas pixels, with no density scaling.
     */
    public float dotRadius;
    public int dotSpacing = 4;
    /**
     * Always +1 or -1; TickRunnable flips it at either end of the row.
     */
    public int step = 1;
    public int measuredWidth;
    public int measuredHeight;
    public Handler handler = new Handler();
    public Runnable tickRunnable = new TickRunnable();
    public Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context) {
        super(context);
        initView(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        dotRadius = 10;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(MainActivity.getCompatColor(context, R.color.colorPrimary));
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(MainActivity.getCompatColor(context, R.color.lighter_gray));
        startAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Left start offset. Example: width 200, 5 dots of radius 10, spacing 4 gives (200 - 100 -
        // 16) / 2 = 42. Circles are then centred at x = 52, 76, 100, 124 and 148.
        float horizontalOffset = (measuredWidth -
                (dotsCount * dotRadius * 2.0f) - ((dotsCount - 1) * dotSpacing)) / 2.0f;
        // Integer division of the height; a height of 20 gives a centre y of 10.
        float verticalOffset = measuredHeight / 2;
        Paint paint;
        float radius;
        for (int i = 0; i < dotsCount; i++) {
            if (i == currentDot) {
                paint = activePaint;
                radius = dotRadius;
            } else {
                paint = inactivePaint;
                radius = dotRadius;
            }
            float cx = horizontalOffset + dotRadius;
            float cy = verticalOffset;
            canvas.drawCircle(cx, cy, radius, paint);
            horizontalOffset += dotRadius * 2 + dotSpacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height ignores the parent's spec: top and bottom padding plus one diameter, so with
        // no padding it is 0 + 0 + 20 = 20. The width takes whatever size the spec offers.
        int desiredHeight = getPaddingTop() + getPaddingBottom() + 2 * (int) dotRadius;
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = desiredHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The tick reposts itself, so it is removed here and started again on the next attach.
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * Takes effect on the next tick and draw; it neither re-measures nor resets currentDot.
     */
    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
    }

    public void startAnimation() {

        // Starting at -1 lets the first tick show dot 0 when step is +1; with step -1 the tick
        // lands below 0 and restarts at dot 1.
        currentDot = -1;

        // Both the constructor and onAttachedToWindow start the animation, so removing the pending
        // tick first keeps at most one tick queued.
        handler.removeCallbacks(tickRunnable);

        handler.post(tickRunnable);

    }

    public class TickRunnable implements Runnable
    {
        @Override
        public void run() {
            // With 5 dots the sequence runs 0,1,2,3,4,3,2,1,0,1 and so on. Past 4 it goes to 3
            // with step -1; below 0 it goes to 1 with step +1.
            currentDot += step;
            if (currentDot < 0)
            {
                currentDot = 1;
                step = 1;
            }
            else if (currentDot > dotsCount - 1)
            {
                // With one dot, dotsCount - 2 is -1, so the dot stays at 0. With zero dots it also
                // resets to 0, but onDraw draws no circle.
                if (dotsCount - 2 >= 0)
                {
                    currentDot = dotsCount - 2;
                    step = -1;
                }
                else
                {
                    currentDot = 0;
                    step = 1;
                }
            }
            invalidate();
            handler.postDelayed(tickRunnable, 300);
        }
    }
}
