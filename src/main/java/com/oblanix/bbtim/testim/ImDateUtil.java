/*
 * Date helpers for the chat screens that format timestamps as days, full times, times of day and
 * chat headings, plus day and minute differences between formatted date strings, a locale check
 * and a contact phone lookup. formatChatTime ties them together: formatDay and formatFullTime
 * produce strings in the same underscore pattern that minutesBetween parses, and getLocaleTag
 * picks the fallback date pattern. formatDay and formatFullTime treat a timestamp of 0 as now,
 * formatTimeOfDay returns an empty string for it, and isSameDay reports true.
 */
package com.oblanix.bbtim.testim;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.oblanix.bbtim.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ImDateUtil {
	/**
	 * Same calendar day gives "today". Otherwise temp is the absolute minutes between today's
	 * midnight and the timestamp. Under 24*60 gives "yesterday"; from 24*60 up to 7 days gives the
	 * weekday name; anything else gives a localized date. Example: 20:00 yesterday is 240 min, so
	 * "yesterday"; noon three days ago is 3600 min, so a weekday.
	 */
	public static String formatChatTime(Context context, long timestamp) {

		String today = formatDay(System.currentTimeMillis());
		String otherDay = formatDay(timestamp);

		// Both strings use the yyyy_MM_dd HH:mm:ss pattern that minutesBetween parses; if the
		// patterns differed, parsing would fail and temp would come out 0.
		int temp = ImDateUtil.minutesBetween(today + " 00:00:00", formatFullTime(timestamp));// 今天零点与该时间相差的分钟数

		if (otherDay.equals(today)) {
			return context.getString(R.string.im_week_today);
		} else if (temp < 24 * 60) {
			return context.getString(R.string.im_week_yesterday);
			} else if (temp >= 24 * 60 && temp < 7 * 24 * 60) {
				// Full weekday name in the default locale, e.g. Monday for an English locale.
				SimpleDateFormat format = new SimpleDateFormat("EEEE");
				return format.format(new Timestamp(timestamp));
			}
		
		String chinese = "MMMdd日,EEE";
		String english = "EEE,dd MMM";
		SimpleDateFormat format = null;
		// getLocaleTag maps every locale other than zh_CN, zh_TW and zh_HK to en_US, so e.g. fr_FR
		// gets the English pattern; month and day names still come from the default locale because
		// no Locale is passed to SimpleDateFormat.
		if (getLocaleTag().equals(Locale.US.toString())) {
			format = new SimpleDateFormat(english);
		} else {
			format = new SimpleDateFormat(chinese);
		}
		return format.format(new Timestamp(timestamp));

	}

	/**
	 * Returns smdate minus bdate in whole days, so the result is negative when smdate is earlier;
	 * both strings must be yyyy-MM-dd, and a parse failure leaves the result 0.
	 */
	public static int daysBetween(String smdate, String bdate){
		if(smdate.equals(bdate))return 0;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// In UTC every day is exactly 24 hours, so a daylight-saving change cannot make the
		// truncating division below come out one day short.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		long between_days = 0;
		try {
			Date edate = sdf.parse(smdate);
			Date sdate = sdf.parse(bdate);
			long between_days1 = edate.getTime()- sdate.getTime();
			between_days=(between_days1)/(1000*60*60*24);
		} catch (Exception e) {
			
		}
			return (int) between_days;           
		}
	/**
	 * Absolute minutes between two yyyy_MM_dd HH:mm:ss strings in the default time zone,
	 * truncated; e.g. 00:00:00 against 20:00:00 of the day before gives 240. Unparsable input
	 * gives 0.
	 */
	public static int minutesBetween(String smdate, String bdate) {
		if(smdate.equals(bdate))return 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss");
		long between_days = 0;
		try {
			Date edate = sdf.parse(smdate);
			Date sdate = sdf.parse(bdate);
			long between_days1 = edate.getTime() - sdate.getTime();
			between_days = (between_days1) / (1000 * 60);
		} catch (Exception e) {

		}
		return Math.abs((int) between_days);
	}

	public static String formatFullTime(long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss");
		// A timestamp of 0 stands for the current time, here and in formatDay.
		if (timestamp == 0) {
			return format.format(new Timestamp(System.currentTimeMillis()));
		}
		return format.format(new Timestamp(timestamp));
	}

	public static String formatDay(long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
		if (timestamp == 0) {
			return format.format(new Timestamp(System.currentTimeMillis()));
		}
		return format.format(new Timestamp(timestamp));
	}
	@SuppressWarnings("deprecation")
	public static String formatTimeOfDay(long timestamp) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		if (timestamp == 0) {
			return "";
		}
		Date date = new Timestamp(timestamp);
		// Keeps the 24-hour clock and only adds an AM or PM prefix: 13:05 gives PM 13:05, and
		// 11:59 gives AM 11:59.
		return date.getHours() > 11 ? "PM " + dateFormat.format(date) : "AM " + dateFormat.format(date);
	}

	public static boolean isSameDay(long timestamp1, long timestamp2) {
		// A missing timestamp on either side counts as the same day.
		if (timestamp1 == 0 || timestamp2 == 0) {
			return true;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
		if (format.format(new Timestamp(timestamp1)).equals(format.format(new Timestamp(timestamp2)))) {
			return true;
		}
		return false;
	}
	public static String formatChineseDate(Date date) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		// A null date falls back to the current time.
		if (date == null) {
			return mSimpleDateFormat.format(new Timestamp(System.currentTimeMillis()));
		}
		return mSimpleDateFormat.format(date);
	}
	/**
	 * Maps zh_HK to zh_TW, keeps zh_CN and zh_TW, and turns every other default locale into en_US.
	 */
	public static String getLocaleTag() {
		String localeTag = Locale.getDefault().toString();
		// zh_HK
		if (localeTag.equals("zh_HK")) {
			localeTag = Locale.TAIWAN.toString();
		}
		// all other locales fallback to English
		else if (!localeTag.equals(Locale.CHINA.toString())
				&& !localeTag.equals(Locale.TAIWAN.toString())) {
			localeTag = Locale.US.toString();
		} else {
			localeTag = Locale.getDefault().toString();
		}
		return localeTag;
	}
	/**
	 * cursor must sit on a row of a contacts query that includes HAS_PHONE_NUMBER and _ID; the
	 * method returns an empty string when the contact has no number.
	 */
	public static String getContactPhone(Cursor cursor,Context context) {  
		  
	    int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);  
	    int phoneNum = cursor.getInt(phoneColumn);  
	    String phoneResult="";
	    if (phoneNum > 0) { 
	        // 获得联系人的ID号  
	        int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);  
	        String contactId = cursor.getString(idColumn);  
	        // 获得联系人的电话号码的cursor;  
	        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  
	                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);  
	        if (phones.moveToFirst()) {  
	            for (; !phones.isAfterLast(); phones.moveToNext()) {  
	                int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);  
	                int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);  
	                int phone_type = phones.getInt(typeindex);  
	                String phoneNumber = phones.getString(index);  
	                // 不区分类型，取最后一个号码
	                phoneResult=phoneNumber;
	            }  
	        }  
	        if (!phones.isClosed()) {  
	            phones.close();  
	        }  
	    }  
	    return phoneResult;  
	}  
}
