/*
 * Builds a count picker from views in code: a bar with cancel and confirm buttons, and one titled
 * wheel per label placed side by side. Each wheel change and the confirm button pass the current
 * summary text to the listener, and cancel and confirm then remove the picker from its container.
 * show and dismiss only add or remove the root view, and the dismiss listener fires once per real
 * dismissal.
 */
package com.oblanix.bbtim.pikerview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblanix.bbtim.R;
import com.oblanix.bbtim.testim.ImCountedLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数量选择器: one wheel of 0..count per label, starting at the label's index, shown inside the
 * given container. Send hands on the text "label value, label value, ...".
 */
public class PikerView {

    public interface OnPikerItemChangedListener {
        void itemChange(String item);

        void itemSend(String text);

        void cancel();
    }

    private FrameLayout container;
    private LinearLayout root;
    private List<ImCountedLabel> labels;
    /**
     * Kept in the same order as labels; getText pairs the two lists by index.
     */
    private List<WheelView> wheels = new ArrayList<WheelView>();
    /**
     * Called without a null check, so the constructor needs a non-null listener.
     */
    private OnPikerItemChangedListener listener;
    private OnDismissListener dismissListener;
    private boolean showing;

    public PikerView(Context context, FrameLayout container, List<ImCountedLabel> labels,
                     OnPikerItemChangedListener listener) {
        this.container = container;
        this.labels = labels;
        this.listener = listener;

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        Button send = new Button(context);
        send.setText(R.string.confirm);
        View space = new View(context);
        bar.addView(cancel);
        // Zero width with weight 1 takes the spare room, which pushes confirm to the right edge.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(send);
        root.addView(bar);

        LinearLayout columns = new LinearLayout(context);
        for (ImCountedLabel label : labels) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setText(label.getLabel());
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            column.addView(title);
            WheelView wheel = new WheelView(context, null);
            wheel.setAdapter(new NumericWheelAdapter(0, label.getCount()));
            // Starts at the label's index, which is also the value shown for a wheel built from 0.
            wheel.setCurrentItem(label.getIndex());
            wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    PikerView.this.listener.itemChange(getText());
                }
            });
            column.addView(wheel);
            wheels.add(wheel);
            // Equal weights give each column the same width.
            columns.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(columns);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PikerView.this.listener.cancel();
                dismiss();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PikerView.this.listener.itemSend(getText());
                dismiss();
            }
        });
    }

    private String getText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < labels.size(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            // Appends the wheel's current index, not the adapter item. With each adapter built
            // from 0, index 2 stands for 2, so labels Adult at 2 and Child at 0 give "Adult 2,
            // Child 0".
            text.append(labels.get(i).getLabel()).append(' ').append(wheels.get(i).getCurrentItem());
        }
        return text.toString();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        // Adding root again while it already has a parent would throw, so the flag makes show do
        // nothing when the picker is already shown.
        if (!showing) {
            container.addView(root);
            showing = true;
        }
    }

    public void dismiss() {
        // Both cancel and confirm call this; the flag keeps a repeated dismiss from removing the
        // view twice or notifying twice.
        if (showing) {
            container.removeView(root);
            showing = false;
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }
    }
}
