/*
 * Converts density-independent pixels to screen pixels.
 */
package com.belvitec.innotechgamesdk.util;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to pixels, rounded.
     */
    public static int dp2px(Context context, float dpVal) {
        // 3 dp at density 1.5: 4.5 + 0.5 = 5.0, truncated to 5 px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
