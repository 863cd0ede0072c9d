/*
 * Converts strings to dates, numbers and booleans, reads a text stream into one string, and builds
 * styled text spans. The parsing helpers catch their errors and return null, zero, false or a
 * supplied default instead of throwing. The two shared SimpleDateFormat instances are kept per
 * thread, because SimpleDateFormat holds mutable parsing state and one instance can't be used
 * safely by several threads at once. The slash and minute formatters create a fresh formatter on
 * each call.
 */
package com.oblanix.bbtim.Util;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据转换工具类
 */
public class ConvertUtils {
    /**
     * Each thread gets its own formatter, created by initialValue() on that thread's first get().
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT
            = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateTimeFormat();
        }

        protected SimpleDateFormat createDateTimeFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT
            = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }

        protected SimpleDateFormat createDateFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    public static Date parseDate(String dateStr) {
        Date ret = null;
        try {
            // The text must match yyyy-MM-dd HH:mm:ss and is read in the device's default time
            // zone. Text that doesn't parse leaves ret null.
            ret = DATE_TIME_FORMAT.get().parse(dateStr);
        } catch (ParseException e) {
        }

        return ret;
    }

    public static String formatDateSlash(String guessDate) {
        String date = null;
        try {
            // The input counts seconds since the epoch and is multiplied by 1000, because Date
            // takes milliseconds. With a UTC default zone, "86400" gives 01/02/1970. Non-numeric
            // or null input is caught and returns null.
            long guessDateLong = Long.parseLong(guessDate);
            date = new SimpleDateFormat("MM/dd/yyyy").format(new Date(guessDateLong * 1000));
        } catch (Exception e) {
        }

        return date;
    }

    public static String formatDateMinute(String guessDate) {
        String date = null;
        try {
            long guessDateLong = Long.parseLong(guessDate);
            // Takes the same seconds-based input as formatDateSlash. With a UTC default zone, "0"
            // gives 1970/01/01 00:00.
            date = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(guessDateLong * 1000));
        } catch (Exception e) {
        }

        return date;
    }

    /**
     * 判断是否为空白内容
     *
     * @param str The string to check, may be  null
     * @return <code>true</code> if the String is empty or null
     */
    public static boolean isBlank(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char tempChar = str.charAt(i);
            // Only space, tab, CR and LF count as blank. Any other character, such as a
            // non-breaking space, makes the string non-blank.
            if (tempChar != ' ' && tempChar != '\t' && tempChar != '\r' && tempChar != '\n') {
                return false;
            }
        }
        return true;
    }


    /**
     * 字符串转成int，出错返回默认值
     *
     * @param str
     * @return
     */
    public static int parseIntOrDefault(String str, int defValue) {
        int value = defValue;
        try {
            // Null, non-numeric text, or a value outside the int range such as "3000000000" leaves
            // defValue in place.
            value = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return value;
    }


    public static int objectToInt(Object o){
        if(o != null){
            // Goes through toString(), so an Integer 42 or the String "42" gives 42. A Double
            // prints as "42.0", fails to parse and gives 0.
            return parseIntOrDefault(o.toString(), 0);
        }else{
            return 0;
        }
    }

    /**
     * 字符串转成long，出错返回默认值
     *
     * @param str
     * @return
     */
    public static long parseLong(String str) {
        long value = 0;
        try {
            // Failure also returns 0, so a real 0 and a parse error look the same to the caller.
            value = Long.parseLong(str);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 字符串转成boolean，出错返回默认值
     *
     * @param str
     * @return
     */
    public static boolean parseBoolean(String str) {
        boolean value = false;
        try {
            // Boolean.parseBoolean returns true only for "true" in any letter case, and false for
            // null or any other text.
            value = Boolean.parseBoolean(str);
        } catch (Exception e) {
        }
        return value;
    }

    public static String readStreamToString(InputStream is) {
        StringBuffer buffer = new StringBuffer();
        InputStreamReader inputreader = new InputStreamReader(is);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;

        try {
            // readLine strips line terminators and lines are appended with no separator, so "a\nb"
            // becomes "ab". Bytes are decoded with the platform default charset.
            while ((line = buffreader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The caller's stream is closed here as well, so it can't be read afterwards. After an
            // IOException, the lines read so far are still returned.
            try {
                if (inputreader != null) {
                    inputreader.close();
                    inputreader.close();
                }
                if (buffreader != null) {
                    buffreader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {

            }
        }

        return buffer.toString();

    }

    /**
     * 使用多颜色、多字体、字号显示
     * @param text
     * @param start
     * @param end
     * @param relativeSize 相对于默认字号的倍数
     * @param textColor 字体颜色
     * @return
     */
    public static SpannableString buildStyledText(String text, int start, int end, float relativeSize, int textColor){

        SpannableString ssb = new SpannableString(text);
        // Both spans cover the same range, start inclusive and end exclusive. That range must lie
        // within text, or setSpan throws IndexOutOfBoundsException.
        ssb.setSpan(new RelativeSizeSpan(relativeSize), start, end,
                0);

        ssb.setSpan(new ForegroundColorSpan(textColor), start, end,
                0);

        return ssb;
    }


}
