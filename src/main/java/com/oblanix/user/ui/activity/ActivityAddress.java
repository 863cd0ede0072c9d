/*
 * Address search screen that finds places and returns the chosen one to the caller. It searches
 * either near the current location (distance order) or by keyword inside the current city (keyword
 * order), and both kinds of search go through mBBTIRoutSearchBase. The results of both arrive in
 * searchOrGEOCallback, which refills the list. The fields latlon, curCity and isKeyOrder are
 * shared by the location callback, the tab listener and search(). Tapping a row sends the place's
 * name, coordinates and detail back through setResult. The search object needs the activity's
 * lifecycle calls passed on from onCreate through onDestroy.
 */
package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.map.BBTRoutSearchHelper;
import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.map.LocationHelper;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CityLoader;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.LocalResource;
import com.oblanix.user.network.Entity.AddDetail;
import com.oblanix.user.ui.adapter.AddDetailAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:地址搜索界面.
 */
public class ActivityAddress extends Activity implements AdapterView.OnItemClickListener {
    private Intent intent;
    private List<AddDetail> addDetails;
    private ImageView btn_close;
    private EditText keyword;
    private ListView list_add;
    private AddDetailAdapter addDetailAdapter;
    private TextView btn_locate;
    private TextView btn_order_key;
    private TextView btn_order_distance;
    /**
     * Holds {lat, lon} from the last location fix. It stays null until the first fix, and while it
     * is null a distance search calls locate() instead.
     */
    double[] latlon;
    private Dialog dialog;
    private boolean isKeyOrder = false;//false:距离排序，true：关键词排序

    private TextView btn_city_select;
    String curCity;
    /**
     * Makes sure the "other" city switch to keyword-only mode is applied once, whether it happens
     * in onCreate or in the location callback.
     */
    private boolean otherCity = false;//是否默认为其他城市

    LocationHelper mBBTLocation;
    BBTLocationCallback mBBTLocationCallback;

    private IRoutSearchBase mBBTIRoutSearchBase;
    private SearchTabClickListener searchModel;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        mContext = this;
        initMap(savedInstanceState);
        initMapSearchUI();

