/*
 * Draws a battery as a translucent white rounded body with a terminal cap on its right, then fills
 * it from the left with a vertical white-to-green gradient up to a percentage. onSizeChanged lays
 * out the body, cap and fill rectangles. setPercent stores the level and requests a redraw. onDraw
 * widens the fill rectangle and clips the canvas to it, so drawing the same body and cap again
 * with the gradient colours only the filled part.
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

/**
 * 电池控件
 */
public class BatteryView extends View {
    private static final String TAG = "BatteryView";

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int width;
    private int height;

    private RectF rectF;

    private RectF bodyRect;
    private RectF topRect;

    private float topHeight;
    private float round;
    /**
     * These are corner radii for Path.addRoundRect, as x/y pairs for the top-left, top-right,
     * bottom-right and bottom-left corners, so only the cap's right corners are rounded.
     */
    private float[] rids;
    private Path path;


    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.argb(0x42, 0xff, 0xff, 0xff));
        round = DensityUtil.dip2px(8f);
        topHeight = round;
        rids = new float[]{0, 0, round, round, round, round, 0, 0};
        path = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // The body spans the full view height and leaves topHeight free on the right for the cap.
        bodyRect = new RectF(getPaddingLeft(), 0, width - getPaddingRight() - topHeight, height);

        // The cap is one third of the body height and centred vertically. A height of 90 gives a
        // cap from 30 to 60.
        float topWidth = bodyRect.bottom / 3;
        topRect = new RectF(bodyRect.right, (bodyRect.bottom - topWidth) / 2,
                bodyRect.right + topHeight, (bodyRect.bottom - topWidth) / 2 + topWidth);

        // The fill starts with zero width; onDraw sets its right edge on every draw.
        rectF = new RectF(getPaddingLeft(), 0, 0, this.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill is measured across the whole padded width, cap included, so 100 percent also
        // covers the cap. With width 200, no padding and percent 50, right becomes 100.
        rectF.right = getPaddingLeft() + (percent / 100f) * (width - getPaddingLeft() - getPaddingRight());
        // 背景使用半透明白色，清除上次绘制留下的渐变
        mPaint.setShader(null);
        mPaint.setColor(Color.argb(0x42, 0xff, 0xff, 0xff));
        canvas.drawRoundRect(bodyRect, round, round, mPaint);


        path.reset();
        path.addRoundRect(topRect, rids, Path.Direction.CW);
        canvas.drawPath(path, mPaint);

        // 裁剪画布
        canvas.clipRect(rectF);
        // Reset clears the colour and the flags, so anti-aliasing has to be set again before the
        // gradient is applied.
        mPaint.reset();
        mPaint.setDither(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The gradient runs from the top to the bottom of the fill, with alpha 0xB2 at both ends.
        LinearGradient lgrPaint = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom,
                Color.argb(0xB2, 0xff, 0xff, 0xff), Color.argb(0xB2, 0xBA, 0xff, 0xDF), Shader.TileMode.CLAMP);
        mPaint.setShader(lgrPaint);
        canvas.drawRoundRect(bodyRect, round, round, mPaint);
        canvas.drawPath(path, mPaint);
    }

    /**
     * Read as a percentage in onDraw; while it is zero, no fill is drawn.
     */
    private int percent;

    public void setPercent(int percent) {
        this.percent = percent;
        // invalidate only schedules onDraw and must be called on the UI thread.
        invalidate();
    }
}
