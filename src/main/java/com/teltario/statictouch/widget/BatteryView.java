/*
 * Custom view that draws a battery icon: an outlined body, a filled terminal on the right, and an
 * inner bar whose length follows a charge value from 0 to 100. Any side measured as AT_MOST falls
 * back to 50 by 20 dp. onDraw rereads the charge on each pass and resets the paint color and style
 * before each shape, because one Paint object is shared by all three shapes.
 */
package com.teltario.statictouch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.teltario.statictouch.R;
import com.teltario.statictouch.util.DensityUtils;
import com.teltario.statictouch.util.Logger;

/**
 * 电池容量进度条.
 */
public class BatteryView extends View {

    private Paint paint;
    /**
     * Charge as a percentage; onDraw divides it by 100 to get the fraction of the bar to fill.
     */
    private float electricity;

    /**
     * Converted to pixels when the view is constructed, through MyApplication's context.
     */
    private final int defaultWidth = (int) DensityUtils.dpToPx(50);
    private final int defaultHeight = (int) DensityUtils.dpToPx(20);

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        paint.setStrokeWidth(DensityUtils.dpToPx(2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        Logger.logDebug("BatteryView", "onDraw:" +
            "width = " + width +
            "....height = " + height);

        float startX = 0;
        float startY = 0;
        float endX = width;
        float endY = height;

        // 边框
        paint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        // The color reset above is needed because the previous draw left the paint set to
        // colorPrimary for the bar.
        paint.setStyle(Paint.Style.STROKE);
        // The body stops 5dp short of the right edge to leave room for the terminal.
        endX = width - DensityUtils.dpToPx(5);
        endY = height;
        canvas.drawRect(startX, startY, endX, endY, paint);

        // 电池头
        paint.setStyle(Paint.Style.FILL);
        startX = width - DensityUtils.dpToPx(5);
        // The terminal spans the last 5dp of width and is inset 5dp top and bottom, so a 20dp-tall
        // view gets a 10dp-tall terminal.
        startY = DensityUtils.dpToPx(5);
        endX = width;
        endY = height - DensityUtils.dpToPx(5);
        canvas.drawRect(startX, startY, endX, endY, paint);

        // 容量
        float progress = electricity / 100;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        startX = DensityUtils.dpToPx(2);
        startY = DensityUtils.dpToPx(2);
        // The bar spans the width minus 7dp, scaled by the charge. At density 1, a width of 100px
        // and a charge of 50 give 93 × 0.5 = 46.5.
        endX = (width - DensityUtils.dpToPx(7)) * progress;
        endY = height - DensityUtils.dpToPx(2);
        canvas.drawRect(startX, startY, endX, endY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);//获取的是尺寸
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);//获取的是模式

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Each side is handled on its own: an AT_MOST side takes its default, and an EXACTLY or
        // UNSPECIFIED side keeps the size from its spec.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            width = defaultWidth;
            height = defaultHeight;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = defaultWidth;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = defaultHeight;
        }

        Logger.logDebug("BatteryView", "width = " + width + "....height = " + height);

        setMeasuredDimension(width, height);

    }

    /**
     * Only stores the value without invalidating, so the bar changes at the next redraw.
     */
    public void setmElectricity(float electricity) {
        this.electricity = electricity;
    }
}
