/*
 * Builds a month, day, hour and minute picker from views in code, with all four wheels set to the
 * current time; show adds it to the container. Each wheel change reports the composed Date to the
 * listener, confirm reports it as formatted text, and both confirm and cancel dismiss the picker.
 * Changing the month rebuilds the day wheel for that month's length, and getTime turns the four
 * wheel indexes back into a Date in the current year.
 */
package com.oblanix.bbtim.pikerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.oblanix.bbtim.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择器: month, day, hour and minute wheels shown inside the given container, starting at
 * now. labels are the units of the four wheels. Send hands on the time as "MM-dd HH:mm".
 */
public class TimePickerView {

    public enum Type {
        MONTH_DAY_HOUR_MIN
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);

        void onTimeSend(String text);

        void cancel();
    }

    private FrameLayout container;
    private LinearLayout root;
    private WheelView month, day, hour, minute;
    private OnTimeSelectListener listener;
    private OnDismissListener dismissListener;
    private boolean showing;

    /**
     * labels needs at least four entries, one per wheel in the order month, day, hour, minute;
     * cyclic applies to all four wheels.
     */
    public TimePickerView(Context context, Type type, FrameLayout container, boolean cyclic, String[] labels) {
        this.container = container;

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        Button send = new Button(context);
        send.setText(R.string.confirm);
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(send);
        root.addView(bar);

        Calendar now = Calendar.getInstance();
        LinearLayout columns = new LinearLayout(context);
        // Calendar.MONTH is zero-based, so it lines up with the index of the wheel over 1 to 12:
        // March has MONTH 2 and sits at index 2.
        month = addWheel(context, columns, 1, 12, now.get(Calendar.MONTH), labels[0], cyclic);
        // Day indexes are one less than the day, so the 15th sits at index 14.
        day = addWheel(context, columns, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH),
                now.get(Calendar.DAY_OF_MONTH) - 1, labels[1], cyclic);
        hour = addWheel(context, columns, 0, 23, now.get(Calendar.HOUR_OF_DAY), labels[2], cyclic);
        minute = addWheel(context, columns, 0, 59, now.get(Calendar.MINUTE), labels[3], cyclic);
        root.addView(columns);

        // Shared by the day, hour and minute wheels; the listener is set after construction, so
        // each call checks it for null.
        OnItemSelectedListener changed = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (listener != null) {
                    listener.onTimeSelect(getTime());
                }
            }
        };
        // The day wheel follows the days of the chosen month.
        month.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Calendar calendar = Calendar.getInstance();
                // The day is set to 1 before the month so that a 31st today does not push a
                // shorter month forward. Without it, choosing February on January 31 would roll
                // into March.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, index);
                int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                day.setAdapter(new NumericWheelAdapter(1, days));
                // Keeps the chosen day when it fits and otherwise clamps to the last day: index 30
                // (the 31st) becomes 27 when February has 28 days.
                day.setCurrentItem(Math.min(day.getCurrentItem(), days - 1));
                if (listener != null) {
                    listener.onTimeSelect(getTime());
                }
            }
        });
        day.setOnItemSelectedListener(changed);
        hour.setOnItemSelectedListener(changed);
        minute.setOnItemSelectedListener(changed);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
                dismiss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Builds a new formatter on each send; the text looks like 03-15 09:30, with
                    // no year.
                    listener.onTimeSend(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(getTime()));
                }
                dismiss();
            }
        });
    }

    private WheelView addWheel(Context context, LinearLayout columns, int min, int max, int current,
                               String label, boolean cyclic) {
        WheelView wheel = new WheelView(context, null);
        wheel.setAdapter(new NumericWheelAdapter(min, max));
        // current is a wheel index, not a value; callers pass positions that are already shifted.
        wheel.setCurrentItem(current);
        wheel.setLabel(label);
        wheel.setCyclic(cyclic);
        columns.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        // The same day-1 guard as in the month listener, then the chosen day is set; the year,
        // seconds and milliseconds stay those of now.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, day.getCurrentItem() + 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour.getCurrentItem());
        calendar.set(Calendar.MINUTE, minute.getCurrentItem());
        return calendar.getTime();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        // Adding root while it already has a parent would throw, so a repeated show does nothing.
        if (!showing) {
            container.addView(root);
            showing = true;
        }
    }

    public void dismiss() {
        // Prevents a second removal and a second dismiss notification when cancel or confirm comes
        // after an outside dismiss.
        if (showing) {
            container.removeView(root);
            showing = false;
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }
    }
}
