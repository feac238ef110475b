/*
 * Returns baseColor's RGB with alpha from a clamped 0–1 fraction; 0.5 gives 127 because the cast
 * truncates.
 */
package org.velreren.basecore.utils;

import android.graphics.Color;

public class ColorUtils
{
    public static int colorWithAlpha(float alpha, int baseColor)
    {
        alpha = alpha > 1.0f ? 1.0f : alpha;
        alpha = alpha < 0f ? 0f : alpha;
        int a = (int) (alpha * 255);
        return Color.argb(a, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
    }
}
