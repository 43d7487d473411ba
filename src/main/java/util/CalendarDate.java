/*
 * Wraps a java.util.Calendar to parse, shift and format calendar dates, and offers static helpers
 * that do the same for java.util.Date values. Text input goes through parseInto, which sets only
 * year, month and day, so the time of day stays whatever the Calendar held before. The yyyyMMdd
 * string from formatCalendar underlies toString, the ISO and slash forms, equals and hashCode. The
 * Date helpers build fresh Calendar instances in the default time zone and compare dates by year
 * and day of year.
 */
package util;

import app.errors.PlainRuntimeException;
import java.util.Calendar;
import java.util.Date;

/**
 * Simple utility for converting between date string formats and extracting parts of dates
 */
public final class CalendarDate {

    private static final boolean verbose = false;

    /**
     * Holds the date for all instance methods; the Calendar-taking constructor stores the caller's
     * object itself, so later changes on either side are shared.
     */
    private Calendar calendar = null;

    /**
     * Creates a Calendar with the system's current date.
     */
    public CalendarDate() {
        this.calendar = Calendar.getInstance();
    }

    /**
     * Constructs a Calendar out of a String
     *
     * @param dateString "YYYYMMDD", "YYYY-MM-DD", "YYYY/MM/DD", "DD-MM-YYYY" or "DD/MM/YYYY"
     */
    private CalendarDate(String dateString) {
        this();
        // this() has already set the current instant, and parseInto replaces only the date fields,
        // so the hour, minute and second of construction remain.
        parseInto(dateString, this.calendar);
    }

    /**
     * Constructs a Calendar out of a Date instance
     */
    private CalendarDate(Date date) {
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(date);
    }

    private CalendarDate(Calendar date) {
        this.calendar = date;
    }

    private static void parseInto(String dateString, Calendar calendar) {
        if (dateString != null) {
            if (dateString.length() == 8) {
                // Eight characters are read as yyyyMMdd by position; the month is reduced by one
                // because Calendar months count from 0, and non-digit text makes Integer.parseInt
                // throw NumberFormatException.
                calendar.set(Integer.parseInt(dateString.substring(0, 4)), Integer.parseInt(dateString.substring(4, 6)) - 1, Integer.parseInt(dateString.substring(6, 8)));
            } else if (dateString.length() >= 10) {
                // A separator at index 4 and index 7 means the year comes first; either '-' or '/'
                // is accepted at each spot, mixed or not, and characters after index 9 are
                // ignored.
                if (((dateString.charAt(4) == '-' || dateString.charAt(4) == '/') && (dateString.charAt(7) == '-' || dateString.charAt(7) == '/'))) {
                    calendar.set(Integer.parseInt(dateString.substring(0, 4)), Integer.parseInt(dateString.substring(5, 7)) - 1, Integer.parseInt(dateString.substring(8, 10)));
                } else if (((dateString.charAt(2) == '-' || dateString.charAt(2) == '/') && (dateString.charAt(5) == '-' || dateString.charAt(5) == '/'))) {
                    calendar.set(Integer.parseInt(dateString.substring(6, 10)), Integer.parseInt(dateString.substring(3, 5)) - 1, Integer.parseInt(dateString.substring(0, 2)));
                }
            } else {
                // Lengths below 8 and length 9 are rejected with the input text as the message.
                throw new PlainRuntimeException(dateString);
            }
            if (calendar == null) {
                throw new PlainRuntimeException(dateString);
            }
        } else {
            // A null string is rejected with a message of "null".
            throw new PlainRuntimeException(dateString);
        }
    }

    /**
     * Uses Calendar.add, so overflow carries into larger fields; mutates this object and returns
     * it for chaining.
     */
    private CalendarDate addField(int unit, int value) {
        this.calendar.add(unit, value);
        return (this);
    }

    /**
     * Uses Calendar.set on the shared calendar and returns this so calls can be chained.
     */
    private CalendarDate setField(int unit, int value) {
        this.calendar.set(unit, value);
        return (this);
    }

    // iso
    private String toIsoString() {
        if (this.calendar != null) {
            StringBuffer sb = new StringBuffer(formatCalendar(this.calendar));
            // The first insert turns yyyyMMdd into yyyy-MMdd, which moves the month end to index
            // 7, where the second hyphen goes.
            sb.insert(4, "-").insert(7, "-");
            return (sb.toString());
        } else return null;
    }

