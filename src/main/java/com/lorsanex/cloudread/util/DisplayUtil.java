package com.lorsanex.cloudread.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and density conversions.
 */
public class DisplayUtil {

	/** Screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in pixels. */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The display density: pixels per dp. */
	public static float getPixelDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(float dipValue, Context context) {
		return (int) (dipValue * getPixelDensity(context) + 0.5f);
	}

	/** Status bar height in pixels, from the system resources (25dp when not found). */
	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			return res.getDimensionPixelSize(id);
		}
		DisplayMetrics dm = res.getDisplayMetrics();
		return (int) (25 * dm.density + 0.5f);
	}
}
