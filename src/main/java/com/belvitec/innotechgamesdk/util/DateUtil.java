/*
 * Date helpers built on Calendar and SimpleDateFormat, all using the default time zone and locale.
 * They compare a clock time of today with now, test whether a timestamp falls in the current day,
 * week or month, give the weekday as a number or a Chinese label, and reformat yyyy-MM-dd text.
 * Each formatter is created inside the method that uses it, so no SimpleDateFormat instance is
 * shared between calls.
 */
package com.belvitec.innotechgamesdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    // 常用日期格式
    public static final String DATE_MONTH_DAY = "MM/dd";
    public static final String DATE_MONTH_DAY_CH = "MM月dd日";
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Joins today's date with laterTime, which must be HH:mm. It returns 1 if that moment is still
     * ahead, -1 if it has passed, 0 if it equals now to the millisecond, and -2 if the text cannot
     * be parsed. For example, at 14:00 the input 15:30 gives 1. The parsed time has zero seconds
     * and milliseconds, so 0 is rare.
     */
    public static int compareTimeByNow(String laterTime) {
        int ret;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date startD;
            startD = sdf.parse(getCurrentDateString(null) + " " + laterTime);
            Date now = new Date();
            if (startD.getTime() > now.getTime())
                ret = 1;
            else if (startD.getTime() < now.getTime())
                ret = -1;
            else
                ret = 0;
        } catch (ParseException e) {
            e.printStackTrace();
            return -2;
        }
        return ret;
    }

    /**
     * 是不是本周
     * @param timeStamp
     * @return
     */
    public static boolean isThisWeek(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        // WEEK_OF_YEAR follows the default locale's first day of the week, so which days count as
        // the same week depends on the locale.
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        calendar.setTime(new Date(timeStamp));
        int paramWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        // Week numbers recur every year, so the same week is also at most a week away (an hour more
        // across a DST change).
        return paramWeek == currentWeek
                && Math.abs(System.currentTimeMillis() - timeStamp) < 8L * 24 * 60 * 60 * 1000;
    }



    /**
     * 获取当前时间 周几
     * @return
     */
    public static int getCurrentDay(){
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 and mapping 0 to 7
		// gives Monday = 1 through Sunday = 7; for example, Sunday gives 1 - 1 = 0, which becomes
		// 7.
		int day = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day == 0){
            day = 7;
        }
        return day;
	}

    /**
     * 是不是今天
     * @param timeStamp
     * @return
     */
    public static boolean isToday(long timeStamp) {
        return isThisTime(timeStamp, "yyyy-MM-dd");
    }

    /**
     * 是不是同一月
     * @param timeStamp
     * @return
     */
    public static boolean isThisMonth(long timeStamp){
        return isThisTime(timeStamp, "yyyy-MM");
    }

    /**
     * Both times are formatted with the same pattern and the strings are compared, so fields finer
     * than the pattern are ignored. With yyyy-MM, any two moments in the same month and year
     * match.
     */
    private static boolean isThisTime(long timeStamp, String pattern) {
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String param = sdf.format(date);//参数时间
        String now = sdf.format(new Date());//当前时间
        if (param.equals(now)) {
            return true;
        }
        return false;
    }


    /**
	 * 把日期Date 转换为指定格式的 String
	 *
	 * @param date
	 * @param datePattern
	 * @return the date time string
	 */
	public static String DateToString(Date date, String datePattern) {
		if (datePattern == null || datePattern.length() == 0) {
			datePattern = DEFAULT_DATE_FORMAT;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
		return formatter.format(date);
	}

	/**
	 * 获取当前的日期
	 *
	 * @return the date time string
	 */
	public static String getCurrentDateString(String datePattern) {
		if (datePattern == null || datePattern.length() == 0) {
			datePattern = DEFAULT_DATE_FORMAT;
		}
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
		return formatter.format(date);
	}

	/**
	 * 获取当前日期
	 * @return
	 */
	public static String getCurrentDateString() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
		return formatter.format(date);
	}


	/**
	 * 结束日期比起始日期晚一周以上时返回true
	 * @param startDateTime 起始日期
	 * @param endDateTime 结束日期
	 * @return boolean
	 */
	public static boolean moreThanAWeek(String startDateTime, String endDateTime) {
		// The Date(String) constructor uses the deprecated Date.parse rules and throws
		// IllegalArgumentException on text it cannot read. The gap must exceed 7 × 24 h =
		// 604800000 ms, so a gap of exactly one week returns false.
		Date startDate = new Date(startDateTime);
		Date endDate = new Date(endDateTime);
		return endDate.getTime() - startDate.getTime() > 7L * 24L * 60L * 60L * 1000L;
	}

    /**
     * 由日期判断星期几
     *
     * @param dateString
     * @return
     */
    public static String dayForWeek(String dateString) {
        String str = "星期";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // If parsing fails, the calendar keeps the current date, so today's weekday is returned
        // rather than an error.
        try {
            Date date = format.parse(dateString);
            calendar.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                str += "天";
                break;
            case Calendar.MONDAY:
                str += "一";
                break;
            case Calendar.TUESDAY:
                str += "二";
                break;
            case Calendar.WEDNESDAY:
                str += "三";
                break;
            case Calendar.THURSDAY:
                str += "四";
                break;
            case Calendar.FRIDAY:
                str += "五";
                break;
            case Calendar.SATURDAY:
                str += "六";
                break;
        }
        return str;
    }
    
    /**
     * Maps 1 to 7 onto the Chinese numerals for Monday through Sunday, matching getCurrentDay's
     * numbering. Any other text gives an empty string, and null throws because equals is called on
     * it.
     */
    public static String numberForWeek(String numberString) {
    	String string = "";
    	if (numberString.equals("1")) {
			string = "一";
		}else if (numberString.equals("2")) {
			string = "二";
		}else if (numberString.equals("3")) {
			string = "三";
		}else if (numberString.equals("4")) {
			string = "四";
		}else if (numberString.equals("5")) {
			string = "五";
		}else if (numberString.equals("6")) {
			string = "六";
		}else if (numberString.equals("7")) {
			string = "日";
		}
    	return string;
    }

    // 转变日期的格式(MM/dd)
  	public static String changeDateFormat1(String date) throws ParseException {
  		// The input must begin with yyyy-MM-dd; otherwise parse throws ParseException, which
  		// passes to the caller. The year is dropped and month and day are kept, separated by a
  		// slash.
  		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
  		Date date1 = format1.parse(date);
  		return DateUtil.DateToString(date1, DATE_MONTH_DAY);
  	}

  	// 转变日期的格式(MM月dd日)
  	public static String changeDateFormat2(String date) throws ParseException {
  		// Parsed the same way as changeDateFormat1, but the output uses the Chinese month and day
  		// markers.
  		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
  		Date date1 = format1.parse(date);
  		return DateUtil.DateToString(date1, DATE_MONTH_DAY_CH);
  	}

}
