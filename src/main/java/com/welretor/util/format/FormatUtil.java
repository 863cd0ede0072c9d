/*
 * Formatting helpers for date text and day labels, full-width to half-width characters, decimal
 * arithmetic done in BigDecimal with HALF_EVEN rounding, and screen size and dp/px conversion read
 * from the default display. formatFriendlyTime compares a timestamp with day, week and year
 * boundaries to pick a label, and calls formatTime for clock and date text. formatTime reuses one
 * static SimpleDateFormat and one static Date across calls. Of the public methods only formatTime
 * and toHalfWidth are static, so the others need an instance, although none of them reads the
 * instance fields.
 */
package com.welretor.util.format;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatUtil {
	/**
	 * Created on the first formatTime call and shared by every later call. Each call reapplies its
	 * pattern because the previous caller may have set a different one.
	 */
	private static SimpleDateFormat dateFormat = null;
	private static Date date = new Date();
	public float density = 0.00f;
	public int offset = 0;
	//格式化日期
	public static String formatTime(long systemTime,String style) {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat();
		}
		// A null style falls back to yyyy-MM-dd HH:mm:ss, and an invalid pattern makes
		// applyPattern throw IllegalArgumentException.
		if (style == null) {
			dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
		} else {
			dateFormat.applyPattern(style);
		}
		date.setTime(systemTime);
		return dateFormat.format(date);

	}
	
	//转换半角
	public static String toHalfWidth(String src) {  
	      
	    // Null input returns null, and an empty string comes back empty.
	    if (src == null) {  
	        return null;  
	    }  
	    char[] cs = src.toCharArray();  
	    for (int i = 0; i < cs.length; i++) {  
	        // Char 12288 becomes 32, a plain space. It is handled first and skipped because it
	        // lies outside the shifted range below.
	        if (cs[i] ==12288) {  
	            cs[i] = (char) 32;  
	            continue;  
	        }  
	  
	        // Chars 65281 to 65374 move down by 65248 into 33 to 126, so 65313 becomes 65. All
	        // other chars are kept as they are.
	        if (cs[i]>65280&&cs[i]<65375)  
	            cs[i] = (char) (cs[i] - 65248);  
	    }  
	    return new String(cs);  
	  
	}  
	/**
	 * Parses the text, passes it through a double and BigDecimal.valueOf, then rounds to 2 places
	 * HALF_EVEN, so "2.345" gives 2.34 and "2.355" gives 2.36. Digits beyond what a double holds
	 * are lost before rounding, and null or non-numeric text throws from the BigDecimal
	 * constructor.
	 */
	public double roundDecimal(String decimalNumber) {
		BigDecimal bd=new BigDecimal(decimalNumber);  
		double num=bd.doubleValue();
		BigDecimal bd2=BigDecimal.valueOf(num);
		return	bd2.setScale(2,BigDecimal.ROUND_HALF_EVEN).doubleValue();
	}
	/**
	 * Uses the same steps as roundDecimal but with a caller-chosen number of places. A negative
	 * scale rounds to tens, hundreds and so on.
	 */
	public double roundDecimalScaled(String decimalNumber,int scale) {
		BigDecimal bd=new BigDecimal(decimalNumber);  
		double num=bd.doubleValue();
		BigDecimal bd2=BigDecimal.valueOf(num);
		return	bd2.setScale(scale,BigDecimal.ROUND_HALF_EVEN).doubleValue();
	}
	/**
	 * Reads the density factor of the default display afresh on every dp/px conversion.
	 */
	private static float getDensity(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}
	/**
	 * Returns the smaller of width and height in pixels, so portrait and landscape give the same
	 * value. On a tie it returns the height.
	 */
	public int getScreenShortSide(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm.getDefaultDisplay().getWidth() < wm.getDefaultDisplay().getHeight()) {
			return wm.getDefaultDisplay().getWidth();
		}else {
			return wm.getDefaultDisplay().getHeight();
		}
	}
	/**
	 * Adds 0.5 before truncating, so positive values round to the nearest pixel: 3 dp at density
	 * 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public int dpToPx(Context context,int dp) {
		 return (int) (dp * getDensity(context)+ 0.5f); 
	}
	/**
	 * 精确相减，保留两位小数
	 */
	public String subtractPrecise(double f1,double f2){
		// valueOf goes through the double's shortest decimal text, so 0.3 minus 0.1 gives "0.20"
		// where plain double subtraction gives 0.19999999999999998.
		BigDecimal bd=BigDecimal.valueOf(f1);  
		BigDecimal bd2=BigDecimal.valueOf(f2);
		return bd.subtract(bd2).setScale(2,BigDecimal.ROUND_HALF_EVEN).toString();
	}
	/**
	 * 格式化小数，按指定位数以 HALF_EVEN 方式舍入。
	 */
	public String formatDecimal(double f,int scale){
		// With scale 2, 1.005 gives "1.00" because the dropped digit is exactly 5 and the kept 0
		// is even. A negative scale gives exponent text, such as "1.2E+3" for 1234 at scale -2.
		BigDecimal bd=BigDecimal.valueOf(f);
		return	bd.setScale(scale,BigDecimal.ROUND_HALF_EVEN).toString();
	}
	/**
	 * 将时间转换为友好显示：今天显示时分，之后依次为昨天、星期几、月日、年月日。
	 */
	public String formatFriendlyTime(long time,Context context){
		String result = "";

		Calendar calendarNow = Calendar.getInstance();
		long now =  calendarNow.getTimeInMillis();
		Calendar calendar = null;
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		
		// Midnight at the start of today. Anything at or after it, including future times, shows
		// as HH:mm.
		Calendar calendarToday = Calendar.getInstance();
		calendarToday.set(Calendar.HOUR_OF_DAY, 0);
		calendarToday.set(Calendar.SECOND, 0);
		calendarToday.set(Calendar.MINUTE, 0);
		calendarToday.set(Calendar.MILLISECOND, 0);
		
		Calendar calendarYesterday = Calendar.getInstance();
		// On a lenient Calendar, decrementing DAY_OF_YEAR on January 1 rolls back into the
		// previous year. The time is then cleared to midnight.
		calendarYesterday.set(Calendar.DAY_OF_YEAR, calendarYesterday.get(Calendar.DAY_OF_YEAR)-1);
		calendarYesterday.set(Calendar.HOUR_OF_DAY, 0);
		calendarYesterday.set(Calendar.SECOND, 0);
		calendarYesterday.set(Calendar.MINUTE, 0);
		calendarYesterday.set(Calendar.MILLISECOND, 0);
		
		Calendar calendarWeekFirstDay = Calendar.getInstance();
		calendarWeekFirstDay.set(Calendar.HOUR_OF_DAY, 0);
		calendarWeekFirstDay.set(Calendar.SECOND, 0);
		calendarWeekFirstDay.set(Calendar.MINUTE, 0);
		calendarWeekFirstDay.set(Calendar.MILLISECOND, 0);
		// Moves to day-of-week value 1 (Calendar.SUNDAY) within the current week as this
		// Calendar's locale defines it, at midnight.
		calendarWeekFirstDay.set(Calendar.DAY_OF_WEEK, 1);
		
		Calendar calendarYearFirstDay = Calendar.getInstance();
		calendarYearFirstDay.set(Calendar.HOUR_OF_DAY, 0);
		calendarYearFirstDay.set(Calendar.SECOND, 0);
		calendarYearFirstDay.set(Calendar.MINUTE, 0);
		calendarYearFirstDay.set(Calendar.MILLISECOND, 0);
		// Midnight of January 1 of the current year.
		calendarYearFirstDay.set(Calendar.DAY_OF_YEAR, 1);
		
		// Boundaries are tested from newest to oldest, and each timestamp gets the first label
		// that fits. For example, at Wednesday 10:00 in a Sunday-first week, Tuesday 20:00 gives
		// 昨天, Monday 15:00 gives 星期一, and an earlier day this year gives MM-dd.
		if(calendar.getTimeInMillis() >= calendarToday.getTimeInMillis()){
			result = formatTime(calendar.getTimeInMillis(), "HH:mm");
		}else if(calendar.getTimeInMillis()>= calendarYesterday.getTimeInMillis()){
			result = "昨天";
		}else if(calendar.getTimeInMillis() >= calendarWeekFirstDay.getTimeInMillis()){
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				result = "星期天";
				break;
			case Calendar.MONDAY:
				result = "星期一";
				break;
			case Calendar.TUESDAY:
				result = "星期二";
				break;
			case Calendar.WEDNESDAY:
				result = "星期三";
				break;
			case Calendar.THURSDAY:
				result = "星期四";
				break;
			case Calendar.FRIDAY:
				result = "星期五";
				break;
			case Calendar.SATURDAY:
				result = "星期六";
				break;
			}
			
		}else{
			if(calendar.getTimeInMillis() >= calendarYearFirstDay.getTimeInMillis()){
				result = formatTime(calendar.getTimeInMillis(),"MM-dd");
			}else{
				result = formatTime(calendar.getTimeInMillis(),"yyyy-MM-dd");
			}
		}

		return result;
	}
	/**
	 * Rounds the running sum to 2 places HALF_EVEN after every addition, not once at the end. So
	 * (0.005, 0.005) gives 0.00 at each step and returns "0.00" rather than "0.01". Calling with
	 * no arguments gives "0.00".
	 */
	public String sumPrecise(double...f){
		double sum = 0.0;
		for (int i = 0; i < f.length; i++) {
			BigDecimal bd = BigDecimal.valueOf(sum);
			BigDecimal bd2 = BigDecimal.valueOf(f[i]);
			sum = bd.add(bd2).setScale(2,BigDecimal.ROUND_HALF_EVEN).doubleValue();
		}
		return BigDecimal.valueOf(sum).setScale(2,BigDecimal.ROUND_HALF_EVEN).toString();
	}
	/**
	 * Returns the larger of width and height: when the height is the smaller side, the width is
	 * returned in its place.
	 */
	public int getScreenMinHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth =wm.getDefaultDisplay().getWidth();
		int screenHeight =wm.getDefaultDisplay().getHeight();
		if (screenHeight < screenWidth) {
			screenHeight = wm.getDefaultDisplay().getWidth();
			wm.getDefaultDisplay().getHeight();
		}
		return screenHeight;
		
	}
	/**
	 * Divides by density and adds 0.5 before truncating, so 5 px at density 1.5 gives 3.33 + 0.5,
	 * which becomes 3 dp.
	 */
	public int pxToDp(Context context,int px) {
		return (int) (px /getDensity(context) +0.5f);
	}
	/**
	 * The exact product is turned into a double and back before rounding to 2 places HALF_EVEN, so
	 * 1.005 × 3 = 3.015 gives "3.02".
	 */
	public String multiplyPrecise(double f1,int f2){
		BigDecimal bd=BigDecimal.valueOf(f1);  
		BigDecimal bd2=BigDecimal.valueOf(f2);
		bd=bd.multiply(bd2);
		return	BigDecimal.valueOf(bd.doubleValue()).setScale(2,BigDecimal.ROUND_HALF_EVEN).toString();
	}
}
