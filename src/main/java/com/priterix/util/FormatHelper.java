/*
 * Turns an int into a string with its digits grouped by thousands.
 */
package com.priterix.util;

import java.text.DecimalFormat;

/**
 * 格式化工具
 */
public class FormatHelper {

	private final static DecimalFormat decimalFormat = new DecimalFormat("###,###");
	
	/**
	 * 將數字轉換成千進位字串
	 * @param value
	 * @return
	 */
	public static String intToUnitOfCurrency(int value) {
		// For example, 1234567 gives "1,234,567" when the default locale groups with commas.
		return decimalFormat.format(value);
	}
	
}
