/*
 * Formats numeric strings to exactly two decimal places. Empty input becomes zero.
 */
package com.fendavo.sharecom.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class BigDecimalUtil {

	public final static BigDecimal format2BigDecimal(String val) {
		// The string is parsed exactly and then rounded half-up, so "1.005" gives 1.01 and "2"
		// gives 2.00.
		if(!StringUtil.isEmpty(val)){
			return new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP);
		}else{
			// Empty input yields a scaled zero, 0.00, rather than failing.
			return new BigDecimal("0").setScale(2, BigDecimal.ROUND_HALF_UP);
		}
	}
	public final static String format2String(String val) {
		if(!StringUtil.isEmpty(val)){
			return new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP)+"";
		}else{
			return new BigDecimal("0").setScale(2, BigDecimal.ROUND_HALF_UP)+"";
		}
	}
	/**
	 * double格式化方法 防止E情况出现
	 * 
	 * @param amount
	 * @return 保留两位小数的字符串
	 */
	public static String doubleFormat(String amount) {
		String doubleFormat = "";
		if (!TextUtils.isEmpty(amount)) {
			double price = 0d;
			// A lone "." would fail Double.parseDouble, so it is treated as zero and gives "0.00".
			if (amount.equals(".")) {
				price = Double.parseDouble("0");
			} else {
				price = Double.parseDouble(amount);
			}
			// The fixed "0.00" pattern writes plain digits, so 1234567.891 becomes "1234567.89"
			// instead of exponent notation.
			DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
			doubleFormat = decimalFormat.format(price);// format
		}
		// An empty amount returns "", not "0.00".
		return doubleFormat;
	}
}
