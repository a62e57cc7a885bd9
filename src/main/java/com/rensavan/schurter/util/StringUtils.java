/*
 * Small static helpers for strings and text views: blank checks, splitting and membership tests, a
 * rounded quotient, extracting an integer from marked text, and sizing compound drawables before
 * attaching them. Several helpers catch exceptions and return a neutral value instead of throwing.
 */
package com.rensavan.schurter.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import java.math.BigDecimal;

public class StringUtils {
	/**
	 * Treats null, empty, whitespace-only and "null" (after trimming) as blank, and "[]" only when
	 * it has no surrounding spaces.
	 */
	public static boolean isBlankOrNull(String s) {
		if (s == null) {
			return true;
		}

		try {
			return (s.equals("") || s.equals("null") || s.equals("[]")
					|| s.trim().equals("") || s.trim().equals("null"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public static boolean areBothNotEmpty(String s1, String s2) {
		if (TextUtils.isEmpty(s1)) {
			return false;
		}
		if (TextUtils.isEmpty(s2)) {
			return false;
		}
		return true;
	}

	public static float divideAndRound(String dividend, String divisor) {
		try {
			float a = Float.parseFloat(dividend);
			float b = Float.parseFloat(divisor);

			// Returns ten times the quotient rounded half up to two decimals: "3" and "4" give
			// 7.5. Unparsable input, or a zero divisor whose infinite result BigDecimal rejects,
			// gives 0.
			return new BigDecimal(a / b * 10f).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0.0f;
	}

	public static String[] split(String target, String split) {
		if (TextUtils.isEmpty(target)) {
			return null;
		}
		// split is a regular expression, as String.split expects; a null or empty target returns
		// null rather than an empty array.
		return target.split(split);
	}

	public static boolean arrayContains(String target, String[] arrayToCheck) {
		for (String s : arrayToCheck) {
			if (s.equals(target)) {
				return true;
			}
		}
		return false;
	}

	public static int parseIntBetweenMarkers(String str) {
		int result = 0;
		try {
			if (!TextUtils.isEmpty(str)) {
				// Parses the text between the first 减 and the last 元, e.g. "满100减20元" gives 20;
				// any index or number failure leaves the result at 0.
				int indexLeft = str.indexOf("减");
				int indexRight = str.lastIndexOf("元");
				result = Integer.valueOf(str.substring(indexLeft + 1,
						indexRight));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static void setCompoundDrawablesWithBounds(TextView txt,
			Drawable left, Drawable top, Drawable right, Drawable bottom) {
		try {
			if (left != null) {
				left.setBounds(0, 0, left.getMinimumWidth(),
						left.getMinimumHeight());
			}
			if (top != null) {
				top.setBounds(0, 0, top.getMinimumWidth(),
						top.getMinimumHeight());
			}
			if (right != null) {
				right.setBounds(0, 0, right.getMinimumWidth(),
						right.getMinimumHeight());
			}
			if (bottom != null) {
				bottom.setBounds(0, 0, bottom.getMinimumWidth(),
						bottom.getMinimumHeight());
			}
			// setCompoundDrawables expects each drawable to have bounds already, so every non-null
			// one is first sized at the origin to its minimum width and height.
			txt.setCompoundDrawables(left, top, right, bottom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
