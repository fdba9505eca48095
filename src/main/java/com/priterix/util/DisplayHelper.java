package com.priterix.util;

import android.content.Context;

/**
 * 顯示輔助
 */
public class DisplayHelper {

	/**
	 * dp 轉換成像素
	 * @param dp
	 * @param context
	 * @return
	 */
	public static int dpToPixel(int dp, Context context) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

}
