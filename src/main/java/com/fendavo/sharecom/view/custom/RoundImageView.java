/*
 * Clips the ImageView drawing to a circle: each onDraw rebuilds the reused path for the current
 * size, clips the canvas to it, lets ImageView draw, then restores the canvas.
 */
package com.fendavo.sharecom.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片只画在以控件中心为圆心、短边为直径的圆内
 */
public class RoundImageView extends ImageView {
    private Path path = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // For a 200x100 view the circle is centred at (100, 50) with radius 50, so the wider sides
        // are cut off.
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn on this canvas after this
        // method.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
