/*
 * Shows a fixed list of cities, checks the one matching the application's current city, and tries
 * to switch to whichever row is tapped. A switch has two steps: a config update check for the
 * target city's short name, then, if that succeeds, the app-wide city is changed and ads are
 * reloaded. The activity finishes only when the ads load. mCurposition and mLastposition track the
 * checked row and the row before the tap, so either failure callback can restore the previous
 * check mark. The app's previous city values are kept in fields so an ad failure can roll them
 * back.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.ads.AdsSync;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.city.CitysName;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.CheckUpdateConfig;
import com.oblanix.user.network.Entity.Ads;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.ui.adapter.TextSelectAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市切换
 */
public class ActivityCitySelect extends BaseSubActivity implements AdapterView.OnItemClickListener {
    private ListView mCitylist;
    private List<BeanSelect> mCityItems;
    private TextSelectAdapter mAdapter;
    /**
     * Index of the checked row in mCityItems, or -1 when the app's city matches no entry.
     */
    private int mCurposition = -1;
    /**
     * Row that was checked before the latest tap, or -1 if none was; in that case a failed switch
     * leaves no row checked.
     */
    private int mLastposition = -1;
    /**
     * The order of this array sets both the BeanSelect ids (index as a string) and the ListView
     * positions used by onItemClick.
     */
    private String[] mCityArray = new String[]{"广州", "上海"};
    private Dialog mWattingDialog;
    private Context mContext;
    /**
     * mCityShortName and mGpsCity hold the app's city values captured just before a switch
     * overwrites them, so adsLoadError can write them back.
     */
    private String mCityShortName;
    private String mGpsCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarItemIconVisibility(FLAG_ITEM_1 | FLAG_ITEM_2, View.GONE);
        setActionBarTitle(getString(R.string.city_select));
        setContentView(R.layout.activity_city_select);
        mContext = ActivityCitySelect.this;
        initUI();
    }

    private void initUI() {
        mCityItems = new ArrayList<BeanSelect>();
        mAdapter = new TextSelectAdapter(this);
        // The app stores a short name; it is converted to the full name because list entries lack
        // the suffix 市, which is added for the comparison below.
        String shortName = KMApplication.getInstance().getCity();
        String cityName = CitysName.getCityName(shortName);
        mAdapter.setLayoutInflater(getLayoutInflater());
        int i = 0;
        // Stays -1 when no entry matches, so no row starts checked.
        int j = -1;
        for (String key : mCityArray) {
            BeanSelect item = new BeanSelect(String.valueOf(i), key, false);
            mCityItems.add(item);
            if (cityName != null && cityName.equals(key + "市")) {
                j = i;
            }
            i++;
        }
        mCitylist = (ListView) findViewById(R.id.city_list);
        mCitylist.setAdapter(mAdapter);
        mAdapter.update(mCityItems);
        mAdapter.notifyDataSetChanged();
        // 设置点击事件
        mCitylist.setOnItemClickListener(this);
        mCurposition = j;
        if (mCurposition != -1) {
            mCityItems.get(mCurposition).setSelect(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // With nothing checked, only the tapped row is flagged; with a different previous row, its
        // flag is cleared first. Tapping the already checked row changes no flags but still starts
        // a switch.
        if (mCurposition == -1) {
            mCityItems.get(position).setSelect(true);
        } else {
            if (mCurposition != position) {
                // 取消原来选中的标志
                mCityItems.get(mCurposition).setSelect(false);
                // 重新设置
                mCityItems.get(position).setSelect(true);
            }
        }
        mAdapter.update(mCityItems);
        mAdapter.notifyDataSetChanged();
        // Saved before mCurposition is overwritten so the error callbacks can return to it.
        mLastposition = mCurposition;
        mCurposition = position;
        // For example, tapping row 1 passes its name plus 市; switchCity turns that back into a
        // short name.
        switchCity(mCityItems.get(position).getName() + "市");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 切换城市
     */
    public void switchCity(String city) {
        final String cityShortName = CitysName.getCityShortName(city);
        mWattingDialog = CustomProgress.show(ActivityCitySelect.this,
                "切换城市[" + city + "]", false, null);
        new CheckUpdateConfig("ActivityCitySelect", ActivityCitySelect.this, cityShortName, true, true, false)
                .checkUpdate(new CheckUpdateConfig.OnCheckUpdateListener() {
                    @Override
                    public void success() {
                        // 保存原来的城市, 广告加载失败时恢复
                        mCityShortName = KMApplication.getInstance().getCity();
                        mGpsCity = KMApplication.getInstance().getGpsCity();
                        // Reads the city from mCurposition, which onItemClick set to the tapped
                        // row before calling, not from the city parameter.
                        String cityName = mCityItems.get(mCurposition).getName() + "市";
                        KMApplication.getInstance().setCity(CitysName.getCityShortName(cityName));
                        KMApplication.getInstance().setGpsCity(cityName);
                        new AdsSync("ActivityCitySelect", KMApplication.getInstance()).loadAds(new AdsSync.AdsLoadCallBack() {
                            @Override
                            public void adsLoadError() {
                                if (mWattingDialog != null && mWattingDialog.isShowing()) {
                                    mWattingDialog.cancel();
                                }
                                // Every flag is cleared, then only the previous row is re-checked,
                                // if there was one.
                                for (int i = 0; i < mCityItems.size(); i++) {
                                    mCityItems.get(i).setSelect(false);
                                }
                                if (mLastposition != -1) {
                                    mCityItems.get(mLastposition).setSelect(true);
                                    mCurposition = mLastposition;
                                    mAdapter.update(mCityItems);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // Restores the values saved in success(), undoing the city change
                                // because the activity stays open.
                                KMApplication.getInstance().setCity(mCityShortName);
                                KMApplication.getInstance().setGpsCity(mGpsCity);
                                ToastUtils.showMessageOnce(mContext, "切换城市失败,请重试.");
                            }

                            @Override
                            public void adsLoadSuccess(Ads ads) {
                                // Null ads are stored as null, replacing any previous ad data.
                                if (ads != null) {
                                    KMApplication.getInstance().setAdsData(ads);
                                } else {
                                    KMApplication.getInstance().setAdsData(null);
                                }
                                if (mWattingDialog != null && mWattingDialog.isShowing()) {
                                    mWattingDialog.cancel();
                                }
                                // The only place the activity closes itself after a switch; every
                                // failure path keeps it open.
                                finish();
                            }
                        });

                    }

                    @Override
                    public void error() {
                        if (mWattingDialog != null && mWattingDialog.isShowing()) {
                            mWattingDialog.cancel();
                        }
                        // error() runs before the app's city is changed, so only the list
                        // selection needs reverting.
                        for (int i = 0; i < mCityItems.size(); i++) {
                            mCityItems.get(i).setSelect(false);
                        }
                        if (mLastposition != -1) {
                            mCityItems.get(mLastposition).setSelect(true);
                            mCurposition = mLastposition;
                            mAdapter.update(mCityItems);
                            mAdapter.notifyDataSetChanged();
                        }
                        ToastUtils.showMessageOnce(mContext, "切换城市失败,请重试.");
                    }

                    @Override
                    public void cancel() {
                        // Only the dialog is closed here; the list keeps the tapped row checked
                        // and mCurposition keeps its value.
                        if (mWattingDialog != null && mWattingDialog.isShowing()) {
                            mWattingDialog.cancel();
                        }
                    }
                });
    }
}
