/*
 * Provides a fixed set of seven day-of-week constants, numbered 0 for Sunday through 6 for
 * Saturday, each with a display name. A static block builds them in that order into an
 * unmodifiable list, so a day's id equals its list index, which getDay relies on. getDayOfWeek
 * turns a Date into one of these constants through a Calendar in the Greek zone.
 */
package gr.cyralix.ktel.common.dataobjects.duty;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class MyDayOfWeek implements Serializable {
	private static final long serialVersionUID = 244615934634043828L;
	public final static MyDayOfWeek SUN;
	public final static MyDayOfWeek MON;
	public final static MyDayOfWeek TUE;
	public final static MyDayOfWeek WED;
	public final static MyDayOfWeek THU;
	public final static MyDayOfWeek FRI;
	public final static MyDayOfWeek SAT;
	/**
	 * The index of each day in this list equals its id. The list is unmodifiable, so callers of
	 * getAllDaysOfWeek cannot reorder it.
	 */
	private final static List<MyDayOfWeek> daysOfWeek;

	private int id;
	private String name;

	static {
		List<MyDayOfWeek> list = new Vector<MyDayOfWeek>(7);
		SUN = new MyDayOfWeek(0, "Κυριακή");
		list.add(SUN);
		MON = new MyDayOfWeek(1, "Δευτέρα");
		list.add(MON);
		TUE = new MyDayOfWeek(2, "Τρίτη");
		list.add(TUE);
		WED = new MyDayOfWeek(3, "Τετάρτη");
		list.add(WED);
		THU = new MyDayOfWeek(4, "Πέμπτη");
		list.add(THU);
		FRI = new MyDayOfWeek(5, "Παρασκευή");
		list.add(FRI);
		SAT = new MyDayOfWeek(6, "Σάββατο");
		list.add(SAT);
		daysOfWeek = Collections.unmodifiableList(list);
	}

	/**
	 * Private, so the only instances built in this class are the seven constants; deserialization
	 * can still create further copies.
	 */
	private MyDayOfWeek(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public static List<MyDayOfWeek> getAllDaysOfWeek() {
		return daysOfWeek;
	}

	public static MyDayOfWeek getCurrentDayOfWeek() {
		return getDayOfWeek(new Date());
	}

	public static MyDayOfWeek getDayOfWeek(Date date) {
		MyDayOfWeek dayOfWeek;

		// Uses the Greek time zone, so the same Date gives the same day on every machine whatever
		// its default zone.
		Calendar cal = Calendar.getInstance(MyDate.greekTimeZone);
		cal.setTime(date);

		// Calendar numbers days from 1 (Sunday) to 7 (Saturday), one above these ids, so each
		// value is mapped explicitly.
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			dayOfWeek = SUN;
			break;
		case Calendar.MONDAY:
			dayOfWeek = MON;
			break;
		case Calendar.TUESDAY:
			dayOfWeek = TUE;
			break;
		case Calendar.WEDNESDAY:
			dayOfWeek = WED;
			break;
		case Calendar.THURSDAY:
			dayOfWeek = THU;
			break;
		case Calendar.FRIDAY:
			dayOfWeek = FRI;
			break;
		case Calendar.SATURDAY:
			dayOfWeek = SAT;
			break;
		default:
			throw new RuntimeException("FATAL: Calendar.get(DAY_OF_WEEK) return unknown day");
		}

		return dayOfWeek;
	}

	/**
	 * Relies on list index equalling id: getDay(1) returns MON, and any value outside 0..6 throws
	 * IndexOutOfBoundsException.
	 */
	public static MyDayOfWeek getDay(int dayOfWeekFromSunday) {
		return daysOfWeek.get(dayOfWeekFromSunday);
	}

	public int getDayOfWeekFromSunday() {
		return id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode use only id, so a deserialized copy equals its constant; compare
		// days with equals rather than ==.
		return (obj instanceof MyDayOfWeek)
				&& ((MyDayOfWeek) obj).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
