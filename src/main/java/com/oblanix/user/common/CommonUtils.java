/*
 * Static helpers for parsing dates and numbers, testing for blank strings, reading a stream into a
 * string and styling part of a text. The parse and format helpers catch their failures and return
 * null, a default, 0 or false rather than throwing, so callers must check those values.
 */
package com.oblanix.user.common;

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
 * 普通工具类.
 */
public class CommonUtils {
    /**
     * A ThreadLocal gives each thread its own SimpleDateFormat, which holds mutable state and
     * cannot be shared between threads; initialValue builds it on a thread's first get().
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // no time zone
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }
    };
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormatter() {
            return new SimpleDateFormat("yyyy-MM-dd"); // no time zone
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormatter();
        }
    };

    /**
     * 解析时间（yyyy-MM-dd HH:mm:ss）.
     */
    public static Date parseDateTime(String input) {
        try {
            // Only ParseException is caught, giving null; parsing starts at the beginning of the
            // text and may stop before its end, so trailing text after a valid value is ignored.
            return DATE_TIME_FORMAT.get().parse(input);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 格式化时间(MM/dd/yyyy).
     */
    public static String formatDateSlash(String time) {
        try {
            // The input is Unix time in seconds, multiplied by 1000 for Date's milliseconds, e.g.
            // "1500" becomes 1500000 ms; a null or non-numeric string makes parseLong throw and
            // the method returns null.
            long input = Long.parseLong(time);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            return sdf.format(new Date(input * 1000));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 格式化时间（yyyy/MM/dd HH:mm）.
     */
    public static String formatDateTimeMinutes(String time) {
        try {
            long input = Long.parseLong(time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            return sdf.format(new Date(input * 1000));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 判断是否为空.
     *
     * @param s    str
     * @return 是或否
     */
    public static boolean isBlank(String s) {
        // Only space, tab, CR and LF count as blank: "  \t" gives true, while a string holding
        // only a form feed gives false.
        if ((s == null) || s.equals("")) {
            return true;
        }
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if ((c != ' ') && (c != '\t') && (c != '\r') && (c != '\n')) {
                return false;
            }
        }
        return true;
    }

    /**
     * 安全的解析为整型（失败时返回默认值）.
     */
    public static int parseIntOrDefault(String number, int defaultValue) {
        try {
            return Integer.parseInt(number);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * 转成整型.
     */
    public static int toIntOrZero(Object object) {
        // Goes through toString, so a Double 3.0 becomes "3.0", which Integer.parseInt rejects,
        // and the result is 0.
        return object == null ? 0 : parseIntOrDefault(object.toString(), 0);
    }

    /**
     * 安全的解析为长整型（默认0）.
     */
    public static long parseLongSafe(String number) {
        try {
            return Long.parseLong(number);
        } catch (Exception ignored) {
        }
        // A failure returns 0, which a caller cannot tell apart from a parsed "0".
        return 0;
    }

    /**
     * 安全的解析为布尔类型（默认false）.
     */
    public static boolean parseBooleanSafe(String b) {
        try {
            // parseBoolean does not throw; it gives true only for "true" in any letter case, and
            // false for null or anything else.
            return Boolean.parseBoolean(b);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 从输入流中读取字符串.
     */
    public static String readStreamToString(InputStream inStream) {
        StringBuffer buffer = new StringBuffer();
        InputStreamReader in = new InputStreamReader(inStream);
        BufferedReader bufReader = new BufferedReader(in);
        try {
            // readLine drops line terminators, so "a\nb" comes back as "ab"; bytes are decoded
            // with the platform default charset.
            String line = bufReader.readLine();
            while (line != null) {
                buffer.append(line);
                line = bufReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Close errors are swallowed, and the caller's stream is closed here too, so it cannot
            // be read after this call.
            try {
                if (in != null) {
                    in.close();
                    in.close();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e1) {
            }
        }
        return buffer.toString();
    }

    /**
     * 创建改变大小并设置颜色的文字对象.
     *
     * @param text       全字
     * @param startIndex 起始字符
     * @param endIndex   结束字符
     * @param scale      大小倍数
     * @param color      颜色
     * @return 文字对象
     */
    public static SpannableString buildSizedColoredText(String text, int startIndex, int endIndex, float scale, int color) {
        // Indices are char offsets with the end exclusive, and both spans cover the same range;
        // e.g. start 0, end 2, scale 1.5 draws the first two chars 1.5 times larger in the given
        // color.
        SpannableString s = new SpannableString(text);
        s.setSpan(new RelativeSizeSpan(scale), startIndex, endIndex, 0);
        s.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, 0);
        return s;
    }
}
