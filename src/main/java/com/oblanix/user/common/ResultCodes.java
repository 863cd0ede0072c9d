/*
 * Integer constants whose names carry their own values, grouped loosely by range: 200 to 210, 300
 * to 310, 400 to 406, 500 to 506, 600 and 601, 900 to 911, 999, and 1 to 5. Declaration order is
 * not numeric: the 200 block comes last, CODE_1 sits among the 500s and CODE_2 to CODE_5 after the
 * 600s.
 */
package com.oblanix.user.common;

/**
 * 响应结果常量类
 */
public class ResultCodes {
	/**
	 * Because each name embeds its value, changing a value here would leave a name that no longer
	 * matches it.
	 */
	public static final int CODE_208 = 208;
	public static final int CODE_209 = 209;
	public static final int CODE_210 = 210;
	public static final int CODE_300 = 300;
	public static final int CODE_301 = 301;
	public static final int CODE_302 = 302;
	public static final int CODE_303 = 303;
	public static final int CODE_304 = 304;
	public static final int CODE_305 = 305;
	public static final int CODE_306 = 306;
	public static final int CODE_307 = 307;
	public static final int CODE_308 = 308;
	public static final int CODE_309 = 309;
	public static final int CODE_310 = 310;


	public static final int CODE_400 = 400;
	public static final int CODE_401 = 401;
	public static final int CODE_402 = 402;
	public static final int CODE_403 = 403;
	public static final int CODE_404 = 404;
	public static final int CODE_405 = 405;
	public static final int CODE_406 = 406;
	public static final int CODE_500 = 500;
	public static final int CODE_501 = 501;
	public static final int CODE_502 = 502;
	public static final int CODE_503 = 503;
	public static final int CODE_504 = 504;

	/**
	 * All values in this class are distinct, so any of these constants can appear together as case
	 * labels in one switch.
	 */
	public static final int CODE_1 = 1;
	public static final int CODE_505 = 505;
	public static final int CODE_506 = 506;


	public static final int CODE_600 = 600;
	public static final int CODE_601 = 601;


	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;


	public static final int CODE_900 = 900;
	public static final int CODE_901 = 901;
	public static final int CODE_902 = 902;
	public static final int CODE_903 = 903;
	public static final int CODE_904 = 904;
	public static final int CODE_905 = 905;
	public static final int CODE_906 = 906;
	public static final int CODE_907 = 907;
	public static final int CODE_908 = 908;
	public static final int CODE_909 = 909;
	public static final int CODE_910 = 910;
	public static final int CODE_911 = 911;

	public static final int CODE_999 = 999;

	/**
	 * Completes the 200 range begun by CODE_208 to CODE_210 at the top.
	 */
	public static final int CODE_200 = 200;
	public static final int CODE_201 = 201;
	public static final int CODE_202 = 202;
	public static final int CODE_203 = 203;
	public static final int CODE_204 = 204;
	public static final int CODE_205 = 205;
	public static final int CODE_206 = 206;
	public static final int CODE_207 = 207;

}
