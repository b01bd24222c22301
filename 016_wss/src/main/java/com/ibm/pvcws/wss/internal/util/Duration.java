/*
 * Holds a signed time span in seven integer fields, from years down to milliseconds, built either
 * from components or by parsing an ISO 8601 duration string such as "-P1Y2M3DT4H5M6.7S". parse
 * runs a character-driven state machine. Each state accepts either a number or a designator letter
 * and stores sign*value in the matching field; anything else raises a WSSException whose message
 * key identifies the state. addTo adds the fields to a Calendar's current fields, carries overflow
 * upward using fixed unit sizes and Gregorian month lengths, and writes the result back. equals
 * compares all seven fields as stored.
 */
package com.ibm.pvcws.wss.internal.util;

import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

import java.util.Calendar;

/**
 * The time duration utility class.
 * 
 */
public class Duration {
    private static final String clsName = Duration.class.getName();

    /**
     * States of the parse machine. Those numbered 1000 or more (ST_T, ST_YEAR, ST_MONTH, ST_DAY,
     * ST_HOUR, ST_MINUTE, ST_SECOND) are the states in which the input may end; parse tests state
     * >= 1000, so the numbering decides where a string may stop.
     */
    private static final int ST_START = 0;
    private static final int ST_NEG = 1;
    private static final int ST_P = 2;
    private static final int ST_DIGIT_YMD = 3;
    private static final int ST_T = 1004;
    private static final int ST_YEAR = 1005;
    private static final int ST_MONTH = 1006;
    private static final int ST_DAY = 1007;
    private static final int ST_DIGIT_MD = 8;
    private static final int ST_DIGIT_D = 9;
    private static final int ST_DIGIT_HMS = 10;
    private static final int ST_HOUR = 1011;
    private static final int ST_MINUTE = 1012;
    private static final int ST_PERIOD = 13;
    private static final int ST_SECOND = 1014;
    private static final int ST_DIGIT_MS = 15;
    private static final int ST_DIGIT_S = 16;
    private static final int ST_DIGIT_MILLI = 17;

    // Our finite state machine is constructed as follows.
    // ST_START ==> [ST_NEG] ==> ST_P ==> [ST_DIGIT_YMD ==> ST_YEAR] ==>
    //              [ST_DIGIT_MD ==> ST_MONTH] ==> [ST_DIGIT_D ==> ST_DAY] ==>
    //              [ST_T ==> ST_DIGIT_HMS ==> ST_HOUR] ==>
    //              [ST_DIGIT_MS ==> ST_MINUTE] ==>
    //              [ST_DIGIT_S ==> ST_SECOND] ==> [ST_PERIOD ==>
    //               ST_DIGIT_MILLI ==> ST_SECOND]

    private static final int ONE_SECOND = 1000;
    /**
     * Together with ONE_SECOND above, these are addTo's carry limits: milliseconds per second,
     * seconds per minute, minutes per hour and hours per day.
     */
    private static final int ONE_MINUTE = 60;
    private static final int ONE_HOUR   = 60;
    private static final int ONE_DAY    = 24;
    /**
     * Days per month, indexed 0 to 11 like Calendar.MONTH; ONE_MONTH1 is for common years and
     * ONE_MONTH2 for leap years, and the two differ only in February.
     */
    private static final int[] ONE_MONTH1 = {31, 28, 31, 30, 31, 30,
                                             31, 31, 30, 31, 30, 31};
    private static final int[] ONE_MONTH2 = {31, 29, 31, 30, 31, 30,
                                             31, 31, 30, 31, 30, 31};
    /**
     * Months per year, the limit at which addTo carries a month overflow into the year.
     */
    private static final int ONE_YEAR   = 12;

    /**
     * Signed amounts kept as parsed and not normalized: "PT90M" keeps 90 minutes, and a leading
     * '-' makes every nonzero field negative.
     */
    private int _year;
    private int _month;
    private int _day;
    private int _hour;
    private int _minute;
    private int _second;
    private int _millisecond;

