/*
 * Groups a calendar date (year, month, day, dayOfWeek) with a list of appointment times for that
 * date.
 */
package com.welritra.quhao.vo;

import java.util.List;

public class AppointmentDateTime {

    public List<AppointmentTime> appointmentTimes;

    public int year;

    public int month;

    public int day;

    public int dayOfWeek;
}
