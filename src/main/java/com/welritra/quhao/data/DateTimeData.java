/*
 * Holds a picked date and time as six ints and carries it between screens as a Parcelable.
 * writeToParcel and CREATOR must use the same field order: year, month, day, dayOfWeek, hour,
 * minute. Adding a field means changing both in the same place.
 */
package com.welritra.quhao.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选好的预约日期时间（SelectAppointmentTimeActivity 以 "selectedDateTime" 返回）。month 从 1 开始。
 */
public class DateTimeData implements Parcelable {

	/**
	 * All six fields stay 0 until set; the setters do no range checks.
	 */
	private int year;
	private int month;
	private int day;
	private int dayOfWeek;
	private int hour;
	private int minute;

	public DateTimeData() {
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(year);
		dest.writeInt(month);
		dest.writeInt(day);
		dest.writeInt(dayOfWeek);
		dest.writeInt(hour);
		dest.writeInt(minute);
	}

	public static final Parcelable.Creator<DateTimeData> CREATOR = new Parcelable.Creator<DateTimeData>() {
		public DateTimeData createFromParcel(Parcel source) {
			// Reads in exactly the write order; a mismatch would shift every later value into the
			// wrong field.
			DateTimeData data = new DateTimeData();
			data.year = source.readInt();
			data.month = source.readInt();
			data.day = source.readInt();
			data.dayOfWeek = source.readInt();
			data.hour = source.readInt();
			data.minute = source.readInt();
			return data;
		}

		public DateTimeData[] newArray(int size) {
			return new DateTimeData[size];
		}
	};
}
