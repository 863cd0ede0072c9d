package com.oblanix.user.common;

import java.math.BigDecimal;

/**
 * 类说明:四则运算工具
 */
public class ArithmeticUtil {
	//运算结果保留的小数位数
	public static final int SCALE = 2;
	
	/**
	 * 提供精确的加法运算
	 * @param value1 被加数
	 * @param value2 加数
	 * @return 两个参数的和
	 */
	public static double add (double value1, double value2){
		// BigDecimal.valueOf(double) uses the decimal form of the value; only the result is rounded to
		// SCALE. add(0.1, 0.2) gives 0.3. NaN or infinite input throws NumberFormatException.
		BigDecimal b1 = BigDecimal.valueOf(value1);
		BigDecimal b2 = BigDecimal.valueOf(value2);
		return b1.add(b2).setScale(SCALE,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * 提供精确的减法运算
	 * @param value1 被减数
	 * @param value2 减数
	 * @return 两个参数的差
	 */
	public static double sub (double value1, double value2){
		BigDecimal b1 = BigDecimal.valueOf(value1);
		BigDecimal b2 = BigDecimal.valueOf(value2);
		return b1.subtract(b2).setScale(SCALE,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * 提供精确的乘法运算
	 * @param value1 被乘数
	 * @param value2 乘数
	 * @return 两个参数的积
	 */
	public static double mul (double value1, double value2){
		BigDecimal b1 = BigDecimal.valueOf(value1);
		BigDecimal b2 = BigDecimal.valueOf(value2);
		return b1.multiply(b2).setScale(SCALE,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * 提供精确的除法运算
	 * @param value1 被除数
	 * @param value2 除数
	 * @return 两个参数的商
	 */
	public static double div (double value1, double value2) throws IllegalAccessException{
		BigDecimal b1 = BigDecimal.valueOf(value1);
		BigDecimal b2 = BigDecimal.valueOf(value2);
		// A zero divisor throws ArithmeticException. div(10, 3) gives 3.33.
		return b1.divide(b2, SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
}
