package com.dorvilin.lavo.util;

import android.app.Activity;

public class LengthUtil {
	/**
	 * 
	 * @param activity
	 * @param Ratio
	 *            0-100
	 * @return 对应比例的高度（px）
	 */
	public static int getRatioHeight(Activity activity, float Ratio) {
		// 取一部分高度
		float result = 567 * Ratio / 100;
		result = UnitUtils.dip2px(activity, result);
		return (int) result;
	}
}
