package com.welritra.quhao.vo;

/**
 * A time of day with no date. AppointmentDateTime supplies the day.
 */
public class AppointmentTime {

    /**
     * The hour of day.
     */
    public int hour;

    /**
     * The minute of hour.
     */
    public int minute;

    /**
     * The second of minute.
     */
    public int second;

}
