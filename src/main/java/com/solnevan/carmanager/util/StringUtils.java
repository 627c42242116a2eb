/*
 * Static helpers for validating input by regular expression, formatting money and dates, and
 * turning timestamps into relative text. Each validator returns false for null instead of
 * throwing. The date helpers build a new SimpleDateFormat on each call, using the default locale
 * and time zone.
 */
package com.solnevan.carmanager.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串校验、金额和日期格式化
 */
public class StringUtils {

    /**
     * 为空：null、空串，或 JSON 的 null 取成字符串后的 "null"
     */
    public static boolean isNull(String s) {
        // Whitespace is not trimmed, so a single space counts as not empty.
        return s == null || s.length() == 0 || "null".equals(s);
    }

    /** 手机号：1 开头的 11 位数字 */
    public static boolean isMobile(String s) {
        // The second digit must be 3 to 9, so an eleven-digit number starting with 12 is rejected.
        return s != null && s.matches("^1[3-9]\\d{9}$");
    }

    /** 固定电话：可带区号，如 010-12345678、02112345678、1234567 */
    public static boolean checkDial(String s) {
        return s != null && s.matches("^(0\\d{2,3}-?)?\\d{7,8}$");
    }

    /** 车牌号：省份简称 + 字母 + 5 位（新能源 6 位）字母或数字，如 京A12345 */
    public static boolean checkCarNo(String s) {
        // The letters must be uppercase, so a lowercase plate fails. The six-character tail makes
        // the whole plate eight characters.
        return s != null && s.matches("^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-Z][A-Z0-9]{5,6}$");
    }

    /** 身份证号：15 位数字，或 17 位数字加一位数字或 X */
    public static boolean isIDcard(String s) {
        // Only the shape is checked, not the birth date or the check digit; a lowercase x is
        // accepted.
        return s != null && s.matches("^(\\d{15}|\\d{17}[\\dXx])$");
    }

    /** 整数（只含数字） */
    public static boolean isInt(String s) {
        // Leading zeros pass, as in "007", and so do digit strings far longer than an int can
        // hold. Signs are rejected.
        return s != null && s.matches("^\\d+$");
    }

    /** 正整数 */
    public static boolean strIsPositiveInteger(String s) {
        // A leading zero is rejected, so "0" and "05" fail.
        return s != null && s.matches("^[1-9]\\d*$");
    }

    /** 正小数，如 6.35 */
    public static boolean strIsPositiveFloat(String s) {
        // A decimal point is required, so "6" fails. "0.0" matches the pattern but parses to 0 and
        // fails the second test.
        return s != null && s.matches("^(0|[1-9]\\d*)\\.\\d+$") && Double.parseDouble(s) > 0;
    }

    /** 日期 yyyy-MM-dd 加上 day 天后的日期 yyyy-MM-dd */
    public static String getDateStr(String date, int day) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails, the stack trace is printed and the calendar keeps the current
            // time, so the result is today plus day.
            calendar.setTime(df.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A negative day goes back in time; adding past a month's end rolls into the next month
        // and year.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return df.format(calendar.getTime());
    }

    /** 金额保留两位小数的字符串 */
    public static String getMoneyString(double money) {
        // Always two decimals, so 5 gives "5.00". Rounding uses DecimalFormat's default HALF_EVEN,
        // and the separator follows the default locale.
        return new DecimalFormat("0.00").format(money);
    }

    /** 金额保留两位小数 */
    public static float getMoneyFloat(double money) {
        // Rounds to cents through a long: 3.456 becomes 345.6, which rounds to 346 and gives 3.46
        // as a float.
        return Math.round(money * 100) / 100f;
    }

    /**
     * 时间戳（毫秒）转成相对时间：刚刚、N分钟前、N小时前、N天前，再早的显示 yyyy-MM-dd
     */
    public static String getStandardDate(long time) {
        // A future timestamp gives a negative difference, so minute is below 1 and the result is
        // "刚刚".
        long diff = System.currentTimeMillis() - time;
        // Integer division truncates at each step: 119 seconds is 1 minute, and 90 minutes is 1
        // hour.
        long minute = diff / (60 * 1000);
        long hour = minute / 60;
        long day = hour / 24;
        if (minute < 1) {
            return "刚刚";
        } else if (hour < 1) {
            return minute + "分钟前";
        } else if (day < 1) {
            return hour + "小时前";
        } else if (day < 30) {
            // 30 days or more falls through to the absolute date below.
            return day + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /** 时间戳（毫秒）按 format 格式化 */
    public static String timeStamp2Date(long time, String format) {
        return new SimpleDateFormat(format).format(new Date(time));
    }

    /** 按 format 解析日期，返回时间戳（毫秒）字符串 */
    public static String date2TimeStamp(String date, String format) {
        try {
            // Parsed in the default time zone; text that does not parse gives "0".
            return String.valueOf(new SimpleDateFormat(format).parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }
    }

    /** 当前时间戳（毫秒）字符串 */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** 取数组第 index 项，越界时返回空串 */
    public static String getStringArrayValueByIndex(String[] array, int index) {
        // A null array is handled the same way as an out-of-range index.
        if (array == null || index < 0 || index >= array.length) {
            return "";
        }
        return array[index];
    }
}
