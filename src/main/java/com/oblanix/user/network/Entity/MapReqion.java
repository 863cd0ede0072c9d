package com.oblanix.user.network.Entity;

import android.text.TextUtils;

import com.oblanix.user.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 地图区间列表
 */

public class MapReqion extends BaseEntity
{
    /**地图区间名称*/
    private String name;
    /**区域集合*/
    private List<GeoArea> list;

    /**区域名称 */
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public List<GeoArea> getList()
    {
        return list;
    }
    public void setList(List<GeoArea> list)
    {
        this.list = list;
    }
    
    /**
     * Returns null when the entry belongs to another city. Otherwise every element of "areas" is
     * parsed into the list, in order.
     */
    public static MapReqion parse(JSONObject object,String city) throws JSONException
    {
        // Stays null when the city filter below rejects the entry.
        MapReqion item = null;
        
        String _str_name = object.getString("name");
        
        // 城市名为空或含 "-" 时比较完整名称，否则取名称中 "-" 之后的部分
        String _cityName = (TextUtils.isEmpty(city) || city.contains("-")) ? _str_name : _str_name.split("-")[1];
        
        // An empty city accepts every entry. For a non-empty city without "-", the entry name must contain
        // "-", or the split index throws. For example, name "A-B" compares "b" against the
        // lower-cased city.
        if(city.toLowerCase().contains(_cityName.toLowerCase()) || TextUtils.isEmpty(city))//排除其它城市的区域数据
        {
            item = new MapReqion();
            item.setName(_str_name);
            JSONArray jsonArray = object.getJSONArray("areas");
            List<GeoArea> tmpRegionList = new ArrayList<GeoArea>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);
                GeoArea tmpItem = GeoArea.fromJson(json);
                tmpRegionList.add(tmpItem);
            }
            item.setList(tmpRegionList);
        }
        return item;
    }

}
