package com.welretor.util.system;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * @类说明 系统工具类
 */
public class SystemUtils {

	/**
	 * 
	 * @Title:MD5
	 * @Description: 计算字符串的MD5值, 失败时返回原字符串
	 * @param val
	 * @return String
	 */
	private static String md5(String val) {
		try {
			// Uses the platform default charset, so non-ASCII input hashes according to that
			// charset.
			byte[] buffer = val.getBytes();
			MessageDigest _md5 = MessageDigest.getInstance("MD5");
			_md5.reset();
			_md5.update(buffer);
			byte[] _digest = _md5.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < _digest.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff"
				// rather than a negative value.
				String hex = Integer.toHexString(0xFF & _digest[i]);
				// Pads single-digit values so each byte gives exactly two characters: 0x0A gives
				// "0a", and 16 bytes give 32 characters.
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
			// Any result other than 32 hex characters, and any exception, returns the input
			// unchanged, so callers cannot tell a hash from a passthrough.
			return (hexString.length() == 32)?hexString.toString():val;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return val;
	}
	

	/**
	 * 
	 * @Title:daysBetween
	 * @Description: 两个时间之间的天数
	 * @param smdate
	 * @param bdate
	 * @return int
	 */
	public int daysBetween(String smdate, String bdate)
	{
		int between_days = 0;
		try {
			@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = sdf.parse(smdate);
			Date mydate = sdf.parse(bdate);
			long xx = mydate.getTime() - date.getTime();
			// 86,400,000 ms per day fits in an int. Integer division truncates toward zero, so
			// 172,800,000 ms gives 2. The result is negative when bdate is earlier, and 0 when
			// either string fails to parse.
			between_days = (int) (xx / (1000 * 60 * 60 * 24));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return between_days;
	}

	/**
	 * 
	 * @Title:getLocalIpAddress
	 * @Description: 获取本机IP
	 * @return String
	 */
	public String getLocalIpAddress() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// Every non-loopback address overwrites the previous one, so the result is the last
			// one enumerated, possibly IPv6. It is "" when none exists or enumeration fails.
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()) {
						ipaddress = ip.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return ipaddress;
	}
	
	/**
	 * 
	 * @Title:getMacAddress
	 * @Description: 输出WIFI连接模块的MAC地址
	 * @param ctx
	 * @return String
	 */
	public String getMacAddress(Context ctx) {
		WifiManager wifi= (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		return info.getMacAddress();
	}


	/**
	 * 
	 * @Title:getWeekDay
	 * @Description: 获取星期输出
	 * @param d
	 * @return String
	 */
	public  String getWeekDay(Date d){
    	String weekDays[]={"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
        Calendar cal=Calendar.getInstance();
        cal.setTime(d);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the array starts at Sunday, so
        // subtracting 1 gives the index.
        int wd=cal.get(Calendar.DAY_OF_WEEK)-1;
        if(wd<0)wd=0;
        return weekDays[wd];
    }
	
	/**
	 * 
	 * @Title:md5Joined
	 * @Description: 将参数拼接后转换成MD5
	 * @param objects
	 * @return String
	 */
	public String md5Joined(Object... objects)
	{    
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < objects.length; i++) {
			// Null becomes "" and no separator is added, so ("ab","c") and ("a","bc") hash the
			// same.
			buffer.append((objects[i]==null ? "" : objects[i]));
		}
		return md5(buffer.toString());
	}
	
	/**
	 * 
	 * @Title:copyToClipboard
	 * @Description: 将字符串添加到粘贴板
	 * @param context
	 * @param text void
	 */
	@SuppressLint("NewApi")
	public void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	/**
	 * 
	 * @Title:randomUniqueInts
	 * @Description: 随机输出一个 固定长度的随机数组
	 * @param range
	 * @param take
	 * @return int[]
	 */
	public int[] randomUniqueInts(int range, int take) {
		//生成用于存储的数组
		int[] result = new int[take];
		//已生成的数与之前生成的作比较，如若重复，重新生成，如若不重复，则加入result中
		Vector<Integer> alreadyGenerated = new Vector<Integer>();
		// Runs range times, not take times, so every value 0..range-1 is drawn once in random
		// order. Only the first take draws are kept: range 5, take 3 gives three distinct values.
		// With take greater than range, the extra slots stay 0.
		for (int i = 0; i < range; ++i) {
		    //生成一个不小于0且小于range的数
		    int rand = (int)(Math.random() * range);
		    //判断是否在容器中存在
		    while(alreadyGenerated.contains(rand)) {
		    	rand = (int)(Math.random() * range);
		    }
		    alreadyGenerated.add(rand);
		    if(i<take) result[i] = rand;
		}
		// The result is sorted ascending, so draw order is not preserved.
		Arrays.sort(result);
		return result;
	}

	/**
	 * 
	 * @Title:listToArray
	 * @Description: list 转 array[]
	 * @param list
	 * @return Object[]
	 */
	public Object[] listToArray(List list) {
		return (list==null?null : list.toArray());
	}
	
	/**
	 * 
	 * @Title:getCurrentTime
	 * @Description: 获取当前时间
	 * @return String
	 */
	public String getCurrentTime() {
		Date date = new Date();
		// "HH" is the 24-hour clock (00-23).
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return s.format(date);
	}
	
	/**
	 * 
	 * @Title:joinList
	 * @Description: 拼接集合中的对象输出
	 * @param listData
	 * @return String
	 */
	public String joinList(List listData){
		// A null or empty list returns null, not "". Null elements are appended as "null".
		if(listData==null||listData.size()<=0) return null;
		StringBuffer buffer=new StringBuffer();
		for(Object x:listData){
			buffer.append(String.valueOf(x));
		}
		return buffer.toString();
	}
	
	/**
	 * 
	 * @Title:arrayToList
	 * @Description: array 转 list
	 * @param array
	 * @return List
	 */
	public List arrayToList(Object[] array) {
		// Arrays.asList gives a fixed-size view backed by the array: writes go through to the
		// array, and add or remove throws.
		return (array==null?null : Arrays.asList(array));
	}
	
	/**
	 * 
	 * @Title:joinArray
	 * @Description: 拼接数组中的值输出
	 * @param array
	 * @return String
	 */
	public String joinArray(Object[] array){
		// A null or empty array returns null. Null elements are appended as "null".
		if(array==null||array.length<=0) return null;
		StringBuffer buffer=new StringBuffer();
		for(Object x:array){
			buffer.append(String.valueOf(x));
		}
		return buffer.toString();
	}
}
