/*
 * Parses and formats date strings for display. converTime and ConvertSimpleTime turn times into
 * Chinese relative labels measured against today's local midnight, and the parsers choose a
 * pattern by looking for '/' or '_' in the input. Errors never propagate: stack traces are printed
 * and the input, "", -1 or null is returned instead. Each call builds its own SimpleDateFormat, so
 * no formatter state is shared.
 */
package com.garsalix.edu.kindergartenv2.util;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    /**
     * 时间格式转换
     *
     * @param timeStr
     * @return 相对时间描述,解析失败时返回原字符串
     */
    public static String converTime(String timeStr) {
        // Empty input, or input that fails to parse, comes back unchanged.
        if (!StringUtil.isEmpty(timeStr)) {
            try {
                String forStr = "yyyy-MM-dd";
                // The test is "> 0", so a separator at index 0 does not switch the pattern.
                if (timeStr.indexOf("/") > 0) {
                    forStr = "yyyy/MM/dd";
                }
                if (timeStr.indexOf(":") > 0) {
                    // Text such as "yyyy-MM-dd HH:mm:ss" still parses, because parse(String) may
                    // stop before the end of the text. The seconds are then ignored.
                    forStr += " HH:mm";
                }
                SimpleDateFormat formatter = new SimpleDateFormat(forStr);
                Date date = formatter.parse(timeStr);
                timeStr = getTime(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeStr;
    }


    /**
     * Returns epoch milliseconds for a date-only string, or -1 when the input is empty or does not
     * parse.
     */
    public static long converBirthday(String birthday) {
        if (!StringUtil.isEmpty(birthday)) {
            try {
                String forStr = "yyyy-MM-dd";
                if (birthday.indexOf("/") > 0) {
                    forStr = "yyyy/MM/dd";
                }
                SimpleDateFormat formatter = new SimpleDateFormat(forStr);
                Date date = formatter.parse(birthday);
                return date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }





    public static String getTime(Date date) {

        final String todySDF = "HH:mm";
        final String yesterDaySDF = "昨天 ";
        final String beforYesterDaySDF = "前天 ";
        final String otherSDF = "MM月dd日";
        final String otherYearSDF = "yyyy年MM月dd日";
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        final Date now = new Date();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(now);
        // Hours and minutes are zeroed but seconds and milliseconds keep their current values. The
        // "today" boundary is therefore those seconds past midnight.
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
        String time;
        if (dateCalendar.after(todayCalendar)) {
            // Example: a time 2.5 hours ago gives 9000000 / 3600000 = 2, so "2个小时前". Exactly
            // 3600000 ms fails the strict test and becomes "60分钟前". A future time gives a negative
            // diff and therefore "刚刚".
            long diff = new Date().getTime() - date.getTime();
            if (diff > 3600000) {
                long r = diff / 3600000;
                time = r + "个小时前";
            } else if (diff > 60000) {
                long r = diff / 60000;
                time = r + "分钟前";
            } else {
                time = "刚刚";
            }
        } else {
            //有可能是昨天或者前天
            todayCalendar.add(Calendar.DATE, -1);
            if (dateCalendar.after(todayCalendar)) {
                time = yesterDaySDF + sfd.format(date);
            } else {
                todayCalendar.add(Calendar.DATE, -1);
                if (dateCalendar.after(todayCalendar)) {
                    time = beforYesterDaySDF + sfd.format(date);
                } else {
                    SimpleDateFormat sfd1;
                    // The year is compared with the day before yesterday, not with the current
                    // date. This choice picks between a label with or without the year.
                    if (dateCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
                        sfd1 = new SimpleDateFormat(otherSDF);
                    } else {
                        sfd1 = new SimpleDateFormat(otherYearSDF);
                    }
                    time = sfd1.format(date);
                }
            }
        }

        return time;
    }


    /**
     * Same day buckets as getTime, but anything from today reads "今天". The input must contain
     * seconds to match one of parseDate's patterns.
     */
    public static String ConvertSimpleTime(String dateStr) {
        Date date = parseDate(dateStr);
        // An unparseable string yields "" rather than null.
        if (date == null) return "";
        final String yesterDaySDF = "昨天 ";
        final String beforYesterDaySDF = "前天 ";
        final String otherSDF = "MM月dd日";
        final String otherYearSDF = "yyyy年MM月dd日";
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        final Date now = new Date();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(now);
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        String time;
        if (dateCalendar.after(todayCalendar)) {
            time = "今天";
        } else {
            //有可能是昨天或者前天
            todayCalendar.add(Calendar.DATE, -1);
            if (dateCalendar.after(todayCalendar)) {//昨天
                time = yesterDaySDF;
            } else {
                todayCalendar.add(Calendar.DATE, -1);
                if (dateCalendar.after(todayCalendar)) {//前天
                    time = beforYesterDaySDF;
                } else {
                    SimpleDateFormat sfd1;
                    if (dateCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
                        sfd1 = new SimpleDateFormat(otherSDF);
                    } else {
                        sfd1 = new SimpleDateFormat(otherYearSDF);
                    }
                    time = sfd1.format(date);
                }
            }
        }

        return time;

    }


    /**
     * 返回时间加分秒日期 2011-08-22_21:30:52
     * <p/>
     * 用于消息中心表示日期
     *
     * @return
     */
    public static String getDateForMsgCenter() {
        Date currentTime = new Date();
        // The underscore pattern matches parseDate's third form, so these strings parse back.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        return formatter.format(currentTime);
    }

    /**
     * 返回时间加分秒日期 21:30:52
     *
     * @return
     */
    public static String getTimeNow() {
        return getDateTimeNow("HH:mm:ss");
    }

    /**
     * 返回时、分、秒 2011-08-22 21:30:52
     *
     * @return
     */
    public static String getDateTimeNow() {
        return getDateTimeNow("yyyy-MM-dd HH:mm:ss");
    }

    public static String getDateTimeNow(String fmt) {
        Date currentTime = new Date();
        return formatDate(currentTime, fmt);
    }


    /// 支持 yyyy-MM-dd HH:mm:ss、yyyy/MM/dd HH:mm:ss、yyyy-MM-dd_HH:mm:ss
    public static Date parseDate(String timeStr) {
        // Full seconds are always required. A string containing both '/' and '_' gets the slash
        // pattern because it is checked first.
        String fmatStr = "yyyy-MM-dd HH:mm:ss";
        if (timeStr.indexOf("/") > 0) {
            fmatStr = "yyyy/MM/dd HH:mm:ss";
        } else if (timeStr.indexOf("_") > 0) {
            fmatStr = "yyyy-MM-dd_HH:mm:ss";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(fmatStr);
        Date date = null;
        try {
            date = formatter.parse(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Any exception, such as a bad pattern, yields "".
     */
    public static String formatDate(Date date, String fmt) {
        String time = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(fmt);
            time = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Timestamp extends Date, so the formatter accepts it directly. An empty fmt falls back to
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String TimestampToString(long timestamp, String fmt) {
        String time = "";
        try {
            if (StringUtil.isEmpty(fmt))
                fmt = "yyyy-MM-dd HH:mm:ss";
            Timestamp ts = new Timestamp(timestamp);
            SimpleDateFormat formatter = new SimpleDateFormat(fmt);
            time = formatter.format(ts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }
}
