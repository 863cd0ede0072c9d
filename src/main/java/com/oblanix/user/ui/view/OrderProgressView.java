/*
 * Shows four-step order progress as a disabled SeekBar driven by a percentage, with four labels
 * that darken as thresholds are passed. Construct it with the label choice and call createView
 * once with a Context. After that, setProgress and the label setters work on the widgets bound
 * there.
 */
package com.oblanix.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblanix.user.R;

@SuppressLint("NewApi")
public class OrderProgressView {
    private View rootView;

    private SeekBar progressBar;

    private TextView step1Text;

    private TextView step2Text;

    private TextView step3Text;

    private TextView step4Text;

    private Resources resources;

    /**
     * When true, bindViews replaces the layout's four labels with fixed pickup-to-signature step
     * names.
     */
    boolean useCustomLabels = false;

    public OrderProgressView( boolean useCustomLabels) {
        this.useCustomLabels = useCustomLabels;
    }

    public View createView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_order_progress, null);
        resources = context.getResources();
        bindViews();
        return rootView;
    }

    private void bindViews() {
        progressBar = (SeekBar) rootView.findViewById(R.id.order_progress);
        // Disabled so the user cannot drag the bar; only setProgress moves it.
        progressBar.setEnabled(false);

        step1Text = (TextView) rootView.findViewById(R.id.tv_1);
        step2Text = (TextView) rootView.findViewById(R.id.tv_2);
        step3Text = (TextView) rootView.findViewById(R.id.tv_3);
        step4Text = (TextView) rootView.findViewById(R.id.tv_4);

        if (useCustomLabels) {
            step1Text.setText("上门取件");
            step2Text.setText("送往机场");
            step3Text.setText("开始配送");
            step4Text.setText("签收");
        }
    }

    /**
     * Needs at least four entries, or it throws ArrayIndexOutOfBoundsException; entries beyond
     * four are ignored.
     */
    public void setStepLabels(String[] labels) {
        step1Text.setText(labels[0]);
        step2Text.setText(labels[1]);
        step3Text.setText(labels[2]);
        step4Text.setText(labels[3]);
    }

    /**
     * 设置进度，百分比
     * 
     * @param progress
     */
    public void setProgress(int progress) {
        // 45 darkens steps 1 and 2. 100 darkens all four and swaps the finish icon. 0 greys every
        // label. Apart from 0, colours are only darkened, so lowering from 70 to 40 leaves step 3
        // dark. Values below 0 or above 100 match no branch and leave colours unchanged.
        progressBar.setProgress(progress);
        if (progress > 0 && progress < 33) {
            step1Text.setTextColor(resources.getColor(R.color.text_black));
        }
        else if (progress >= 33 && progress < 60) {
            step1Text.setTextColor(resources.getColor(R.color.text_black));
            step2Text.setTextColor(resources.getColor(R.color.text_black));
        }
        else if (progress >= 60 && progress < 100) {
            step1Text.setTextColor(resources.getColor(R.color.text_black));
            step2Text.setTextColor(resources.getColor(R.color.text_black));
            step3Text.setTextColor(resources.getColor(R.color.text_black));
        }
        else if (progress == 100) {
            step1Text.setTextColor(resources.getColor(R.color.text_black));
            step2Text.setTextColor(resources.getColor(R.color.text_black));
            step3Text.setTextColor(resources.getColor(R.color.text_black));
            step4Text.setTextColor(resources.getColor(R.color.text_black));
            rootView.findViewById(R.id.icon_finish).setBackgroundResource(R.drawable.dot_red_cicle);
        }
        else if (progress == 0) {
            step2Text.setTextColor(resources.getColor(R.color.text_gray_light));
            step3Text.setTextColor(resources.getColor(R.color.text_gray_light));
            step4Text.setTextColor(resources.getColor(R.color.text_gray_light));
            step1Text.setTextColor(resources.getColor(R.color.text_gray_light));

        }
    }

    /**
     * Replaces only the second label, leaving the other three and their colours as they are.
     */
    public void setStep2Text(String t){
        step2Text.setText(t);
    }

}
