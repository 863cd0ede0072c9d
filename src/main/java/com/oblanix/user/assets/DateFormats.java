/*
 * Turns a timestamp into date or date-time text. Every method first treats a value whose decimal
 * form has exactly 10 characters as seconds and multiplies it by 1000; any other value counts as
 * milliseconds, so a 13-digit value passes through unchanged. In the methods that vary their
 * pattern by default locale, zh_CN gets Chinese patterns with a 24-hour clock, zh_TW gets Chinese
 * patterns with a 12-hour clock and marker, and other locales get day-first or year-first
 * English-style patterns with a 12-hour clock.
 */
package com.oblanix.user.assets;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * @description 格式化显示时间格式
 */
public class DateFormats {

	/**
     * 2014-12-02
     */
   public  static String formatDate(long timestamp)
   {
	   long tstamp = timestamp;
	   // A negative nine-digit value also has 10 characters once its sign is counted, so it is
	   // scaled as well.
	   if(String.valueOf(timestamp).length()==10){		 
		   tstamp = timestamp * 1000L;
	    }
	   
	   // One pattern for every locale; building a new formatter on each call means no formatter
	   // state is shared between callers.
	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
       return sdf.format(new Timestamp(tstamp));
   }
   
   public  static String formatLongDate(long timestamp){
	   long tstamp = timestamp;
	   if(String.valueOf(timestamp).length()==10){		 
		   tstamp = timestamp * 1000L;
	    }
		// MMM gives the month abbreviation in the default locale; zh_CN and zh_TW share a single
		// Chinese pattern here.
		String format = "dd MMM,yyyy";
		if(Locale.getDefault().toString().equals(Locale.CHINA.toString())
				|| Locale.getDefault().toString().equals(Locale.TAIWAN.toString()))
			format = "yyyy年MM月dd日";
		SimpleDateFormat sdf = new SimpleDateFormat(format , Locale.getDefault());
	    // Timestamp is a subclass of Date, so the formatter accepts it directly.
	    return sdf.format(new Timestamp(tstamp));
   }
   
   public  static String formatDateTime(long timestamp) {
	   long tstamp = timestamp;
	   if(String.valueOf(timestamp).length()==10){		 
		   tstamp = timestamp * 1000L;
	   }
	  String format = "yyyy-MM-dd hh:mm aaa";
	  // hh is the 1-12 hour with the aaa AM/PM marker; zh_CN instead uses HH, the 0-23 hour.
	  if(Locale.getDefault().toString().equals(Locale.CHINA.toString()))
		  format = "yyyy-MM-dd HH:mm";
	  else if (Locale.getDefault().toString().equals(Locale.TAIWAN.toString()))
		  format = "yyyy-MM-dd aaahh:mm";
	  SimpleDateFormat sdf = new SimpleDateFormat(format , Locale.getDefault());
	    return sdf.format(new Timestamp(tstamp));
   }
   
   public  static String formatLongDateTime(long timestamp){
	   long tstamp = timestamp;
	   if(String.valueOf(timestamp).length()==10){		 
		   tstamp = timestamp * 1000L;
	    }
	  String format = "dd MMM,yyyy hh:mm aaa";
	  if(Locale.getDefault().toString().equals(Locale.CHINA.toString()))
		  format = "yyyy年MM月dd日 HH:mm";
	  else if (Locale.getDefault().toString().equals(Locale.TAIWAN.toString()))
		  format = "yyyy年MM月dd日 aaa hh:mm";
	  SimpleDateFormat sdf = new SimpleDateFormat(format , Locale.getDefault());
	    return sdf.format(new Timestamp(tstamp));
   }
   
   public  static String formatMonthDayTime(long timestamp){
	   long tstamp = timestamp;
	   if(String.valueOf(timestamp).length()==10){		 
		   tstamp = timestamp * 1000L;
	    }
	  String format = "dd MMM hh:mm aaa";
	  if(Locale.getDefault().toString().equals(Locale.CHINA.toString()))
		  format = "MM月dd日 HH:mm";
	  else if (Locale.getDefault().toString().equals(Locale.TAIWAN.toString()))
		  format = "MM月dd日 aaa hh:mm";
	  SimpleDateFormat sdf = new SimpleDateFormat(format , Locale.getDefault());
	    return sdf.format(new Timestamp(tstamp));
  }
   
}
