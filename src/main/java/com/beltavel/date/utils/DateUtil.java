/*
 * Turns timestamps into Chinese display text, measured against the device clock. It produces
 * relative "how long ago" labels from seconds or from milliseconds, and a plain year-month-day
 * date. Both relative methods follow the same steps: take the elapsed milliseconds, derive whole
 * days, hours, minutes and seconds by integer division, and read a month count by treating that
 * span as a UTC date. It also hides the day column of a DatePickerDialog through reflection.
 */
package com.beltavel.date.utils;

import android.app.DatePickerDialog;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

//时间格式转换处理
public class DateUtil {

	/**
	 * 多少小时，多少天，多少个月前。。。。。。。
	 * 
	 * @param seconds
	 *            以秒为单位
	 * @return
	 */
	public static String getTime(long seconds) {
		String time = null;
		Date endTime = new Date();
		Date startTime = new Date(seconds * 1000);//需要转换为毫秒
		long l_s = endTime.getTime() - startTime.getTime(); // 获取两个时间相差的毫秒数

		Calendar c1 = Calendar.getInstance();
		c1.setTime(endTime);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(startTime);

		int monthInt = c1.get(Calendar.MONTH) + 1 - (c2.get(Calendar.MONTH) + 1);

		// Each unit is a whole count from integer division, for example 90,000,000 ms gives day 1
		// and hour 25.
		int day = (int) Math.ceil(l_s / (1000 * 60 * 60 * 24)); // 核心，由于是毫秒值，需要除以s,min，hour，day
		int hour = (int) Math.ceil(l_s / (1000 * 60 * 60));
		int min = (int) Math.ceil(l_s / (1000 * 60));
		int s = (int) Math.ceil(l_s / (1000));

		// 相差的毫秒数按UTC读成日期，月份才是从0起的整月数（与设备时区无关）
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTime(new Date(l_s));
		// Example: a gap of 40 days lands on 10 February 1970 UTC, so month is 1 and the result is
		// "1个月前".
		int month = calendar.get(Calendar.MONTH);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

		// Checks run from the coarsest unit down and the first match wins: month 4 or more shows
		// the start date, 1 shows one month, and 2 or 3 show three months. Only a month of 0
		// reaches the day, hour, minute and second cases.
		if (month > 3) {
			time = format.format(startTime);
		} else if (month != 0 && month <= 1) {
			time = "1个月前";
		} else if (month != 0 && month <= 3) {
			time = "3个月前";
		} else if (day == 15) {
			time = "半个月前";
		} else if (day != 0) {
			time = day + "天" + "前";
		} else if (hour != 0) {
			time = hour + "小时" + "前";
		} else if (min != 0) {
			time = min + "分钟" + "前";
		} else {
			// Reached when less than one minute has passed, for example 42,500 ms gives "42秒前".
			time = s + "秒" + "前";
		}

		return time;

	}

	/**
	 * 多少小时，多少天，多少个月前。。。。。。。
	 * 
	 * @param milliseconds
	 *            以毫秒为单位
	 * @return
	 */
	public static String getTime1(long milliseconds) {
		String time = null;
		Date endTime = new Date();
		// Same steps as getTime, but the input is already in milliseconds, so nothing is scaled by
		// 1000.
		Date startTime = new Date(milliseconds);
		long l_s = endTime.getTime() - startTime.getTime(); // 获取两个时间相差的毫秒数

		Calendar c1 = Calendar.getInstance();
		c1.setTime(endTime);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(startTime);

		int monthInt = c1.get(Calendar.MONTH) + 1 - (c2.get(Calendar.MONTH) + 1);

		int day = (int) Math.ceil(l_s / (1000 * 60 * 60 * 24)); // 核心，由于是毫秒值，需要除以s,min，hour，day
		int hour = (int) Math.ceil(l_s / (1000 * 60 * 60));
		int min = (int) Math.ceil(l_s / (1000 * 60));
		int s = (int) Math.ceil(l_s / (1000));

		// 相差的毫秒数按UTC读成日期，月份才是从0起的整月数（与设备时区无关）
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTime(new Date(l_s));
		int month = calendar.get(Calendar.MONTH);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

		if (month > 3) {
			time = format.format(startTime);
		} else if (month != 0 && month <= 1) {
			time = "1个月前";
		} else if (month != 0 && month <= 3) {
			time = "3个月前";
		} else if (day == 15) {
			time = "半个月前";
		} else if (day != 0) {
			time = day + "天" + "前";
		} else if (hour != 0) {
			time = hour + "小时" + "前";
		} else if (min != 0) {
			time = min + "分钟" + "前";
		} else {
			time = s + "秒" + "前";
		}

		return time;

	}

	/**
	 * 当前日历的时间
	 * 
	 * @return
	 */
	public int getYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		return year;
	}

	/**
	 * 隐藏时间选择框的日
	 * 
	 * @param datePickerDialog
	 */
	public static void hidDay(DatePickerDialog datePickerDialog) {
		hidDatePicker(datePickerDialog.getDatePicker());
	}

	/**
	 * 利用反射隐藏DatePicker的日选择视图
	 * 
	 * @param datePicker
	 */
	private static void hidDatePicker(DatePicker datePicker) {
		Field field_day = null;
		Class<? extends DatePicker> datePickerClass = datePicker.getClass();
		try {
			// Picks the private field name by API level: mDaySpinner above 14, mDayPicker
			// otherwise, looked up on the picker's runtime class.
			if (Build.VERSION.SDK_INT > 14) {
				field_day = datePickerClass.getDeclaredField("mDaySpinner");
			} else {
				field_day = datePickerClass.getDeclaredField("mDayPicker");
			}
			field_day.setAccessible(true);
			View dayPicker = (View) field_day.get(datePicker);
			// GONE removes the day column from layout and leaves year and month. Any reflection
			// failure is caught and leaves the picker unchanged.
			dayPicker.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取具体时间
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static String getDateTime(long milliseconds) {
		String time = null;
		Date startTime = new Date(milliseconds);
		// Formats in the device's default time zone, so the same milliseconds can show a different
		// day on another device.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		time = format.format(startTime);
		return time;
	}

}
