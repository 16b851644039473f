/*
 * Converts dp to whole pixels; adding 0.5 rounds, so 3 dp at density 1.5 gives 5.
 */
package com.garsalix.edu.kindergartenv2.util;

import android.content.Context;

public class DensityUtil {

	/** dp 转 px **/
	public static int dip2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
