/*
 * Bottom popup with two lists that lets the user pick a city and then one of its areas from a JSON
 * string. The constructor parses the string into a flat city list and a flat area list, both built
 * with the city's region as second argument. Tapping a city filters the matching areas into
 * areaDataItem and shows them. Tapping an area closes the popup and reports the joined labels and
 * the area's tip through SelectCallBack. cityPoition and areaPoition track which item in each list
 * is marked selected.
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
import com.oblanix.user.network.Entity.OptionItem;
import com.oblanix.user.ui.adapter.CityAreaSelectAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市区域选择框
 */
public class CityAreaSelectPop extends PopupWindow implements AdapterView.OnItemClickListener {

    ListView v_city;
    ListView v_area;
    Context context;
    TextView btn_cancel;
    TextView btn_sure;

    CityAreaSelectAdapter cityAdapter;
    CityAreaSelectAdapter areaAdapter;

    List<OptionItem> cityData;
    List<OptionItem> areaData;
    /**
     * Areas of the currently selected city. The list is cleared and refilled in place on each city
     * change, and the area click handler reads it by position.
     */
    List<OptionItem> areaDataItem;

    SelectCallBack selectCallBack;

    LayoutInflater mLayoutInflater;

    /**
     * Index of the selected city, or -1 when none is selected. setSelected skips -1, so the first
     * tap has nothing to unmark.
     */
    int cityPoition = -1;
    int areaPoition = -1;
    String city;
    String area;

    public CityAreaSelectPop(Context context, SelectCallBack selectCallBack, String responseBody) {
        this.context = context;
        this.selectCallBack = selectCallBack;
        mLayoutInflater = LayoutInflater.from(context);
        View view = mLayoutInflater.inflate(R.layout.pop_city_select, null);
        btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_sure = (TextView) view.findViewById(R.id.btn_sure);
        btn_sure.setVisibility(View.GONE);
        v_city = (ListView) view.findViewById(R.id.list_city);
        v_area = (ListView) view.findViewById(R.id.list_area);

        cityAdapter = new CityAreaSelectAdapter(context);
        areaAdapter = new CityAreaSelectAdapter(context);
        v_city.setAdapter(cityAdapter);
        v_area.setAdapter(areaAdapter);
        // Fills cityData and areaData, which the click handler relies on, so it has to run before
        // the lists can be tapped.
        getData(responseBody);
        cityAdapter.update(cityData);
        v_city.setOnItemClickListener(this);
        v_area.setOnItemClickListener(this);
        this.setBackgroundDrawable(new BitmapDrawable());

        setContentView(view);
        setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        // The popup takes a third of the screen height, e.g. 640 px on a display 1920 px tall.
        setHeight(context.getResources().getDisplayMetrics().heightPixels / 3);
        setFocusable(true);
        this.setAnimationStyle(R.style.anim_menu_bottombar);

    }


    private void getData(String responseBody) {
        JSONObject obj_temp = null;
        try {
            // Expects an array of cities, each with name, region and a list of areas that each
            // have name and id. A missing field is only logged, and the lists keep the entries
            // added before the failure, unreversed.
            JSONArray city = new JSONArray(responseBody);
            cityData = new ArrayList<>();
            areaData = new ArrayList<>();
            for (int i = 0; i < city.length(); i++) {
                obj_temp = city.getJSONObject(i);
                String region = obj_temp.getString("region");
                cityData.add(new OptionItem(obj_temp.getString("name"), region));
                JSONArray jsonArray = obj_temp.getJSONArray("list");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject obj = jsonArray.getJSONObject(j);
                    // Each area carries its parent city's region, and that value is what
                    // onItemClick compares against the tapped city's getValue.
                    areaData.add(new OptionItem(obj.getString("name"), region, obj.getString("id")));
                }
            }
            // Both lists are reversed, so the last city in the input shows first. Areas still
            // group by their value, not by position.
            Collections.reverse(cityData);
            Collections.reverse(areaData);
            cityAdapter.update(cityData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the ListView that was tapped, since both lists share this listener.
        switch (parent.getId()) {
            case R.id.list_city:
                String cityValue = cityData.get(position).getValue();

                setSelected(cityData, cityPoition, false);
                setSelected(cityData, position, true);
                // Only a different city resets the area selection and rebuilds the area list.
                // Tapping the same city again keeps the shown areas but still clears area below.
                if (cityPoition != position) {
                    areaPoition = -1;
                    v_area.setVisibility(View.VISIBLE);
                    if (areaDataItem == null) {
                        areaDataItem = new ArrayList<>();
                    } else {
                        areaDataItem.clear();
                    }
                    // Each matching area is unmarked before it is added, which clears any mark
                    // left from an earlier pick of this city.
                    for (OptionItem data : areaData) {
                        if (data.getValue().equals(cityValue)) {
                            data.setSelected(false);
                            areaDataItem.add(data);
                        }
                    }
                    cityAdapter.update(cityData);
                    areaAdapter.update(areaDataItem);
                }
                cityPoition = position;
                city = cityAdapter.getItem(position).getLabel();
                // area is cleared so a city tap never leaves an old area in the text reported
                // later.
                area = "";
                break;
            case R.id.list_area:
                //前一个变成未选中
                setSelected(areaDataItem, areaPoition, false);
                //当前变成选中
                setSelected(areaDataItem, position, true);
                // The adapter is refreshed only when the selection moved. Reselecting the same
                // area leaves the list as it is.
                if (areaPoition != position) {
                    areaAdapter.update(areaDataItem);
                }
                areaPoition = position;
                area = areaAdapter.getItem(position).getLabel();
                dismiss();
                // Reports the city label directly followed by the area label, e.g. labels X and Y
                // give XY, together with the tip of the same item from the filtered list.
                selectCallBack.addSelectCallBack(city + area, areaDataItem.get(position).getTip());
                break;
        }

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Adds the height returned by ImAddPop.getVrtualBtnHeight for this context to the
        // requested y offset.
        super.showAtLocation(parent, gravity, x, y + ImAddPop.getVrtualBtnHeight(context));
    }

    public interface SelectCallBack {
        public void addSelectCallBack(String citystreet, String cityId);
    }


    /**
     * Marks or unmarks the item at poition. -1 means nothing is selected and is skipped.
     */
    private void setSelected(List<OptionItem> items, int poition, boolean selected) {
        if (poition != -1) {
            items.get(poition).setSelected(selected);
        }
    }
}
