/*
 * Turns drawables into bitmaps and blends two ARGB colors. drawableToBitmap reuses the bitmap a
 * BitmapDrawable already holds. Any other drawable is drawn onto a new canvas at its intrinsic
 * size. loadVectorBitmap inflates a vector resource and sends it through that same path in
 * ARGB_8888. blendColors works on each color component separately.
 */
package nc.renaelcrepus.tna.accessibility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import kotlin.math.MathKt;

public final class BitmapUtils {

    public static int defaultInt = -1;

    public static float defaultFloat = -1.0f;

    public static final Bitmap drawableToBitmap(final Drawable drawable, final Bitmap.Config config) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // A BitmapDrawable whose bitmap is null falls through to the drawing path below.
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // The limit applies only while BitmapSizeLimit is enabled, and it compares the intrinsic
        // pixel count. For example, 2000 x 1000 = 2,000,000 exceeds it and throws before any
        // allocation.
        if (BitmapSizeLimit.isEnabled() && width * height > 1587600) {
            throw new OutOfMemoryError("创建Bitmap的大小不能超过屏幕大小");
        }
        // Drawables with no intrinsic size report values of 0 or less; each such dimension is
        // clamped to 1 so createBitmap always gets a positive size.
        Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : 1, height > 0 ? height : 1, config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set to the canvas size, because draw paints within the drawable's current
        // bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 计算两个颜色的叠加颜色
     */
    public static final int blendColors(int color1, int color2) {

        float maxChannel = 255.0F;

        float alpha1 = Color.alpha(color1) / maxChannel;
        float alpha2 = Color.alpha(color2) / maxChannel;

        int red1 = Color.red(color1);
        int red2 = Color.red(color2);

        int green1 = Color.green(color1);
        int green2 = Color.green(color2);

        int blue1 = Color.blue(color1);
        int blue2 = Color.blue(color2);

        float a = CommonHelpers.combineAlpha(1.0F, alpha2, alpha1, alpha2);
        // f is color1's weight under color2, so color2 lies on top. With alpha2 0.5 and alpha1
        // 1.0, f = 0.5, and red 0 over red 255 gives a numerator of 0 * 0.5 + 255 * 0.5 = 127.5
        // before dividing by a.
        float f = (1 - alpha2) * alpha1;

        int alpha = MathKt.roundToInt(a * maxChannel);
        // Dividing by a turns the alpha-weighted sum back into a plain channel value; the int cast
        // truncates rather than rounds.
        int red = (int)((red2 * alpha2 + red1 * f) / a);
        int green = (int)((green2 * alpha2 + green1 * f) / a);
        int blue = (int)((alpha2 * blue2 + f * blue1) / a);

        return Color.argb(alpha,
                red,
                green,
                blue);
    }

    public static final Bitmap loadVectorBitmap(Context context, int res) {
        final VectorDrawableCompat vectorDrawable;
        try {
            vectorDrawable = VectorDrawableCompat.create(context.getResources(), res, null);
            // A null result and any exception thrown during inflation both make the method return
            // null instead of a bitmap.
            if (vectorDrawable == null) return null;

        } catch (Exception e) {
            return null;
        }
        return drawableToBitmap(vectorDrawable, Bitmap.Config.ARGB_8888);
    }
}
