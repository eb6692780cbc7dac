/*
 * Describes one day that has cloud recordings, keyed by an uploadDay string in yyyy-MM-dd form,
 * with a total duration and a selection status. For the time getters, the day string is parsed in
 * the zone named by timeZoneId, or in the device default when that is empty, to get the day's
 * start and end as epoch seconds; compareTo uses the start, so sorting puts later days first. The
 * string getters instead cut fixed character positions out of uploadDay and rely on that exact
 * layout.
 */
package com.calverex.smart.camera.middleware.cloud.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@Keep
public class CloudDayBean implements Comparable<CloudDayBean> {
    private static String FORMAT_SHORT = "yyyy-MM-dd";
    private int sumDuration;
    private String uploadDay;
    /**
     * These two fields are written only by the two time getters, so toString shows 0 for them
     * until those getters have run.
     */
    private long currentDayStart;
    private long currentDayEnd;
    private String timeZoneId;
    private STATUS status = STATUS.UN_SELECT;

    /**
     * Returns the next midnight in the given zone as epoch seconds: it zeroes hour, minute and
     * second, then adds one calendar day, so on a day when the zone shifts its clocks the span is
     * 23 or 25 hours rather than 86400 seconds.
     */
    private int getTodayEnd(Date date, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return (int)(calendar.getTimeInMillis() / 1000);
    }

    /**
     * Milliseconds are not cleared, but the integer division by 1000 drops them for any date after
     * 1970.
     */
    private int getTodayStart(Date date, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return (int)(calendar.getTimeInMillis() / 1000);
    }

    /**
     * A ParseException is printed and yields null instead of propagating to the caller.
     */
    private static Date parse(String dateString, String format, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(timeZone);
        Date date = null;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private TimeZone getTimeZone() {
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a misspelt
        // timeZoneId gives GMT day bounds.
        return TextUtils.isEmpty(timeZoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
    }

    public CloudDayBean() {
    }

    public long getCurrentDayEndTime() {
        currentDayEnd =  getTodayEnd(parse(uploadDay, FORMAT_SHORT, getTimeZone()), getTimeZone());
        return currentDayEnd;
    }

    /**
     * Recomputed on every call. compareTo calls this for both objects.
     */
    public long getCurrentStartDayTime() {
        // For example, with a zone eight hours ahead of UTC, the start is that zone's midnight,
        // which is 16:00 UTC of the previous day, returned in seconds.
        currentDayStart = getTodayStart(parse(uploadDay, FORMAT_SHORT, getTimeZone()), getTimeZone());
        return currentDayStart;
    }

    public String getDay () {
        if (uploadDay != null) {
            try {
                // Index 8 onward is the day part; a string shorter than 8 characters makes
                // substring throw, which is turned into null.
                return uploadDay.substring(8);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public String getMonth () {
        if (uploadDay != null) {
            try {
                // Characters 5 and 6, the month; a string shorter than 7 characters returns null.
                return uploadDay.substring(5, 7);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public String getMonthAndDay () {
        if (uploadDay != null) {
            try {
                // Drops the year and its dash, then turns the remaining dash into a dot, giving
                // MM.dd.
                return uploadDay.substring(5).replace("-", ".");
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public STATUS getStatus() {
        return status;
    }

    public int getSumDuration() {
        return sumDuration;
    }

    public String getUploadDay() {
        return uploadDay;
    }

    public String getYear () {
        if (uploadDay != null) {
            try {
                return uploadDay.substring(0,4);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public String getYearAndMonth () {
        if (uploadDay != null) {
            try {
                // The first seven characters without the dash, giving yyyyMM.
                return uploadDay.substring(0,7).replace("-", "");
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public String getYearAndMonthAndDay () {
        if (uploadDay != null) {
            try {
                return uploadDay.replace("-", "");
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    public void setStatus(STATUS status) {
        this.status = status;
    }

    public void setSumDuration(int sumDuration) {
        this.sumDuration = sumDuration;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setUploadDay(String uploadDay) {
        this.uploadDay = uploadDay;
    }

    @NonNull
    @Override
    public String toString() {
        return "CloudDayBean{" +
                "sumDuration=" + sumDuration +
                ", uploadDay='" + uploadDay + '\'' +
                ", currentDayStart=" + currentDayStart +
                ", currentDayEnd=" + currentDayEnd +
                ", status=" + status +
                ", timeZoneId='" + timeZoneId + '\'' +
                '}';
    }

    /**
     * Orders later days first. Equal days compare as 0. It compares freshly computed starts of
     * both objects.
     */
    @Override
    public int compareTo(@NonNull CloudDayBean o) {
        //started in recently
        return Long.compare(o.getCurrentStartDayTime(), getCurrentStartDayTime());
    }

    @Keep
    public enum STATUS {
        SELECT, UN_SELECT
    }
}
