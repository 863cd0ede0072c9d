/*
 * Reads popup content: parse returns null for an empty object, otherwise stores the title, the
 * picture and the first element of the "btn" array through the setters, which the getters return
 * unchanged.
 */
package com.oblanix.user.network.Entity;

import com.oblanix.user.base.BaseEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 弹窗信息 */
public class PopupInfo extends BaseEntity
{
    /** 弹窗信息 标题 */
    private String mTitle;
    /** 弹窗信息 图片 */
    private String mPic;
    /** 弹窗信息 按钮 */
    private String mBtn;
    
    
    public void setTitle(String title)
    {
        this.mTitle = title;
    }
    
    public String getTitle()
    {
        return mTitle;
    }
    
    public void setPicture(String pic)
    {
        this.mPic = pic;
    }
    
    /** 图片 */
    public String getPicture()
    {
        return mPic;
    }
    

    public void setBtn(String btn)
    {
        this.mBtn = btn;
    }
    
    /** 按钮 */
    public String getButton()
    {
        return mBtn;
    }


    /**
     * getString and getJSONArray throw JSONException when "title", "pic" or "btn" is missing, so
     * any non-empty object must carry all three.
     */
    public static PopupInfo parse(JSONObject jsonObj) throws JSONException
    {
        PopupInfo popupInfo = new PopupInfo();
        if (jsonObj.length() == 0)
        {
            popupInfo = null;
        }
        else
        {
            popupInfo.setTitle(jsonObj.getString("title"));
            popupInfo.setPicture(jsonObj.getString("pic"));
            JSONArray btnArray = jsonObj.getJSONArray("btn");
            // Only the first button is kept; an empty array yields "" from optString.
            popupInfo.setBtn(btnArray.optString(0));
        }
        return popupInfo;
    }
    
}
