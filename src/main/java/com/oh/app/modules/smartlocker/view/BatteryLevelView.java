/*
 * Draws a battery icon from two fields that setLevel sets before redrawing: an outlined body, a
 * cap on the right twelfth of the width, and an inner bar scaled to level.
 */
package com.oh.app.modules.smartlocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A battery drawn filled to its level: green while charging, white otherwise. */
public class BatteryLevelView extends View {
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;
    private boolean charging;

    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        outline.setColor(Color.WHITE);
    }

    public void setLevel(int level, boolean charging) {
        // Out-of-range values are clamped, so the -1 that means unknown draws an empty bar and 120
        // a full one.
        this.level = Math.max(0, Math.min(100, level));
        this.charging = charging;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = outline.getStrokeWidth();
        float capWidth = getWidth() / 12f;
        float right = getWidth() - capWidth;
        canvas.drawRect(stroke / 2, stroke / 2, right - stroke / 2, getHeight() - stroke / 2, outline);
        fill.setColor(Color.WHITE);
        canvas.drawRect(right, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, fill);
        fill.setColor(charging ? Color.rgb(76, 175, 80) : Color.WHITE);
        // The bar starts two strokes in; with a 3 px stroke, width 120 and level 50, the cap is
        // 10, right is 110, and the bar runs from 6 to 6 + 98 × 0.5 = 55.
        canvas.drawRect(stroke * 2, stroke * 2, stroke * 2 + (right - stroke * 4) * level / 100f,
                getHeight() - stroke * 2, fill);
    }
}