        // With a known location city, the screen starts from the app's short city name. When that
        // name is "other", the distance tab is hidden and keyword order is forced, because there
        // is no city-specific nearby search.
        if (!TextUtils.isEmpty(KMApplication.getInstance().getLocationCity())) {
            curCity = KMApplication.getInstance().getCityShortName();
            String cn_city = CityLoader.getInstance(getApplicationContext()).getCityName(AppUtils.getLanguage(), curCity);
            btn_city_select.setText(cn_city);
            if (!otherCity && KMApplication.getInstance().getCityShortName().equals("other")) {
                otherCity = true;
                btn_order_distance.setVisibility(View.GONE);
                btn_order_key.setBackgroundColor(0);
                btn_order_key.setTextColor(getResources().getColor(R.color.white));
                isKeyOrder = true;
            }
            // Both branches locate, so a nearby search always runs once a fix arrives, with the
            // keyword empty at startup.
            locate();
        } else {
            locate();
        }
    }

    private void initMap(Bundle savedInstanceState) {
        mBBTIRoutSearchBase = BBTRoutSearchHelper.createSearcher(4, this, 0);
        // The searcher needs onCreate here, and it needs onPause, onResume and onDestroy below.
        mBBTIRoutSearchBase.onCreate(savedInstanceState);
    }

    private void initMapSearchUI() {
        searchModel = new SearchTabClickListener();
        addDetails = new ArrayList<AddDetail>();
        addDetailAdapter = new AddDetailAdapter(this, true);
        addDetailAdapter.setLayoutInflater(getLayoutInflater());
        // The adapter gets this list first, but searchOrGEOCallback swaps in a new list and calls
        // update again. Code that touches the rows must go through addDetails as it is at that
        // moment.
        addDetailAdapter.update(addDetails);
        list_add = (ListView) findViewById(R.id.list_add);
        list_add.setAdapter(addDetailAdapter);
        list_add.setOnItemClickListener(this);

        btn_order_key = (TextView) findViewById(R.id.btn_order_key);
        btn_order_distance = (TextView) findViewById(R.id.btn_order_distance);
        btn_order_distance.setOnClickListener(searchModel);
        btn_order_key.setOnClickListener(searchModel);
        // Distance is selected by default, which matches isKeyOrder starting as false.
        btn_order_distance.setSelected(true);

        btn_city_select = (TextView) findViewById(R.id.btn_city_select);
        btn_city_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAddress.this, ActivityMapCitySelect.class);
                // onActivityResult reads the picked city only when the result code is 1001. It
                // does not look at this request code.
                startActivityForResult(intent, 1001);
            }
        });

        btn_locate = (TextView) findViewById(R.id.btn_locate);
        btn_close = (ImageView) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        keyword = (EditText) findViewById(R.id.keyword);
        keyword.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the IME search action with non-empty text starts a search. The
                        // listener returns true for every action, so the editor never handles any
                        // action itself.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (!TextUtils.isEmpty(keyword.getText().toString())) {
                                btn_locate.setVisibility(View.GONE);
                                // The progress dialog is dismissed by searchOrGEOCallback, by
                                // reqErrorListener, or by search() when the keyword is empty.
                                dialog = CustomProgress.show(ActivityAddress.this, getString(R.string.loading), false, null);
                                search();
                            }
                        }
                        return true;
                    }
                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        // The position indexes addDetails, which stays in step with the rows because each result
        // set is handed to the adapter as this same list.
        AddDetail ad = addDetails.get(position);
        intent.putExtra("adddetail", ad.getAdd_name());
        intent.putExtra("lat", ad.getLat());
        intent.putExtra("lon", ad.getLon());
        intent.putExtra("add", ad.getAdd_detail());
        // The caller reads the extras "adddetail" (the name), "lat", "lon" and "add" (the detail).
        setResult(LocalResource.NORMALRESULTTCODE, intent);
        finish();
    }

    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialogDismiss();
                ToastUtils.showMessageOnce(ActivityAddress.this, getString(R.string.network_error1));
            }
        };
    }

    private void dialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 关键词排序时在当前城市内搜索，否则在当前位置附近搜索
     */
    private void search() {
        // Keyword order needs a non-empty keyword and searches curCity. Distance order needs a fix
        // first. Without one, locate() runs, and its callback does the nearby search, which later
        // dismisses the dialog through searchOrGEOCallback.
        if (isKeyOrder) {
            if (!TextUtils.isEmpty(keyword.getText().toString())) {
                searchInCity(keyword.getText().toString());
            } else {
                dialogDismiss();
            }
        } else {
            if (latlon != null) {
                searchNearby(keyword.getText().toString());
            } else {
                locate();
            }
        }
    }

    /**
     * Needs latlon to be non-null. A null or empty key becomes "", which asks for nearby places
     * with no keyword.
     */
    private void searchNearby(String key) {
        if (!TextUtils.isEmpty(key)) {
            mBBTIRoutSearchBase.searchNearBy(latlon[0], latlon[1], key, searchOrGEOCallback);
        } else {
            mBBTIRoutSearchBase.searchNearBy(latlon[0], latlon[1], "", searchOrGEOCallback);
        }
    }

    private void searchInCity(String key) {
        // curCity can hold the app's short name, the city from the location callback, or the value
        // picked in the city screen, whichever was set last.
        mBBTIRoutSearchBase.searchInCity(key, curCity, searchOrGEOCallback);
    }

    /**
     * The helper is reused if it already exists, but the callback is replaced on every call. Each
     * fix stops and releases the helper, so one call to locate yields at most one fix.
     */
    private void locate() {
        if (mBBTLocation == null) {
            mBBTLocation = new LocationHelper(getApplicationContext());
        }
        mBBTLocationCallback = new BBTLocationCallback() {
            @Override
            public void onChange(String city, double lat, double lon, float accuracy, String address) {
                // A fix overwrites curCity and its label with the located city, replaces any
                // earlier pick, stores latlon, and runs a nearby search with the current keyword.
                if (mContext != null) {
                    curCity = city;
                    btn_city_select.setText(curCity);
                    if (!otherCity && KMApplication.getInstance().getCityShortName().equals("other")) {
                        otherCity = true;
                        btn_order_distance.setVisibility(View.GONE);
                        btn_order_key.setBackgroundColor(0);
                        btn_order_key.setTextColor(getResources().getColor(R.color.white));
                        isKeyOrder = true;
                    }
                    latlon = new double[]{lat, lon};
                    searchNearby(keyword.getText().toString());
                }
                // Stopping and releasing here, then setting the field to null, makes the next
                // locate() build a fresh helper.
                if (mBBTLocation != null) {
                    mBBTLocation.stopLocation();
                    mBBTLocation.release();
                    mBBTLocation = null;
                }
            }
        };
        mBBTLocation.startLocation(AppUtils.getLanguage(), 2, 1000, mBBTLocationCallback);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1001) {
            if (data.hasExtra("city")) {
                curCity = data.getStringExtra("city");
                btn_city_select.setText(curCity);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Both search modes share this callback. It replaces the whole list each time, so results from
     * an older request can overwrite newer ones if they arrive later.
     */
    BBTRoutSearchHelper.SearchOrGEOCallback searchOrGEOCallback = new BBTRoutSearchHelper.SearchOrGEOCallback() {
        @Override
        public void googleLocateTOAddress(List<AddDetail> google) {
            dialogDismiss();
            // A non-empty result is copied into a new list and shown. An empty result hides the
            // list and shows btn_locate.
            if (google.size() > 0) {
                addDetails = new ArrayList<AddDetail>();
                addDetails.addAll(google);
                btn_locate.setVisibility(View.GONE);
                addDetailAdapter.update(addDetails);
                addDetailAdapter.notifyDataSetChanged();
                list_add.setVisibility(View.VISIBLE);
            } else {
                list_add.setVisibility(View.GONE);
                btn_locate.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void erroCall(String err) {
            dialogDismiss();
            btn_locate.setVisibility(View.VISIBLE);
            addDetails = new ArrayList<AddDetail>();
            addDetailAdapter.update(addDetails);
            addDetailAdapter.notifyDataSetChanged();
            list_add.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onStop() {
        // Leaving the foreground abandons any pending fix. latlon keeps its last value, and a
        // later distance search that needs a fix calls locate again.
        if (mBBTLocation != null) {
            mBBTLocation.stopLocation();
            mBBTLocation.release();
            mBBTLocation = null;
        }
        super.onStop();

    }

    /**
     * Handles both order tabs. The keyword tab clears the current rows before searching. The
     * distance tab leaves the old rows until new results arrive. Both show the progress dialog and
     * then call search().
     */
    private class SearchTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_order_key) {
                // This clears the list the adapter holds, which is also the list onItemClick
                // indexes.
                addDetails.clear();
                addDetailAdapter.update(addDetails);
                addDetailAdapter.notifyDataSetChanged();

                btn_order_key.setSelected(true);
                btn_order_distance.setSelected(false);
                isKeyOrder = true;
            } else {
                btn_order_key.setSelected(false);
                btn_order_distance.setSelected(true);
                isKeyOrder = false;
            }
            dialog = CustomProgress.show(ActivityAddress.this, getString(R.string.loading), false, null);
            search();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBBTIRoutSearchBase.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBBTIRoutSearchBase.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBBTIRoutSearchBase.onDestroy();
    }
}