    private static String formatIsoDate(Date date) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            StringBuffer sb = new StringBuffer(formatCalendar(calendar));
            sb.insert(4, "-").insert(7, "-");
            return (sb.toString());
        } else return null;
    }

    // slash
    private String toSlashDate() {
        if (this.calendar != null) {
            String date = formatCalendar(this.calendar);
            // Rearranges the yyyyMMdd text so the month comes first, then the day, then the year.
            date = date.substring(4, 6) + "/" + date.substring(6, 8) + "/" + date.substring(0, 4);
            return (date);
        } else return null;
    }

    private static String formatSlashDate(Date date) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String sDate = formatCalendar(calendar);
            sDate = sDate.substring(4, 6) + "/" + sDate.substring(6, 8) + "/" + sDate.substring(0, 4);
            return (sDate);
        } else return null;
    }

    // calendar
    @Override
    public final String toString() {
        if (this.calendar != null) {
            String date = formatCalendar(this.calendar);
            return (date);
        } else return null;
    }

    private Date toDate() {
        if (this.calendar != null) {
            // Builds a new Date from the millisecond value, so changing the result does not touch
            // the wrapped calendar.
            return (new Date(this.calendar.getTime().getTime()));
        } else return null;
    }

    private String formatLongDate() {
        if (this.calendar != null) {
            String date = "";
            // Calendar.MONTH is 0-based, so case 0 is the first month; the day is appended without
            // zero padding.
            switch (this.calendar.get(Calendar.MONTH)) {
                case 0:
                    date += "January";
                    break;
                case 1:
                    date += "February";
                    break;
                case 2:
                    date += "March";
                    break;
                case 3:
                    date += "April";
                    break;
                case 4:
                    date += "May";
                    break;
                case 5:
                    date += "June";
                    break;
                case 6:
                    date += "July";
                    break;
                case 7:
                    date += "August";
                    break;
                case 8:
                    date += "September";
                    break;
                case 9:
                    date += "October";
                    break;
                case 10:
                    date += "November";
                    break;
                case 11:
                    date += "December";
                    break;
            }
            date += " " + this.calendar.get(Calendar.DAY_OF_MONTH) + ", " + this.calendar.get(Calendar.YEAR);
            return (date);
        } else return null;
    }

    @Override
    public final boolean equals(Object compare) {
        // Only the yyyyMMdd text is compared, so the time of day is ignored. Null and any other
        // type are not equal.
        if (compare instanceof CalendarDate && formatCalendar(((CalendarDate) compare).calendar).equals(formatCalendar(this.calendar))) {
            return (true);
        }
        return (false);
    }

    /**
     * Hashes the same yyyyMMdd text that equals compares, so dates equal under equals get equal
     * hash codes regardless of time of day.
     */
    @Override
    public final int hashCode() {
        return formatCalendar(this.calendar).hashCode();
    }

    private boolean sameDateAs(CalendarDate anotherDate) {
        // Same test as equals but typed to CalendarDate; a null argument throws
        // NullPointerException when its calendar field is read.
        if (formatCalendar(anotherDate.calendar).equals(formatCalendar(this.calendar))) {
            return (true);
        }
        return (false);
    }

    private static String formatToday() {
        Calendar calendar = Calendar.getInstance();
        String date = formatCalendar(calendar);
        return (date);
    }

    /**
     * Return an 8 character String for a date in the form yyyyMMdd,
     * where YEAR == 4 chrs, MONTH == 2 chrs, and DAY == 2 chrs
     */
    public static String formatDate(Date aDate) {
        if (aDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(aDate);
            return formatCalendar(calendar);
        } else {
            throw new NullPointerException("null date");
        }
    }

    /**
     * @param yyyymmdd a date string in one of the formats accepted by parseInto
     */
    private static Date parseDate(String yyyymmdd) {
        if (yyyymmdd != null) {
            // Starting from the current instant means the returned Date carries the present time
            // of day with the parsed year, month and day.
            Calendar calendar = Calendar.getInstance();
            parseInto(yyyymmdd, calendar);
            return (new Date(calendar.getTime().getTime()));
        } else {
            throw new NullPointerException("null date");
        }
    }

    /**
     * @param yyyymmdd a date string in one of the formats accepted by parseInto
     */
    private static java.sql.Date parseSqlDate(String yyyymmdd) {
        if (yyyymmdd != null) {
            Calendar calendar = Calendar.getInstance();
            parseInto(yyyymmdd, calendar);
            // Same steps as parseDate, wrapped in java.sql.Date from the same millisecond value.
            return (new java.sql.Date(calendar.getTime().getTime()));
        } else {
            throw new NullPointerException("null date");
        }
    }

    public static String formatCalendar(Calendar calendar) {
        String date = "";
        int year = calendar.get(calendar.YEAR);
        int month = calendar.get(calendar.MONTH) + 1;
        int day = calendar.get(calendar.DATE);

        // day
        for (int i = 0; i < 2; i++) {
            // Digits are prepended lowest first and each loop runs a fixed count, so values are
            // zero-padded, e.g. day 7 yields "07" and month index 0 yields "01"; a year above 9999
            // keeps only its last four digits.
            date = day % 10 + date;
            day /= 10;
        }

        // month
        for (int i = 0; i < 2; i++) {
            date = month % 10 + date;
            month /= 10;
        }

        // year
        for (int i = 0; i < 4; i++) {
            date = year % 10 + date;
            year /= 10;
        }

        return (date);
    }

    private static boolean isSameDay(Date thisDate, Date thatDate) {
        if (thisDate != null && thatDate != null) {
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            calendar1.setTime(thisDate);
            calendar2.setTime(thatDate);
            // Matching year and day of year means the same calendar day whatever the times; a null
            // argument gives false.
            if (calendar1.get(calendar1.YEAR) == calendar2.get(calendar2.YEAR) && calendar1.get(calendar1.DAY_OF_YEAR) == calendar2.get(calendar2.DAY_OF_YEAR)) {
                return (true);
            } else {
                return (false);
            }
        } else {
            return (false);
        }
    }

    /**
     * Is lhs <em>strictly</em> before rhs by calendar day?
     */
    private static boolean isBefore(Date lhs, Date rhs) { // lhs < rhs
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(lhs);
        calendar2.setTime(rhs);

        // A later year settles the answer; in the same year the day of year decides, and an
        // earlier year falls through to true.
        if (calendar1.get(calendar1.YEAR) > calendar2.get(calendar2.YEAR)) {   // is lhs year after rhs year?
            return (false);
        } else if (calendar1.get(calendar1.YEAR) == calendar2.get(calendar2.YEAR) && calendar1.get(calendar1.DAY_OF_YEAR) >= calendar2.get(calendar2.DAY_OF_YEAR)) {
            return (false);                                                     // same year, but lhs day not before rhs day
        } else {
            return (true);
        }                                                                       // ... else, lhs is before.
    }

    /**
     * Is lhs on or before rhs by calendar day?
     */
    private static boolean isOnOrBefore(Date lhs, Date rhs) { // lhs <= rhs
        boolean isOn = false;
        // A same-day match returns true at once; otherwise the strict before test below decides.
        if (lhs != null && rhs != null) {
            // if lhs and rhs not null, true if the same day
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            calendar1.setTime(lhs);
            calendar2.setTime(rhs);
            isOn = calendar1.get(calendar1.YEAR) == calendar2.get(calendar2.YEAR) && calendar1.get(calendar1.DAY_OF_YEAR) ==
             calendar2.get(calendar2.DAY_OF_YEAR);
        }

        if (isOn) return (true);

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(lhs);
        calendar2.setTime(rhs);
        if (calendar1.get(calendar1.YEAR) > calendar2.get(calendar2.YEAR)) {   // is lhs year after rhs year?
            return (false);
        } else if (calendar1.get(calendar1.YEAR) == calendar2.get(calendar2.YEAR) && calendar1.get(calendar1.DAY_OF_YEAR) >= calendar2.get(calendar2.DAY_OF_YEAR)) {
            return (false);                                                     // same year, but lhs day not before rhs day
        } else {
            return (true);
        }                                                                       // ... else, lhs is before.
    }

    /**
     * Create a CalendarDate for the last day of a month and year
     */
    private static CalendarDate forMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();                           // use current time as the default values
        // Setting day 1 first keeps a lenient Calendar from rolling over, e.g. when today's day is
        // 31 and the target month has 30 days, so getActualMaximum reads the intended month; month
        // here is 1-based.
        calendar.set(year, month - 1, 1);
        calendar.set(year, month - 1, calendar.getActualMaximum(calendar.DAY_OF_MONTH));
        return (new CalendarDate(calendar));
    }

    /**
     * Returns the last day of the month of lhs
     */
    private static Date lastDayOfMonth(Date lhs) {
        Calendar calendar = Calendar.getInstance();                           // use current time as the default values
        calendar.setTime(lhs);
        // The time of day comes from lhs, since setTime replaced the current values.
        calendar.set(calendar.DATE, calendar.getActualMaximum(calendar.DAY_OF_MONTH));
        return (calendar.getTime());
    }

    /**
     * Returns the Sunday on or before lhs
     */
    private static Date firstDayOfWeek(Date lhs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lhs);
        // Steps back at most six days; a Sunday input is returned as is, and Calendar.add carries
        // across year boundaries.
        while (calendar.get(calendar.DAY_OF_WEEK) != calendar.SUNDAY) {
            calendar.add(calendar.DAY_OF_YEAR, -1);
        }
        return (calendar.getTime());
    }
}
