// Stand-in for the Persian date picker's PersianCalendar: a moment set by a Persian (solar Hijri)
// date, converted by ICU's Persian calendar. Months count from 1.
package ir.hamsaa.persiandatepicker.util;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

public class PersianCalendar {
    private final Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));

    // Now by the JVM clock: under Robolectric the framework's (and ICU's) clock is fake.
    public PersianCalendar() {
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    public void setPersianDate(int year, int month, int day) {
        calendar.set(year, month - 1, day);
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }
}
