/*
 * Review screen for a finished order: the user picks a rating and, for low ratings, reason tags,
 * then submits them with a free-text comment. A rating below 4 reveals a reason grid whose entries
 * are fetched from the "review_type" lookup only while the list is still empty. Submitting calls
 * vxtOrderReview; on success the order detail is fetched again, DocumentOrderDetailActivity is
 * opened with it and this screen finishes. The fields rate, itemData (reason beans with a
 * selection flag) and reasonList (selected ids in click order) carry state between callbacks, and
 * one dialog field is shared by all requests and closed through dialogDismiss.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.network.Entity.VxtOrderDetail_Tasker;
import com.oblanix.user.network.ImageLoader2;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.adapter.ReviewAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.bbtim.testim.ReasonsListView;
import com.oblanix.user.ui.view.CircularImage;
import com.oblanix.user.ui.view.RatingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * vxt订单评价
 * 
 */
public class ActivityVxtReview extends BaseSubActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = "ActivityVxtReview";
	private RatingView ratingView;
	private FrameLayout l_rating;
	private Context mContext;
	private Button btn_sub;
	private EditText et_suggest;
	private String order_id;
	/**
	 * Fixed at six slots; the submit path copies reasonList into a fresh array of this length, so
	 * it relies on no more than six reasons being selected.
	 */
	private String[] reason = new String[6];
	private List<BeanSelect> itemData;
	private ReasonsListView reason_grid;
	private ReviewAdapter adapter;
	private LinearLayout l_item;
	private int rate = 0;
	private Dialog dialog;
	private VxtOrderDetail dataItem;
	private VxtOrderDetail_Tasker taskerData;
	private CircularImage avatar;
	private TextView tv_tasker_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(getString(R.string.review));
		setActionBarItemVisible(1);
		setActionBarItemIcon(2, R.drawable.ab_icon_minorder);
		setActionBarItemIconVisibility(2, View.VISIBLE);
		mContext = ActivityVxtReview.this;
		// The intent must carry the order detail as the Serializable extra "data"; the order id
		// and tasker are read from it here.
		dataItem = (VxtOrderDetail) getIntent().getSerializableExtra("data");
		order_id = dataItem.getData().getVxt_order_id();
		taskerData = dataItem.getData().getTasker();
		// The layout must be set before initUI, which looks up its views.
		setContentView(R.layout.activity_review);
		initUI();
	}

	/**
	 * 点击actionbar
	 */
	@Override
	public void onActionBarItemClick(int flag) {
		// flag is a bit mask; bit 2 matches action bar item 2, whose icon was set in onCreate, and
		// opens the detail of the same order.
		if ((flag & 2) > 0) {
			Intent intent = new Intent(ActivityVxtReview.this, DocumentOrderDetailActivity.class);
			intent.putExtra("data", dataItem);
			intent.putExtra("NoNeedIntent", "true");
			startActivity(intent);
		}
	}

	private void initUI() {
		// Created here, before any click can reach onItemClick, which adds to it.
		reasonList = new ArrayList<String>();
		adapter = new ReviewAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		itemData = new ArrayList<BeanSelect>();
		ratingView = new RatingView(ActivityVxtReview.this, new RatingView.OnSeekBarCall() {
			@Override
			public void seekBarCall(int progress) {
				rate = progress;
				// A rating of 4 or 5 hides the grid but keeps any earlier selections; they are
				// ignored at submit, because that branch passes null reasons.
				if (rate < 4) {

					// Reasons are fetched only while the list is empty, so the first low rating
					// triggers one lookup and later ones reuse the loaded list.
					if (itemData.size() <= 0) {
						dialog = CustomProgress.show(ActivityVxtReview.this, getString(R.string.loading), false, null);
						KMApplication.getInstance().lookup(TAG, mContext, "review_type", reqReasonSuccessListener(),
								reqErrorListener());
					}
					l_item.setVisibility(View.VISIBLE);
				} else {
					l_item.setVisibility(View.GONE);
				}
			}
		}, true);

		btn_sub = (Button) findViewById(R.id.btn_sub);
		et_suggest = (EditText) findViewById(R.id.et_suggest);
		reason_grid = (ReasonsListView) findViewById(R.id.grid_reason);
		l_item = (LinearLayout) findViewById(R.id.l_item);
		tv_tasker_name = (TextView) findViewById(R.id.tv_tasker_name);
		avatar = (CircularImage) findViewById(R.id.tasker_avatar);

		l_rating = (FrameLayout) findViewById(R.id.l_rating);
		reason_grid.setAdapter(adapter);
		reason_grid.setOnItemClickListener(this);
		// The adapter keeps the same itemData list that the reason response later fills.
		adapter.update(itemData);
		adapter.notifyDataSetChanged();
		l_rating.addView(ratingView.getView());
		// Starting at 0 makes submit refuse until the user picks a rating.
		ratingView.setRating(0);
		btn_sub.setOnClickListener(this);
		tv_tasker_name.setText(taskerData.getName());
		// An empty avatar URL skips loading and leaves the layout's default image.
		if (taskerData.getAvatar().length() > 0)
			ImageLoader2.loadWithPlaceholder(this, taskerData.getAvatar(), avatar, R.drawable.image_bg_n);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sub:
			if (rate == 0) {
				ToastUtils.showMessageOnce(this, "请选择评分后提交");
			} else {
				// Only 4 and 5 submit without reasons; any other non-zero rating sends the
				// selected reason ids.
				if (rate == 5 || rate == 4) {
					dialog = CustomProgress.show(ActivityVxtReview.this, getString(R.string.loading), false, null);
					KMApplication.getInstance().vxtOrderReview(TAG, mContext, order_id, rate + "", null,
							et_suggest.getText().toString().replace(" ", ""), reqSuccessListener(), reqErrorListener());
				} else {
					// A fresh array is needed so reasons from an earlier submit do not linger;
					// with reasonList ["3","5"] the result is ["3","5",null,null,null,null].
					reason = new String[reason.length];
					for (int i = 0; i < reasonList.size(); i++) {
						reason[i] = reasonList.get(i);
					}
					dialog = CustomProgress.show(ActivityVxtReview.this, getString(R.string.loading), false, null);
					KMApplication.getInstance().vxtOrderReview(TAG, mContext, order_id, rate + "", reason,
							et_suggest.getText().toString().replace(" ", ""), reqSuccessListener(), reqErrorListener());
				}
			}
			break;
		default:
			break;
		}
	}

	List<String> reasonList;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Tapping toggles the selection: removing by id drops the first equal string, and adding
		// appends, so reasonList follows click order.
		if (itemData.get(position).isSelect()) {
			itemData.get(position).setSelect(false);
			reasonList.remove(itemData.get(position).getId());
		} else {
			reasonList.add(itemData.get(position).getId());
			itemData.get(position).setSelect(true);
		}

		adapter.update(itemData);
		adapter.notifyDataSetChanged();
	}

	// ================================网络请求===================================================================
	/**
	 * 提交返回
	 */
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// On success the dialog stays open through the follow-up detail request and is
					// dismissed in reqOrderSuccessListener.
					if (response.getInt("error") != 0) {
						dialogDismiss();
						ResponseErrorHandler.handleError(response, ActivityVxtReview.this, true);
					} else {
						KMApplication.getInstance().vxtOrderDetail(TAG, mContext, order_id, reqOrderSuccessListener(),
								reqErrorListener());
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 订单详情
	 */
	public Response.Listener<JSONObject> reqOrderSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					dialogDismiss();
					if (response.getInt("error") != 0) {
						ResponseErrorHandler.handleError(response, ActivityVxtReview.this, true);
					} else {
						// The freshly parsed detail reflects the submitted review; finish removes
						// this screen, so Back skips it.
						dataItem = VxtOrderDetail.parse(response);
						Intent intent = new Intent(ActivityVxtReview.this, DocumentOrderDetailActivity.class);
						intent.putExtra("data", dataItem);
						intent.putExtra("NoNeedIntent", "true");
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 评分原因返回
	 */
	public Response.Listener<JSONObject> reqReasonSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					dialogDismiss();
					if (response.getInt("error") != 0) {
						ResponseErrorHandler.handleError(response, ActivityVxtReview.this, true);
					} else {
						JSONArray result = response.getJSONArray("data");
						for (int i = 0; i < result.length(); i++) {
							// Integer ids become strings, e.g. 7 becomes "7", the same form stored
							// in reasonList and sent on submit.
							String id = "" + result.getJSONObject(i).getInt("id");
							String value = result.getJSONObject(i).getString("value");
							BeanSelect item = new BeanSelect(id, value);
							itemData.add(item);
						}

						adapter.update(itemData);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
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
				// Shared by the reason, submit and detail requests; any network failure ends here.
				dialogDismiss();
				ToastUtils.showMessageOnce(ActivityVxtReview.this,getResources().getString(R.string.network_error1));
			}
		};
	}

	private void dialogDismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Pending requests with this screen's tag are cancelled so their listeners do not run
		// against a destroyed activity.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDestroy();
	}
}
