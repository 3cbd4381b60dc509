/*
 * Wraps a java.util.Date and adds unit-based arithmetic, differences, formatting and recency
 * checks. Units arrive as int codes that EnumInts.ordinal turns into 0 to 6, which plus handles as
 * seconds, minutes, hours, days, weeks, months and years. Ordinals outside that range throw
 * NoWhenBranchMatchedException. Months and years go through Calendar in the default time zone, and
 * the smaller units go through fixed millisecond counts. Each operation returns a new Date or a
 * value and leaves the wrapped date unchanged.
 */
package core.util;

import com.google.android.gms.internal.ads.Ky;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;

import enums.EnumInts;

import internal.Checks;

public final class Date {
    public final java.util.Date date;

    public Date() {
        date = new java.util.Date();
    }

    /**
     * This is a default-argument helper: when bit 0x2 of mask is set, the comparison date becomes
     * the current moment. The result is always the absolute difference.
     */
    public static int difference$default(Date model, int unit, Date date, int mask) {
        if((mask & 0x2) != 0) {
            date = new Date();
        }
        return model.differenceIn(unit, date, true);
    }

    public static final int monthsBetween(Date date, Date date2) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date.date);
        // Each date becomes a count of months since year zero, so the day within the month is
        // ignored. January 2023 to March 2024 gives 24276 and 24290, and the result, second minus
        // first, is 14.
        int n = instance.get(Calendar.YEAR) * 12 + instance.get(Calendar.MONTH);
        instance.setTime(date2.date);
        return instance.get(Calendar.YEAR) * 12 + instance.get(Calendar.MONTH) - n;
    }

    /**
     * Compares the given date with the current moment, formatting both in the default locale.
     */
    public static boolean isSameWeek(Date date) {
        Date date2 = new Date();
        Ky.p("unit", 4);
        int ordinal = EnumInts.ordinal(4);
        boolean equals;
        switch(ordinal) {
            case 6:
                // Ordinals 6, 5, 3 and 2 compare formatted year, month, day or hour text in the
                // default locale. Any other ordinal compares the week-year and week of year.
                equals = date.format("yyyy", null).equals(date2.format("yyyy", null));
                break;
            case 5:
                equals = date.format("MM/yyyy", null).equals(date2.format("MM/yyyy", null));
                break;
            case 3:
                equals = date.format("dd/MM/yyyy", null).equals(date2.format("dd/MM/yyyy", null));
                break;
            case 2:
                equals = date.format("dd/MM/yyyy HH", null).equals(date2.format("dd/MM/yyyy HH", null));
                break;
            default:
                equals = date.format("YYYY ww", null).equals(date2.format("YYYY ww", null));
                break;
        }
        return equals;
    }

    public final Date plus(int amount, int unit) {
        Ky.p("unit", unit);
        long millis;
        // Starts as one second in milliseconds; the cases below scale it up for the larger fixed
        // units.
        long second = millis = 1000L;
        switch(EnumInts.ordinal(unit)) {
            default: {
                throw new NoWhenBranchMatchedException();
            }
            case 6: {
                // Calendar addition keeps true month lengths and leap years, which a fixed
                // millisecond count would not.
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(date.getTime());
                instance.add(Calendar.YEAR, amount);
                return new Date(instance.getTimeInMillis());
            }
            case 5: {
                Calendar instance2 = Calendar.getInstance();
                instance2.setTimeInMillis(date.getTime());
                instance2.add(Calendar.MONTH, amount);
                return new Date(instance2.getTimeInMillis());
            }
            case 4: {
                millis = second * 60L * 60L * 24L * 7L;
                break;
            }
            case 3: {
                millis = second * 60L * 60L * 24L;
                break;
            }
            case 2: {
                millis = second * 60L * 60L;
                break;
            }
            case 1: {
                millis = second * 60L;
                break;
            }
            case 0: {
                millis = second;
                break;
            }
        }
        // amount is widened to long before multiplying, so 2 days becomes 2 * 86400000 = 172800000
        // ms without int overflow.
        return new Date(date.getTime() + amount * millis);
    }

    public final int differenceIn(int unit, Date from, boolean absolute) {
        Ky.p("unit", unit);
        Checks.notNullParam(from, "from");
        // The result is positive when from is later than this date. Each smaller unit below comes
        // from integer division, which truncates toward zero, so 90 seconds gives 1 minute and 0
        // hours.
        int seconds = from.getEpochSeconds() - getEpochSeconds();
        int minutes = seconds / 60;
        int hours = minutes / 60;
        // Weeks come from whole hours, so 335 hours (13 days 23 hours) still gives 1 week.
        int weeks = hours / 24 / 7;
        int difference;
        switch(EnumInts.ordinal(unit)) {
            case 0: {
                difference = seconds;
                break;
            }
            case 1: {
                difference = minutes;
                break;
            }
            case 2: {
                difference = hours;
                break;
            }
            case 3: {
                // Both dates are moved to noon so that only the calendar days count.
                final Calendar instance = Calendar.getInstance();
                instance.setTime(from.date);
                instance.set(Calendar.HOUR_OF_DAY, 12);
                instance.set(Calendar.MINUTE, 0);
                instance.set(Calendar.SECOND, 0);
                TimeUnit milliseconds = TimeUnit.MILLISECONDS;
                long fromSeconds = milliseconds.toSeconds(instance.getTimeInMillis());
                instance.setTime(date);
                instance.set(Calendar.HOUR_OF_DAY, 12);
                instance.set(Calendar.MINUTE, 0);
                instance.set(Calendar.SECOND, 0);
                long elapsed = fromSeconds - milliseconds.toSeconds(instance.getTimeInMillis());
                difference = (int)TimeUnit.SECONDS.toDays(elapsed);
                break;
            }
            case 4: {
                difference = weeks;
                break;
            }
            case 5: {
                // Months count calendar months only and ignore the day of month. Years are those
                // months divided by 12, so 14 months gives 1 year.
                difference = monthsBetween(from, this);
                break;
            }
            case 6: {
                difference = monthsBetween(from, this) / 12;
                break;
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
        return absolute ? Math.abs(difference) : difference;
    }

    /**
     * Builds a new SimpleDateFormat on each call; a null locale falls back to the default locale.
     */
    public final String format(String pattern, final Locale locale) {
        SimpleDateFormat formatter;
        if (locale != null) {
            formatter = new SimpleDateFormat(pattern, locale);
        }
        else {
            formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        }
        final String format = formatter.format(this.date);
        Checks.notNullValue(format, "formatter.format(this.date)");
        return format;
    }

    public final int getEpochSeconds() {
        // Divides milliseconds down to whole seconds before the int cast.
        return (int)(this.date.getTime() / 1000L);
    }

    public final boolean isWithinLast(final int amount, final int unit) {
        Ky.p("unit", unit);
        final long time = this.date.getTime();
        // The window is measured back from the moment of this call.
        final Date now = new Date();
        Ky.p("unit", unit);
        // True when this date is at or after the moment amount units ago. For 2 days, yesterday is
        // true and a 3-day-old date is false.
        return time >= now.plus(amount * -1, unit).date.getTime();
    }

    @Override
    public String toString() {
        final String string = this.date.toString();
        Checks.notNullValue(string, "this.date.toString()");
        return string;
    }

    public Date(long millis) {
        date = new java.util.Date(millis);
    }

    /**
     * Takes epoch seconds. The cast to long before multiplying keeps values above about 2.1
     * million seconds from overflowing int.
     */
    public Date(int seconds) {
        this((long) seconds * 1000);
    }

    /**
     * Holds no fields. equals accepts the same instance and rejects non-Range objects; otherwise
     * it defers to Checks.equal on null pairs. toString returns fixed default text.
     */
    public static final class Range
    {
        @Override
        public final boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Range)) {
                return false;
            }
            return Checks.equal(null, null) && Checks.equal(null, null);
        }

        @Override
        public final int hashCode() {
            throw null;
        }

        @Override
        public String toString() {
            return "Range(unit=null, beginning=null, ending=null)";
        }
    }

    /**
     * Holds no fields, so any UnitSet equals any other; toString returns fixed default text.
     */
    public static final class UnitSet
    {
        @Override
        public final boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof UnitSet)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            throw null;
        }

        @Override
        public String toString() {
            return "UnitSet(unit=null, value=0)";
        }
    }
}