    /**
     * Zero duration that parse fills in field by field; a field whose designator never appears
     * stays 0.
     */
    private Duration() {
        _year = _month = _day = _hour = _minute = _second = _millisecond = 0;
    }

    /**
     * Constructs a time duration from its components.
     */
    public Duration(int year, int month, int day,
                    int hour, int minute, int second, int millisecond) {
        // The values are stored as given, with no range check or normalization.
        _year = year;
        _month = month;
        _day = day;
        _hour = hour;
        _minute = minute;
        _second = second;
        _millisecond = millisecond;
    }

    /**
     * Parses the specified ISO 8601 duration string and returns the equivalent
     * <code>Duration</code> instance.
     * @param durationstr   the duration string.
     */
    public static Duration parse(String durationstr)
        throws WSSException {
        // state, pointer and sign drive the machine; sign is set only by a leading '-' and
        // multiplies every stored field.
        int state = ST_START;
        int length = durationstr.length();
        int pointer = 0;
        int sign = 1;
        int value = Integer.MAX_VALUE;

        // Datestr is constructed as follows.
        // durationstr == [-] P [<value> Y] [<value> M] [<value> D]
        //                 [T [<value> H] [<value> M] [<value> S]
        //                 [. <value> = {1,2,3}]]

        Duration duration = new Duration();
        // Each pass handles one character or one digit run. Every state either advances pointer or
        // throws, so the loop ends only through the break below or a WSSException.
        for (;;) {
            // Input may end only in an accepting state. In any other state, ch becomes -1 below
            // and matches no branch, so that state throws. Example: "P" ends in ST_P and fails
            // with message 712, while "P5" ends in ST_DIGIT_YMD and fails with 713.
            if (state >= 1000 && pointer >= length)
                break;
            // The character is masked to its low 8 bits, and -1 marks the end of input.
            int ch = pointer < length ? durationstr.charAt(pointer) & 0xff : -1;

            // Each case stores sign*value on seeing a designator letter, reads a digit run into
            // value, or throws with its own message key, the string and the failing position.
            // Trace of "-P1Y2DT3H": '-' sets sign to -1 and 'P' leads to ST_P. "1" then 'Y' stores
            // year -1, and "2" leads to ST_DIGIT_MD, where 'D' stores day -2. After 'T', "3" then
            // 'H' stores hour -3, and the string ends in the accepting ST_HOUR.
            switch (state) {
                case ST_START :
                    if (ch == '-') {
                        sign = -1;
                        pointer++;
                        state = ST_NEG;
                    } else if (ch == 'P') {
                        pointer++;
                        state = ST_P;
                    } else {
                        String message = WSSMessages.getString("710",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_NEG :
                   if (ch == 'P') {
                       pointer++;
                       state = ST_P;
                   } else {
                       String message = WSSMessages.getString("711",
                                               new Object[] {durationstr,
                                                             new Integer(pointer)});
                       throw new WSSException(message);
                   }
                   break;
                case ST_P :
                    if ('0' <= ch && ch <= '9') {
                        int numlen = lookupDigit(durationstr, pointer);
                        // The whole digit run is read at once; a run too long for an int makes
                        // Integer.parseInt throw NumberFormatException, which parse does not
                        // catch.
                        value = Integer.parseInt(
                                         durationstr.substring(pointer, pointer + numlen));
                        pointer += numlen;
                        state = ST_DIGIT_YMD;
                    } else if (ch == 'T') {
                        pointer++;
                        state = ST_T;
                    } else {
                        String message = WSSMessages.getString("712",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_DIGIT_YMD :
                    // Any of Y, M or D may follow the first number, so a month or day can appear
                    // without a year: "P3M" stores month 3 and "P3D" stores day 3.
                    if (ch == 'Y') {
                        duration._year = sign * value;
                        pointer++;
                        state = ST_YEAR;
                    } else if (ch == 'M') {
                        duration._month = sign * value;
                        pointer++;
                        state = ST_MONTH;
                    } else if (ch == 'D') {
                        duration._day = sign * value;
                        pointer++;
                        state = ST_DAY;
                    } else {
                        String message = WSSMessages.getString("713",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_YEAR :
                    // After a year, only a month or day number (through ST_DIGIT_MD) or the time
                    // part may follow.
                    if ('0' <= ch && ch <= '9') {
                        int numlen = lookupDigit(durationstr, pointer);
                        value = Integer.parseInt(
                                         durationstr.substring(pointer, pointer + numlen));
                        pointer += numlen;
                        state = ST_DIGIT_MD;
                    } else if (ch == 'T') {
                        pointer++;
                        state = ST_T;
                    } else {
                        String message = WSSMessages.getString("714",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_MONTH :
                    // After a month, only a day number can follow, and ST_DIGIT_D requires it to
                    // end in D.
                    if ('0' <= ch && ch <= '9') {
                        int numlen = lookupDigit(durationstr, pointer);
                        value = Integer.parseInt(
                                         durationstr.substring(pointer, pointer + numlen));
                        pointer += numlen;
                        state = ST_DIGIT_D;
                    } else if (ch == 'T') {
                        pointer++;
                        state = ST_T;
                    } else {
                        String message = WSSMessages.getString("716",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_DAY :
                    // After the day, only the time part may follow.
                    if (ch == 'T') {
                        pointer++;
                        state = ST_T;
                    } else {
                        String message = WSSMessages.getString("718",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_T :
                    // A time part must begin with a number.
                    if ('0' <= ch && ch <= '9') {
                        int numlen = lookupDigit(durationstr, pointer);
                        value = Integer.parseInt(
                                         durationstr.substring(pointer, pointer + numlen));
                        pointer += numlen;
                        state = ST_DIGIT_HMS;
                    } else {
                        String message = WSSMessages.getString("719",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_DIGIT_HMS :
                    // Inside the time part, M means minutes rather than months, and '.' starts a
                    // fractional second whose whole part is stored now.
                    if (ch == 'H') {
                        duration._hour = sign * value;
                        pointer++;
                        state = ST_HOUR;
                    } else if (ch == 'M') {
                        duration._minute = sign * value;
                        pointer++;
                        state = ST_MINUTE;
                    } else if (ch == '.') {
                        duration._second = sign * value;
                        pointer++;
                        state = ST_PERIOD;
                    } else if (ch == 'S') {
                        duration._second = sign * value;
                        pointer++;
                        state = ST_SECOND;
                    } else {
                        String message = WSSMessages.getString("720",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_HOUR :
                    // After hours, a number follows that ST_DIGIT_MS requires to end in M, '.' or
                    // S.
                    if ('0' <= ch && ch <= '9') {
                        int numlen = lookupDigit(durationstr, pointer);
                        value = Integer.parseInt(
                                         durationstr.substring(pointer, pointer + numlen));
                        pointer += numlen;
                        state = ST_DIGIT_MS;
                    } else {
                        String message = WSSMessages.getString("719",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_MINUTE :
                    if ('0' <= ch && ch <= '9') {
                        int numlen = lookupDigit(durationstr, pointer);
                        value = Integer.parseInt(
                                         durationstr.substring(pointer, pointer + numlen));
                        pointer += numlen;
                        state = ST_DIGIT_S;
                    } else {
                        String message = WSSMessages.getString("719",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                // Reached only while characters remain after the S, because ending here breaks out
                // of the loop first; anything trailing the seconds fails with message 724.
                case ST_SECOND : {
                    String message = WSSMessages.getString("724",
                                            new Object[] {durationstr,
                                                          new Integer(pointer)});
                    throw new WSSException(message);
                }
                case ST_DIGIT_MS :
                    if (ch == 'M') {
                        duration._minute = sign * value;
                        pointer++;
                        state = ST_MINUTE;
                    } else if (ch == '.') {
                        duration._second = sign * value;
                        pointer++;
                        state = ST_PERIOD;
                    } else if (ch == 'S') {
                        duration._second = sign * value;
                        pointer++;
                        state = ST_SECOND;
                    } else {
                        String message = WSSMessages.getString("721",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_DIGIT_D : // ( D )
                    if (ch == 'D') {
                        duration._day = sign * value;
                        pointer++;
                        state = ST_DAY;
                    } else {
                        String message = WSSMessages.getString("717",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                // After minutes, the last number can only be seconds, whole or fractional.
                case ST_DIGIT_S :
                    if (ch == '.') {
                        duration._second = sign * value;
                        pointer++;
                        state = ST_PERIOD;
                    } else if (ch == 'S') {
                        duration._second = sign * value;
                        pointer++;
                        state = ST_SECOND;
                    } else {
                        String message = WSSMessages.getString("722",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_DIGIT_MD :
                    if (ch == 'M') {
                        duration._month = sign * value;
                        pointer++;
                        state = ST_MONTH;
                    } else if (ch == 'D') {
                        duration._day = sign * value;
                        pointer++;
                        state = ST_DAY;
                    } else {
                        String message = WSSMessages.getString("715",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                // The fraction is scaled to milliseconds from its first three digits: "5" gives
                // 500, "25" gives 250, and "1234" gives 123 while pointer still skips all four
                // digits. An S right after the point leaves the milliseconds at 0.
                case ST_PERIOD :
                    if ('0' <= ch && ch <= '9') {
                        int numlen = lookupDigit(durationstr, pointer);
                        if (numlen == 1)
                            value = Integer.parseInt(
                                         durationstr.substring(pointer, pointer + numlen)) * 100;
                        else
                        if (numlen == 2)
                            value = Integer.parseInt(
                                         durationstr.substring(pointer, pointer + numlen)) * 10;
                        else
                        if (numlen >= 3)
                            value = Integer.parseInt(
                                         durationstr.substring(pointer, pointer + 3));
                        pointer += numlen;
                        state = ST_DIGIT_MILLI;
                    } else if (ch == 'S') {
                        pointer++;
                        state = ST_SECOND;
                    } else {
                        String message = WSSMessages.getString("719",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
                case ST_DIGIT_MILLI :
                    // The milliseconds take the same sign as the other fields: "-PT1.5S" yields
                    // second -1 and millisecond -500.
                    duration._millisecond = sign * value;
                    if (ch == 'S') {
                        pointer++;
                        state = ST_SECOND;
                    } else {
                        String message = WSSMessages.getString("723",
                                                new Object[] {durationstr,
                                                              new Integer(pointer)});
                        throw new WSSException(message);
                    }
                    break;
            }
        }

        return duration;
    }

    /**
     * Looks up the digits from the specified duration string and figures
     * out the length of the digits.
     * @param durationstr   the duration string.
     */
    private static final int lookupDigit(String durationstr, int pointer) {
        // Counts consecutive ASCII digits from pointer up to the end of the string. Callers invoke
        // it only when the current character is a digit, so the count is at least 1. Example:
        // "12Y" from position 0 gives 2.
        int digitlen;
        int length = durationstr.length();
        for (digitlen = pointer; digitlen < length; digitlen++) {
            char ch = durationstr.charAt(digitlen);
            if (ch < '0' || '9' < ch)
                break;
        }
        return digitlen - pointer;
    }

    public int getYear() { return _year; }
    public int getMonth() { return _month; }
    public int getDay() { return _day; }
    public int getHour() { return _hour; }
    public int getMinute() { return _minute; }
    public int getSecond() { return _second; }
    public int getMillisecond() { return _millisecond; }

    public void addTo(Calendar cal) {
        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("> add(");
            buf.append("Calendar cal[").append(cal).append("])");
            Logger.log((byte) 3, clsName, buf.toString());
        }

        // Each calendar field is added to the matching duration field; Calendar.MONTH is
        // zero-based, which matches the indexing of the month tables.
        int millisecond = cal.get(Calendar.MILLISECOND) + _millisecond;
        int second = cal.get(Calendar.SECOND) + _second;
        int minute = cal.get(Calendar.MINUTE) + _minute;
        int hour = cal.get(Calendar.HOUR_OF_DAY) + _hour;
        int day = cal.get(Calendar.DATE) + _day;
        int month = cal.get(Calendar.MONTH) + _month;
        int year = cal.get(Calendar.YEAR) + _year;

        // Carries run from the smallest unit upward so each overflow feeds the next. For example,
        // 1500 ms becomes 500 ms plus one second, and 59 s plus 2 s becomes 1 s plus one minute.
        // Only values at or above each limit are carried.
        while (millisecond >= ONE_SECOND) {
            millisecond -= ONE_SECOND;
            second++;
        }
        while (second >= ONE_MINUTE) {
            second -= ONE_MINUTE;
            minute++;
        }
        while (minute >= ONE_HOUR) {
            minute -= ONE_HOUR;
            hour++;
        }
        while (hour >= ONE_DAY) {
            hour -= ONE_DAY;
            day++;
        }
        // Months are normalized before the day loop, because onemonth[month] cannot be indexed
        // with a month of 12 or more.
        while (month >= ONE_YEAR) {
            month -= ONE_YEAR;
            year++;
        }

        // Leap-year rule: a year divisible by 400 is leap, otherwise one divisible by 100 is
        // common, otherwise one divisible by 4 is leap. So 2000 uses ONE_MONTH2 and 1900 uses
        // ONE_MONTH1.
        int[] onemonth = null;
        if (year % 400 == 0) {
            onemonth = ONE_MONTH2;
        } else if (year % 100 == 0) {
            onemonth = ONE_MONTH1;
        } else if (year % 4 == 0) {
            onemonth = ONE_MONTH2;
        } else {
            onemonth = ONE_MONTH1;
        }
        // Surplus days roll into the following months one month at a time. Example: 31 December
        // 2023 plus P1D gives day 32, which exceeds 31. Day becomes 1 and month 12 wraps to
        // January 2024, which picks the leap table.
        while (day > onemonth[month]) {
            day -= onemonth[month];
            month++;
            // The table is chosen again only when the year changes, since leap status belongs to
            // the year.
            if (month >= ONE_YEAR) {
                month = 0;
                year++;

                if (year % 400 == 0) {
                    onemonth = ONE_MONTH2;
                } else if (year % 100 == 0) {
                    onemonth = ONE_MONTH1;
                } else if (year % 4 == 0) {
                    onemonth = ONE_MONTH2;
                } else {
                    onemonth = ONE_MONTH1;
                }
            }
        }

        // The normalized fields are written back, replacing the calendar's previous values.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millisecond);

        if (Logger.isEntryLogged()) {
            StringBuffer buf = new StringBuffer("< add(Calendar, Calendar)");
            Logger.log((byte) 3, clsName, buf.toString());
        }
    }

    /**
     * Lists the seven stored fields, for log output.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("Duration[");
        buf.append("year=").append(_year);
        buf.append(", month=").append(_month);
        buf.append(", day=").append(_day);
        buf.append(", hour=").append(_hour);
        buf.append(", minute=").append(_minute);
        buf.append(", second=").append(_second);
        buf.append(", millisecond=").append(_millisecond).append("]");
        return buf.toString();
    }

    /**
     * Two durations are equal only when all seven stored fields match, so "PT60M" and "PT1H"
     * differ.
     */
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Duration) {
            Duration dur = (Duration) obj;
            return _year == dur._year &&
                   _month == dur._month &&
                   _day == dur._day &&
                   _hour == dur._hour &&
                   _minute == dur._minute &&
                   _second == dur._second &&
                   _millisecond == dur._millisecond;
        }
        return false;
    }
}
