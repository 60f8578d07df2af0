/*
 * A Date fixed at 12:00:00.000 Europe/Athens on a calendar day, so two MyDate objects for the same
 * day hold the same millisecond value. Every constructor goes through setMyDate(year, month, day).
 * Noon keeps the date stable when whole days are added as milliseconds across a daylight saving
 * change. getDateWithTime derives timestamps on that day, and equals and hashCode rely on the
 * normalized value.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import gr.cyralix.ktel.common.util.KtelJseUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MyDate extends Date implements Serializable {

  private static final long ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

  private static final long serialVersionUID = 3150556113550274617L;

  public static TimeZone greekTimeZone = TimeZone.getTimeZone("Europe/Athens");

  public static Locale greekLocale = new Locale("el", "GR");

  public MyDate(Date date) {
    setMyDate(date.getTime());
  }

  public MyDate(long time) {
    setMyDate(time);
  }

  public MyDate() {
    setMyDate(System.currentTimeMillis());
  }

  /**
   * Date constructor. Automatically normalized to remove time.
   * 
   * @param year
   * @param month
   *          Month of year as Jan==1 ... Dec==12
   * @param day
   */
  public MyDate(int year, int month, int day) {
    setMyDate(year, month, day);
  }

  /**
   * Finds the Athens calendar day of the instant. The +1 offsets Calendar's zero-based month,
   * which the other setMyDate subtracts again.
   */
  private void setMyDate(long time) {
    Calendar c = Calendar.getInstance(greekTimeZone, greekLocale);
    c.setTimeInMillis(time);
    setMyDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
  }

  private void setMyDate(int year, int month, int day) {
    Calendar c = Calendar.getInstance(greekTimeZone, greekLocale);
    // clear() zeroes the milliseconds, and the time is set to noon. For example, any instant on 3
    // May in Athens becomes 3 May 12:00:00.000.
    c.clear();
    c.set(year, month - 1, day, 12, 0, 0);
    super.setTime(c.getTimeInMillis());
  }

  /**
   * Adds plusDays × 86,400,000 ms, which may be negative, and normalizes again. Across a DST day
   * this lands at 11:00 or 13:00 on the target day, which snaps back to noon.
   */
  public MyDate(MyDate date, int plusDays) {
    setMyDate(date.getTime() + ONE_DAY_IN_MILLIS * plusDays);
  }

  public MyDayOfWeek getDayOfWeek() {
    return MyDayOfWeek.getDayOfWeek(this);
  }

  /**
   * Return a Date with the same day of this Date but with the time changed to
   * the specified time in minutes.
   * 
   * @param timeInMinutes
   * @return
   */
  public Date getDateWithTime(int timeInMinutes) {
    // Negative minutes are treated as midnight. For example, 485 splits into 8 h 5 min.
    if (timeInMinutes < 0) {
      timeInMinutes = 0;
    }
    // Minutes of 1440 or more give hours of 24 or more. The default lenient Calendar rolls these
    // into the next day, so 1500 becomes 01:00 on the following day.
    return getDateWithTime(timeInMinutes / 60, timeInMinutes % 60);
  }

  public Date getDateWithTime(int hours, int minutes) {
    Calendar c = Calendar.getInstance(greekTimeZone, greekLocale);
    c.setTimeInMillis(getTime());
    c.set(Calendar.HOUR_OF_DAY, hours);
    c.set(Calendar.MINUTE, minutes);
    c.set(Calendar.SECOND, 0);
    return new Date(c.getTimeInMillis());
  }

  /**
   * Rounding absorbs 23 h and 25 h DST days. For example, 23 h is 0.958 days, which rounds to 1.
   */
  public int differenceInDays(MyDate otherDate) {
    long difference = this.getTime() - otherDate.getTime();
    double differenceInDays = difference / (double) ONE_DAY_IN_MILLIS;
    return (int) Math.round(differenceInDays);
  }

  public boolean isToday() {
    return this.equals(new MyDate());
  }

  /**
   * Inclusive list from dateFrom to dateTo, empty if dateFrom is after dateTo. The loop stops when
   * a generated day equals dateTo, which relies on both being noon-normalized.
   */
  public static List<MyDate> getDayList(MyDate dateFrom, MyDate dateTo) {
    List<MyDate> dutyDates = new ArrayList<MyDate>();
    if (!dateFrom.after(dateTo)) {
      int i = 0;
      while (true) {
        MyDate day = new MyDate(dateFrom, i);
        dutyDates.add(day);
        if (day.equals(dateTo)) {
          break;
        }
        i++;
      }
    }
    return dutyDates;
  }

  @Override
  public long getTime() {
    return super.getTime();
  }

  @Override
  @Deprecated
  public void setTime(long time) {
    // Prints a stack trace and then stores the raw value without noon normalization.
    new RuntimeException("MyDate.setTime(long) called").printStackTrace();
    super.setTime(time);
  }

  @Override
  public String toString() {
    return KtelJseUtil.formatDateWithFullDayOfWeek(this);
  }

  public String toShortString() {
    return KtelJseUtil.formatDateWithShortDayOfWeek(this);
  }

  public String toShortestString() {
    return KtelJseUtil.formatShortDate(this);
  }

  public String toDateOnlyString() {
    return KtelJseUtil.formatDateOnlyDate(this);
  }

  public int[] getYearMonthDay() {
    Calendar c = Calendar.getInstance(greekTimeZone, greekLocale);
    c.setTime(this);
    return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
  }

  @Override
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof MyDate) {
      if (((MyDate) obj).getTime() == getTime()) {
        equal = true;
      }
    } else if (obj instanceof Date) {
      equal = equals(new MyDate((Date) obj));
    }
    return equal;
  }

  @Override
  public int hashCode() {
    return (int) getTime();
  }

}
