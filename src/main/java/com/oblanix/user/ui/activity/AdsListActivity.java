/*
 * Promotions screen that lists banners and opens a tapped banner's URL through DeepLinkHandler.
 * Banners come from the list cached on the application singleton when it is non-empty; otherwise
 * they are fetched, and the server result is cached back with setRecomend. A coupon code field
 * routes to the coupon screen when a token and a user phone exist, and to login otherwise. Action
 * bar item 2 opens the scanner. The static IsAInB compares two banner lists by id.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.DeepLinkHandler;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.Banner;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.adapter.AdsListAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.bbtim.testim.InnerListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 广告列表
 * 
 */
public class AdsListActivity extends BaseSubActivity implements AdapterView.OnItemClickListener {
	private final static String TAG = "AdsListActivity";
	private InnerListView list_ads;
	private List<Banner> data;
	private Context mContext;
	private AdsListAdapter adapter;
	private TextView tv_remind;
	private KMApplication app;
	private Dialog dialog;
	private EditText et_couponId;
	private TextView btn_exchange;
	private DeepLinkHandler deepLinkHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		setActionBarTitle(getString(R.string.promotion_list));
		setActionBarItemVisible(1);
		setActionBarItemIcon(2, R.drawable.coupon_btn_scan_n);
		setActionBarItemIconVisibility(2, View.VISIBLE);
		mContext = this;
		initUI();
		
		// An incoming "url" extra is opened right after setup, through its own handler rather than
		// the field.
		if (getIntent().hasExtra("url")) {
			DeepLinkHandler deepLinkHandler = new DeepLinkHandler(TAG, this);
			deepLinkHandler.openLink(getIntent().getStringExtra("url"));
		}
	}

	private void initUI() {
		adapter = new AdsListAdapter(this);
		deepLinkHandler = new DeepLinkHandler(TAG, this);
		data = new ArrayList<Banner>();
		tv_remind = (TextView) findViewById(R.id.tv_remind);
		list_ads = (InnerListView) findViewById(R.id.list_ads);
		btn_exchange = (TextView) findViewById(R.id.btn_exchange);
		et_couponId = (EditText) findViewById(R.id.et_couponid);

		// The adapter starts on an empty list so the list can render before the request returns.
		adapter.update(data);
		list_ads.setAdapter(adapter);
		list_ads.setOnItemClickListener(this);
		btn_exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code does nothing; a non-empty one disables the button so it cannot
				// launch twice, and onResume enables it again.
				if (!TextUtils.isEmpty(et_couponId.getText().toString())) {
					btn_exchange.setEnabled(false);
					Intent intentLogin = new Intent();
					// Being logged in requires both a non-empty token and a non-empty user phone;
					// the code is passed as "idTocoupon" to the coupon screen and as "couponid" to
					// login.
					if (!TextUtils.isEmpty(KMApplication.getInstance().getToken())
							&& !TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())) {
						intentLogin.setClass(AdsListActivity.this, ActivityCupon.class);
						intentLogin.putExtra("idTocoupon", et_couponId.getText().toString());
					} else {
						intentLogin.setClass(AdsListActivity.this, LoginActivity.class);
						intentLogin.putExtra("couponid", et_couponId.getText().toString());
					}
					startActivity(intentLogin);
				}
			}
		});

		app = KMApplication.getInstance();
		// A null or empty cache triggers a request behind a progress dialog.
		if (app.getRecomend() != null && app.getRecomend().size() > 0) {
			data = app.getRecomend();
			adapter.update(data);
			adapter.notifyDataSetChanged();
		} else {
			dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
			app.getRecommeds(TAG, mContext, reqSuccessListener(), reqErrorListener());
		}
	}

	@Override
	protected void onResume() {
		btn_exchange.setEnabled(true);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDestroy();
	}

	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					dialogDismiss();
					if (response.getInt("error") != 0) {
						// The reminder text is shown for server errors, empty results and parse
						// failures, and hidden only when banners arrive.
						tv_remind.setVisibility(View.VISIBLE);
						ResponseErrorHandler.handleError(response, AdsListActivity.this, true);
					} else {
						JSONArray result = response.getJSONArray("data");
						if (result.length() > 0) {
							tv_remind.setVisibility(View.GONE);

							data = Banner.parseList(result);
							adapter.update(data);
							adapter.notifyDataSetChanged();
							// Caching the parsed list lets later visits skip the request.
							app.setRecomend(data);
						} else {
							tv_remind.setVisibility(View.VISIBLE);
							// An empty result clears the cache to null, so the next visit fetches
							// again.
							app.setRecomend(null);
						}
					}
				} catch (JSONException e) {
					tv_remind.setVisibility(View.VISIBLE);
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				tv_remind.setVisibility(View.VISIBLE);
				dialogDismiss();
				ToastUtils.showMessageOnce(AdsListActivity.this, getString(R.string.network_error1));
			}
		};
	}

	private void dialogDismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onActionBarItemClick(int flag) {
		if ((flag & 2) > 0) {
			Intent intent = new Intent(mContext, ScanActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// this.data is the same list last given to the adapter, so list positions match its
		// indices.
		deepLinkHandler.openLink(this.data.get(position).getUrl());
	}

	/**
	 * Returns true when every banner id in a also occurs in b, and false when b is null; with ids
	 * a {1,2} and b {1,2,3} it returns true, and with a {4} it returns false, while an empty a
	 * with non-null b returns true.
	 */
	public static boolean IsAInB(List<Banner> a, List<Banner> b) {
		if (b != null) {
			List<String> ids = new ArrayList<String>();
			for (Banner banner : b) {
				ids.add(banner.getId());
			}
			for (Banner banner : a) {
				if (!ids.contains(banner.getId())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
