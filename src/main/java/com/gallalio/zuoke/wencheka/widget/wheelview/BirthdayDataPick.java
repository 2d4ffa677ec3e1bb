/*
 * Builds a date dialog out of three NumberPicker wheels for year, month and day, with a Builder
 * that holds the starting date and the two button callbacks. create() builds the wheels and the
 * dialog in one pass, then wires the year and month wheels back to the Builder so that the day
 * wheel's range follows them. getBirthday() reads the wheels, so it is meaningful only after
 * create() has built them.
 */
package com.gallalio.zuoke.wencheka.widget.wheelview;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 生日选择框: year, month and day wheels.
 */
public class BirthdayDataPick extends AlertDialog {

    public BirthdayDataPick(Context context) {
        super(context);
    }

    /**
     * Called from the dialog's positive and negative buttons, once per tap.
     */
    public interface ccClickListener {
        public void confirm();

        public void cancel();
    }

    public static class Builder implements NumberPicker.OnValueChangeListener {
        /**
         * The lowest year the year wheel offers; the highest is the current calendar year at
         * create() time.
         */
        private static final int FIRST_YEAR = 1900;
        private Context context;
        private ccClickListener ccClickListener;
        /**
         * Defaults used when setYMD is never called.
         */
        private int year = 1980;
        private int month = 1;
        private int day = 1;
        /**
         * These stay null until create() runs; getBirthday() and onValueChange() read them.
         */
        private NumberPicker yearPicker;
        private NumberPicker monthPicker;
        private NumberPicker dayPicker;

        public Builder(Context context) {
            this.context = context;
        }

        public void setccClickListener(ccClickListener ccClickListener) {
            this.ccClickListener = ccClickListener;
        }

        /**
         * The date the wheels open at; month is 1-12.
         */
        public void setYMD(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public BirthdayDataPick create() {
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            // The requested year is clamped into [1900, this year]. For example, 1850 becomes
            // 1900, and a year after the current one becomes the current one.
            yearPicker = picker(FIRST_YEAR, thisYear, Math.max(FIRST_YEAR, Math.min(year, thisYear)));
            monthPicker = picker(1, 12, month);
            // The day range is taken from the clamped year, not the requested one, so a date such
            // as February of a leap year that lies in the future gets the current year's length
            // for February.
            dayPicker = picker(1, daysIn(yearPicker.getValue(), month), day);
            // Only year and month are listened to, because the day wheel's upper bound depends on
            // those two alone.
            yearPicker.setOnValueChangedListener(this);
            monthPicker.setOnValueChangedListener(this);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // One params object is shared by all three wheels: zero width with weight 1 splits the
            // row into equal thirds.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layout.addView(yearPicker, lp);
            layout.addView(monthPicker, lp);
            layout.addView(dayPicker, lp);
            final BirthdayDataPick dialog = new BirthdayDataPick(context);
            dialog.setTitle("出生日期");
            dialog.setView(layout);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    ccClickListener.confirm();
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    ccClickListener.cancel();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        /**
         * The date on the wheels: "year", "month" (1-12), "day".
         */
        public Map<String, Integer> getBirthday() {
            Map<String, Integer> map = new HashMap<>();
            map.put("year", yearPicker.getValue());
            map.put("month", monthPicker.getValue());
            map.put("day", dayPicker.getValue());
            return map;
        }

        /**
         * Resets the day wheel's maximum whenever year or month turns. For example, month 2 with
         * year 2000 gives 29 and with year 1900 gives 28, since GregorianCalendar applies the
         * century rule.
         */
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            dayPicker.setMaxValue(daysIn(yearPicker.getValue(), monthPicker.getValue()));
        }

        private NumberPicker picker(int min, int max, int value) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);
            // Keeps the wheel's inner text field from taking focus, so values change by scrolling
            // rather than through the keyboard.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            return picker;
        }

        private static int daysIn(int year, int month) {
            // GregorianCalendar months are zero-based, hence month - 1. The day of month is 1 only
            // to build a valid date; getActualMaximum gives that month's length in that year.
            return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }
}
