/*
 * Draws a battery as a green stroked outline with a filled cap, holding 16 equal cells. Cells
 * below the current index get a green gradient, or an orange one when the level is 20 or less, and
 * the rest are flat green. setEnergy turns a percentage into a cell count and redraws. While
 * charging, a Timer advances a separate display index every 600 ms from the real level up to full
 * and then wraps back, posting redraws from its own thread. setCharging starts or stops that
 * timer, and detaching from the window stops it.
 */
package com.velmedex.cyp.battery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.velmedex.cyp.battery.utils.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 充电控件
 */
public class ChargerView extends View {
    private static final String TAG = "ChargerView";

    private Paint mPaint;

    /**
     * This value is the outline stroke width. Half of it is used to inset the body and the cells.
     */
    private float padding;
    private int width;
    // 充电口圆角
    private float topHeight;
    private RectF topRect;
    private RectF energyRect;
    private float energyGap;
    private float energyWidth;

    private float[] rids;

    private Path path;

    private RectF bodyRect;
    /**
     * Controls the cell width, the cell count computed by setEnergy, and the point where the
     * animation wraps.
     */
    private int energyCount = 16;


    /**
     * The raw percentage; drawEnergy uses it only to choose the gradient colours.
     */
    private int energy;
    // 当前电量
    private int energyIndex;
    /**
     * The index actually drawn. It is written by the timer thread and read in onDraw.
     */
    private int currentEnergyIndex;
    private Timer timer;

    private boolean isCharging = false;

    public ChargerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topHeight = DensityUtil.dip2px(8f);
        padding = topHeight;
        rids = new float[]{0, 0, topHeight, topHeight, topHeight, topHeight, 0, 0};
        path = new Path();
        energyRect = new RectF();
        energyGap = DensityUtil.dip2px(3f);
    }

    public ChargerView(Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        // The body is inset by half the stroke so the full stroke stays inside the view, since a
        // stroke is centred on the rectangle's edge.
        bodyRect = new RectF(getPaddingLeft() + padding / 2, padding / 2,
                width - getPaddingRight() - topHeight - padding / 2, h - padding / 2);

        float topWidth = bodyRect.bottom / 3;
        // The cap starts 1 pixel inside the stroke's outer edge so the two overlap. With h 100 and
        // padding 8, body.bottom is 96, topWidth is 32, and the cap spans 36 to 68.
        topRect = new RectF(bodyRect.right + padding / 2 - 1, (bodyRect.bottom + padding - topWidth) / 2,
                bodyRect.right + padding / 2 + topHeight, (bodyRect.bottom + padding - topWidth) / 2 + topWidth);

        // The interior is the body width minus one stroke, less 15 gaps, shared by 16 cells. A
        // body width of 200 with padding 8 and gap 3 gives (200 - 8 - 45) / 16 = 9.1875.
        energyWidth = (bodyRect.right - bodyRect.left - padding - energyGap * (energyCount - 1)) / energyCount;

        // Cells begin at the inner edge of the stroke.
        energyRect.top = bodyRect.top + padding / 2;
        energyRect.bottom = bodyRect.bottom - padding / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBody(canvas);
        drawHead(canvas);
        drawEnergy(canvas);
    }

    /**
     * 设置当前电量
     */
    public void setEnergy(int energy) {
        this.energy = energy;
        // Integer division truncates: 50 gives 8 cells, 99 gives 15 and 100 gives 16.
        energyIndex = this.energy * energyCount / 100;
        // Restarts the animation from the real level.
        currentEnergyIndex = energyIndex;
        invalidate();
    }

    /**
     * 对外提供充电的状态
     */
    public void setCharging(boolean charging) {
        isCharging = charging;
        if (charging) {
            startAnim();
        } else {
            stopAnim();
        }
    }

    /**
     * 开始动画
     */
    public void startAnim() {
        // Cancels any running timer so only one ticks at a time. A cancelled Timer cannot be
        // scheduled again, so a new one is created below.
        if (timer != null) {
            timer.cancel();
        }
        // A full battery has nothing to animate.
        if (energyIndex == energyCount) {
            return;
        }
        if (!isCharging) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With energyIndex 8 the index shows 9 through 16, then 17 exceeds the count and
                // it drops back to 8.
                currentEnergyIndex++;
                if (currentEnergyIndex > energyCount) {
                    currentEnergyIndex = energyIndex;
                }
                // postInvalidate is used because this runs on the timer thread, not the UI thread.
                ChargerView.this.postInvalidate();
            }
        }, 600, 600);
    }

    /**
     * 停止动画
     */
    public void stopAnim() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer thread would otherwise outlive the screen.
        stopAnim();
    }

    /**
     * 绘制矩形描边
     */
    private void drawBody(Canvas canvas) {
        // Reset drops the gradient shader left on the paint by the previous drawEnergy call.
        mPaint.reset();
        mPaint.setColor(Color.parseColor("#4dd7a8"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(padding);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawRect(bodyRect, mPaint);
    }

    private void drawHead(Canvas canvas) {
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setColor(Color.parseColor("#4dd7a8"));
        path.reset();
        path.addRoundRect(topRect, rids, Path.Direction.CW);
        canvas.drawPath(path, mPaint);
    }

    private void drawEnergy(Canvas canvas) {
        mPaint.reset();
        for (int index = 0; index < energyCount; index++) {
            // Cell 0 starts half a stroke inside the body's left edge; each later cell moves one
            // cell width plus one gap.
            float left = bodyRect.left + padding / 2 + (energyGap + energyWidth) * index;
            float right = left + energyWidth;
            // Cells 0 to currentEnergyIndex - 1 are filled, so an index of 0 fills none.
            if (index <= currentEnergyIndex - 1) {
                // The colour follows the real percentage, even for cells that are lit only by the
                // animation.
                LinearGradient linearGradient = (energy > 20) ?
                        new LinearGradient(left, energyRect.top, left, energyRect.bottom,
                                Color.parseColor("#1AE946"), Color.parseColor("#89E919"), Shader.TileMode.CLAMP)
                        : new LinearGradient(left, energyRect.top, left, energyRect.bottom,
                        Color.parseColor("#F2B967"), Color.parseColor("#F49C5B"), Shader.TileMode.CLAMP);
                mPaint.setShader(linearGradient);
            } else {
                mPaint.setShader(null);
                // Empty cells are drawn in a flat green with no shader.
                mPaint.setColor(Color.parseColor("#29cd99"));
            }
            energyRect.left = left;
            energyRect.right = right;
            canvas.drawRect(energyRect, mPaint);
        }
    }
}
