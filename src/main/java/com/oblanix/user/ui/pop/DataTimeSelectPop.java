/*
 * Bottom popup that lists hourly time slots for either a morning or an afternoon choice.
 * myShowAtLocation fills the adapter from the current hour just before showing, so it is the
 * method to call. A tap reports the tv_today text joined with the slot, and the slot alone, then
 * closes the popup.
 */
package com.oblanix.user.ui.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.user.R;
import com.oblanix.user.bbtim.ImAddPop;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.ui.adapter.SelectAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择时间框
 */
public class DataTimeSelectPop extends PopupWindow implements AdapterView.OnItemClickListener {

    Context context;
    DataTimeSelectCakkBack callback;
    ListView list;
    SelectAdapter adapter;

    TextView tv_today;

    public DataTimeSelectPop(Context context, DataTimeSelectCakkBack callback) {
        this.callback = callback;
        this.context = context;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(R.layout.data_time_select_adapter, null);

        tv_today = (TextView) view.findViewById(R.id.tv_today);
        list = (ListView) view.findViewById(R.id.list_datatime);
        adapter = new SelectAdapter(context, R.color.text_black);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        this.setBackgroundDrawable(new BitmapDrawable());

        setContentView(view);
        setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        // The popup height is one third of the screen height.
        setHeight(context.getResources().getDisplayMetrics().heightPixels / 3);
        setFocusable(true);
        this.setAnimationStyle(R.style.anim_menu_bottombar);
        setContentView(view);
    }


    /**
     * 上中下午的数据判断
     */
    private List<BeanSelect> getData(boolean isMorning) {

        // The hour is taken as the part of AppUtils.getCurrentTime before the first colon.
        int cuttentHour = Integer.valueOf(AppUtils.getCurrentTime().split(":")[0]);
        List<BeanSelect> beans = new ArrayList<>();
        if (isMorning) { //如果为上午
            // Morning offers 9:00 only before hour 9, and 10:00 always. For example, at hour 9 the
            // list is just 10:00.
            if (cuttentHour < 9) {
                beans.add(new BeanSelect("0", "9:00"));
            }
            beans.add(new BeanSelect("0", "10:00"));
        } else {//如果为下午
            // Afternoon starts with six slots, 18:00 down to 13:00, and drops one for each hour
            // past 12. At hour 15, number is 6 - 3 = 3, giving 18:00, 17:00 and 16:00. From hour
            // 18 on, number is 0 or below and the list is empty.
            int number = 6;
            if (cuttentHour > 12) {//过了中午则减少可选的下午时段
                cuttentHour = cuttentHour - 12;
                number = number - cuttentHour;
            }
            for (int i = 0; i < number; i++) {//下午小于18点
                beans.add(new BeanSelect(i + "", (18 - i) + ":00"));
            }
            // Reversal gives ascending order, e.g. 16:00, 17:00, 18:00 with ids 2, 1, 0.
            Collections.reverse(beans);
        }
        return beans;
    }


    /**
     * Builds fresh slots on every call, then shows the popup with the y offset moved by the
     * ImAddPop.getVrtualBtnHeight value.
     */
    public void myShowAtLocation(View parent, int gravity, int x, int y, boolean isMorning) {
        adapter.update(getData(isMorning));
        super.showAtLocation(parent, gravity, x, y + ImAddPop.getVrtualBtnHeight(context));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // all is the tv_today text directly followed by the slot name, e.g. a label T and 10:00
        // give T10:00. pickTop is the slot name alone.
        String today = tv_today.getText().toString();
        callback.dataTimeSelectCakkBack(today + adapter.getItem(position).getName(), adapter.getItem(position).getName());
        dismiss();
    }

    public interface DataTimeSelectCakkBack {
        public void dataTimeSelectCakkBack(String all, String pickTop);
    }


}
