/*
 * Shop home list. Once attached to a window it finds its ListView child, adds a header sized to a
 * third of the screen width and a footer that closes the activity, then loads data. Loading sends
 * two Volley requests through KMApplication, using the merchant id from ShopHomeFragment. The
 * merchant-info response fills the header and may show an opening-time reminder. The product-list
 * response is parsed on a worker thread, which stores the groups in mGrouplist and signals
 * mHandler; mHandler then fills the adapter and reports to ListViewLoadCallbacks. Requests carry
 * TAG and are cancelled when the view is detached.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.cache.ShopDataCache;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.network.Entity.MerchantInfo;
import com.oblanix.user.network.Entity.ShopGoodsGroup;
import com.oblanix.user.network.Entity.ShopGoodsList;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.adapter.ShopHomeListAdapter;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.fragment.ShopHomeFragment;
import com.oblanix.user.ui.interf.ListViewLoadCallbacks;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopMainView extends LinearLayout implements AdapterView.OnItemLongClickListener {
    private static final String TAG = "ShopMainView";
    private Context mContext;
    private ShopHomeListAdapter mAdapter;
    /**
     * Written by the parse thread before it sends message 1, and read by mHandler afterwards.
     */
    private ShopGoodsGroup[] mGrouplist; // 商品列表
    private TextView mFoot;
    private ListView mListView;
    private View mHeaderView;
    private DialogSure mDialogSure;
    /**
     * Page 1 means the adapter is cleared before new groups are put; every load in this class sets
     * it to 1.
     */
    private int mCurPageIndex;
    private View mProgress;
    private ListViewLoadCallbacks mCallback;
    private String mMerchantId;
    private Dialog mDialog;
    private DialogSure dialogSure;
    ShopHomeFragment fragment;

    /**
     * Item clicks are accepted but do nothing.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    public ShopMainView(Context context) {
        super(context);
        mContext = context;
    }

    public ShopMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Message 1 means parseDataSync finished. The adapter is only filled and notified here, on the
     * handler's thread, after the worker parsed the groups. The callback gets the adapter's count
     * even when no groups came back.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mContext != null) {
                    if (mCurPageIndex == 1) {
                        // Clearing here, after parsing, makes a reload replace the list instead of
                        // appending to it.
                        mAdapter.resetData();
                    }
                    for (ShopGoodsGroup shopGoodsGroup : mGrouplist) {
                        // 过滤无商品的分组
                        if (shopGoodsGroup.getShopGoodsItems() != null && shopGoodsGroup.getShopGoodsItems().length > 0) {
                            mAdapter.put(shopGoodsGroup);
                        }
                    }
                    // The adapter is notified only when groups arrived; with none, the list is not
                    // refreshed from here.
                    if (mGrouplist.length > 0) {
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mCallback != null && mAdapter != null) {
                        mCallback.success(mAdapter.getCount());
                    }
                }

            } else {
                if (mCallback != null) {
                    mCallback.error("parse data wrong");
                }
            }
        }
    };

    public ShopHomeListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initView();
    }

    private void initView() {
        LayoutInflater inflate = LayoutInflater.from(mContext);
        mListView = (ListView) findViewById(R.id.shop_main_list);
        // initView runs again on each reattach, so the old header and footer are removed first and
        // are not added twice.
        if (mHeaderView != null) {
            mListView.removeHeaderView(mHeaderView);
            mListView.removeFooterView(mFoot);
        }
        mHeaderView = inflate.inflate(R.layout.shop_list_header, null);
        mFoot = (TextView) inflate.inflate(R.layout.include_tv_foot, null);
        mFoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });

        // 给头高赋值
        int screenWidth = mHeaderView.getResources().getDisplayMetrics().widthPixels;
        // Header height is a third of the screen width: a 1080 px screen gives 360 px.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, screenWidth / 3));

        // The adapter is created on first attach only; later attaches keep it and empty it.
        if (mAdapter != null) {
            mAdapter.resetData();
        } else {
            mAdapter = new ShopHomeListAdapter(mContext);
        }

        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFoot);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setOnItemLongClickListener(this);
        // 首次进入页面初始第一页数据
        mCurPageIndex = 1;
        mProgress = findViewById(R.id.Progress);
        // Loading starts on every attach, not only the first.
        requestDataLoader();
    }

    public void setCallBack(ListViewLoadCallbacks callback) {
        this.mCallback = callback;
    }

    public void reloadData() {
        // mProgress is assigned only in initView, so null means setup never ran and the full setup
        // runs instead.
        if (mProgress == null) {
            initView();
        } else {
            mAdapter.resetData();
            // 首次进入页面初始第一页数据
            mCurPageIndex = 1;
            requestDataLoader();
        }
    }

    private void requestDataLoader() {
        // Requires mContext to be an AppCompatActivity holding a fragment tagged
        // "ShopHomeFragment". Both requests carry TAG so onDetachedFromWindow can cancel them
        // together.
        FragmentManager fm = ((AppCompatActivity)mContext).getSupportFragmentManager();
        fragment = (ShopHomeFragment) fm.findFragmentByTag("ShopHomeFragment");
        mMerchantId = fragment.getMerchantId();
        KMApplication application = (KMApplication) mContext.getApplicationContext();
        // The merchant-info request fills the header; its failures go to errorListener, which does
        // not notify mCallback.
        application.merchantInfo(TAG, mContext.getApplicationContext(), mMerchantId,
                successListener(),errorListener());
        application.shopProductList(TAG, mContext.getApplicationContext(),
                "0", "300" ,mMerchantId,
                updateSuccessListener(), updateErrorListener());

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mDialogSure == null) {
            mDialogSure = new DialogSure(mContext);
        }
        // Returning true consumes the long press, so no item click follows. mDialogSure is built
        // on the first long press and not shown here.
        return true;
    }

    public Response.Listener<JSONObject> updateSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleResponse(jsonObject);
            }

            public void handleResponse(JSONObject response) {
                // A null response returns without calling the callback.
                if (response != null) {
                    try {
                        // A missing "error" key throws JSONException, which is logged and reported
                        // to the callback as an error.
                        int error = response.getInt("error");
                        // Only error 0 moves on to parsing; the success callback then comes from
                        // mHandler, not from here.
                        if (error == 0) {
                            parseDataSync(response);
                        } else {
                            if (mContext != null) {
                                // A failed first page clears old rows before the error is reported
                                // and passed to ResponseErrorHandler.
                                if (mCurPageIndex == 1) {
                                    mAdapter.resetData();
                                }
                                if (mCallback != null) {
                                    mCallback.error("");
                                }

                                ResponseErrorHandler.handleError(response, mContext.getApplicationContext(), false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mCallback != null) {
                            mCallback.error("");
                        }
                    }
                }
            }
        };
    }

    public Response.ErrorListener updateErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message value is discarded; mCallback receives the error's full toString
                // text.
                error.getMessage();
                if (mContext != null) {
                    if (mCallback != null) {
                        mCallback.error(error.toString());
                    }
                }
            }
        };
    }

    public Response.Listener<JSONObject> successListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleResponse(jsonObject);
            }

            public void handleResponse(JSONObject response) {
                try {
                    if (null != response) {
                        int error = response.getInt("error");
                        if (error == 0) {
							// Header fields are filled only when parsing gives an object and
							// initView has already created mHeaderView.
							MerchantInfo info = MerchantInfo.parse(response);
							if(info != null && mHeaderView != null){
								ImageView photo = (ImageView) mHeaderView.findViewById(R.id.shop_icon);
								TextView name = (TextView) mHeaderView.findViewById(R.id.shop_title);
								name.setText(info.getName());
								ImageLoader2.loadWithPlaceholder(mContext, info.getPhoto(), photo, R.drawable.image_bg_n);
                                if (!TextUtils.isEmpty(info.getStartTime())) {
                                    // The fragment gets start and end time as a two-element array
                                    // whenever a start time exists.
                                    fragment.setNot_work_time(new String[]{info.getStartTime(), info.getEndTime()});
                                }

								// The reminder opens only when a start time exists and
								// AppUtils.isTimeBetween accepts the start time, that time shifted
								// by 60, and a third time from shiftTime. A ParseException from
								// these calls jumps to the catch below and skips the cache save.
								if(!TextUtils.isEmpty(info.getStartTime()) &&
										AppUtils.isTimeBetween(info.getStartTime(),
												AppUtils.shiftTime(info.getStartTime(), 60),
												AppUtils.shiftTime("", 60))){
									showTimeRemind(info.getStartTime());
								}

								// Merchant hours are cached under the merchant's id.
								ShopDataCache.getInstance().saveMerchantTime(mContext.getApplicationContext(),
											info.getId(), info.getTimeStr());
							}
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
					e.printStackTrace();
				}
            }
        };
    }

	private void showTimeRemind(String startTime) {
		// A new dialog is built each time, with the start time placed into the endTime_remind1
		// text; its callback ignores the answer.
		dialogSure = new DialogSure(mContext);
		dialogSure.setContent(true, "", mContext.getString(R.string.ok), mContext.getString(R.string.endTime_remind), mContext.getString(R.string.endTime_remind1, startTime), R.drawable.general_icon_popup_attention_blue);
		dialogSure.setCallback(new DialogSure.SureCallBack() {
			@Override
			public void dialogCall(boolean isSure) {

			}
		});
        dialogSure.show();
	}

	public Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Merchant-info failures are dropped: the header keeps its inflated content and
                // mCallback is not told.
                error.getMessage();
            }
        };
    }

    /**
     * Parsing and caching run on a worker thread. A JSONException here sends message 0,
     * so the callback is told of the error.
     */
    public void parseDataSync(final JSONObject response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ShopGoodsList goodsList = ShopGoodsList.parse(response);
                    mGrouplist = goodsList.getGoodsGroup();
                    // Null groups count as a parse failure. An empty array goes on to message 1
                    // with nothing cached.
                    if (mGrouplist == null) {
                        mHandler.sendEmptyMessage(0);
                        return;
                    }
                    if (mGrouplist.length > 0) {
                        // The cache keeps every group, including empty ones that the adapter skips
                        // when the handler fills it.
                        ShopDataCache.getInstance().saveGoods(mContext.getApplicationContext(), mMerchantId, mGrouplist);
                    }

                    // Sent after mGrouplist is set, so the handler reads the freshly parsed array.
                    mHandler.sendEmptyMessage(1);

                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    @Override
    protected void onDetachedFromWindow() {
        // Volley does not deliver responses for cancelled requests, so neither listener fires
        // after detach. A parse thread that has already started still sends its message.
        VolleyRequestUtil.cancelRequestsByTag(TAG);
        super.onDetachedFromWindow();
    }

}
