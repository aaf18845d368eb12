/*
 * Sweeps a highlight over the text by moving a gradient shader. onSizeChanged builds a gradient
 * one view-width wide, from the text colour through white and back. Each onDraw shifts it by
 * offset and, while running, schedules the next frame.
 */
package com.oh.app.modules.smartlocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/** A "slide to unlock" label whose highlight sweeps across it while running. */
public class SlideFlashView extends TextView {
    private static final long FRAME_MILLIS = 40;

    public boolean running;
    private final Matrix shaderMatrix = new Matrix();
    private LinearGradient highlight;
    private float offset;

    public SlideFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        running = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int base = getCurrentTextColor();
        // The gradient spans -w to 0, left of the text, so at offset 0 no highlight shows and
        // CLAMP paints the base colour beyond it.
        highlight = new LinearGradient(-w, 0, 0, 0, new int[]{base, Color.WHITE, base},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        getPaint().setShader(highlight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (highlight != null) {
            shaderMatrix.setTranslate(offset, 0);
            highlight.setLocalMatrix(shaderMatrix);
        }
        super.onDraw(canvas);
        if (running && getWidth() > 0) {
            // Each frame moves a twenty-fifth of the width and wraps at twice the width; at width
            // 500 it steps 20 px and restarts after 50 frames, 2 s at 40 ms each.
            offset = (offset + getWidth() / 25f) % (2 * getWidth());
            postInvalidateDelayed(FRAME_MILLIS);
        }
    }
}
