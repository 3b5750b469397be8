// Stand-in for the Persian date picker's PersianDatePickerDialog: year, month and day pickers of
// the Persian calendar (ICU) in an AlertDialog; the chosen date goes to the Listener.
package ir.hamsaa.persiandatepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.icu.text.DateFormatSymbols;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public class PersianDatePickerDialog {
    private static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");

    private final Context context;
    private String positiveText, negativeText, todayText;
    private boolean todayVisible;
    private PersianCalendar initDate;
    private int minYear = 1300, maxYear = -1;
    private Integer actionTextColor;
    private Listener listener;
    private NumberPicker year, month, day;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
        positiveText = context.getString(android.R.string.ok);
        negativeText = context.getString(android.R.string.cancel);
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveText = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeText = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String text) {
        todayText = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        todayVisible = visible;
        return this;
    }

    public PersianDatePickerDialog setInitDate(PersianCalendar date) {
        initDate = date;
        return this;
    }

    /** A year below 1 means the current year. */
    public PersianDatePickerDialog setMaxYear(int year) {
        maxYear = year;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    // One kind of title only: the dialog has none.
    public PersianDatePickerDialog setTitleType(int titleType) {
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        Calendar today = Calendar.getInstance(PERSIAN);
        today.setTimeInMillis(System.currentTimeMillis());
        Calendar init = Calendar.getInstance(PERSIAN);
        init.setTimeInMillis(initDate != null ? initDate.getTimeInMillis() : today.getTimeInMillis());
        // The stub builds plain NumberPickers in an AlertDialog, whereas the library inflates its
        // own layout with a title that shows the chosen date.
        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(android.view.Gravity.CENTER);
        year = picker(pickers, minYear, maxYear < 1 ? today.get(Calendar.YEAR) : maxYear);
        month = picker(pickers, 1, 12);
        month.setDisplayedValues(new DateFormatSymbols(init, PERSIAN).getMonths());
        day = picker(pickers, 1, 31);
        NumberPicker.OnValueChangeListener fitDays = (picker, oldValue, newValue) -> fitDays();
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);
        set(init);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(pickers)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    if (listener == null) return;
                    PersianCalendar date = new PersianCalendar();
                    date.setPersianDate(year.getValue(), month.getValue(), day.getValue());
                    listener.onDateSelected(date);
                })
                .setNegativeButton(negativeText, (dialog, which) -> dismissed())
                .setOnCancelListener(dialog -> dismissed());
        if (todayVisible) builder.setNeutralButton(todayText, null);
        AlertDialog dialog = builder.show();
        if (todayVisible) dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> set(today));
        if (actionTextColor != null) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                if (dialog.getButton(which) != null) dialog.getButton(which).setTextColor(actionTextColor);
            }
        }
    }

    private NumberPicker picker(LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(Math.max(min, max));
        picker.setWrapSelectorWheel(false);
        parent.addView(picker);
        return picker;
    }

    private void set(Calendar date) {
        year.setValue(date.get(Calendar.YEAR));
        month.setValue(date.get(Calendar.MONTH) + 1);
        fitDays();
        day.setValue(date.get(Calendar.DAY_OF_MONTH));
    }

    // Days of the chosen month: 31, 30, or 29/30 for Esfand by leap year.
    private void fitDays() {
        Calendar first = Calendar.getInstance(PERSIAN);
        first.clear();
        first.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(first.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void dismissed() {
        if (listener != null) listener.onDismissed();
    }
}
