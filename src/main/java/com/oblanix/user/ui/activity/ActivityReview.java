/*
 * Lets the user rate a finished order's tasker and submit the review. The RatingView callback
 * stores the score in rate. Scores below 4 reveal a reason grid whose items are fetched once
 * through a lookup request, and taps toggle items into reasonList. Submitting sends the score, the
 * comment with spaces removed and, for scores 1 to 3, the reason ids. A successful reply triggers
 * an order info request, whose result opens the matching detail screen and closes this one; one
 * dialog field and one error listener serve all three requests.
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
import com.oblanix.user.network.Entity.BuyOrderEntity;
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

public class ActivityReview extends BaseSubActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private static final String TAG = "ActivityReview";
	private String order_id;
	private ReasonsListView reason_grid;
	private Dialog dialog;
	/**
	 * At least six slots, renewed on each submit. The selected reason ids are copied in from index 0.
	 */
	private String[] reason = new String[6];
	private int rate = 0;
	private List<BeanSelect> itemData;
	List<String> reasonList;
	private Context mContext;
	private ReviewAdapter adapter;
	private LinearLayout l_item;
	private BuyOrderEntity dataItem;
	private EditText et_suggest;
	private VxtOrderDetail_Tasker taskerData;
	private RatingView ratingView;
	private FrameLayout l_rating;
	private CircularImage avatar;
	private TextView tv_tasker_name;
	private Button btn_sub;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setActionBarTitle(getString(R.string.review));
		setActionBarItemVisible(1);
		setActionBarItemIcon(2, R.drawable.ab_icon_minorder);
        setActionBarItemIconVisibility(2, View.VISIBLE);
        // Expects the launching intent to carry a BuyOrderEntity under "data". The order id and
        // tasker are read from it before the layout is set, and initUI runs after setContentView
        // because it looks up views.
        dataItem = (BuyOrderEntity)getIntent().getSerializableExtra("data");
		order_id = dataItem.getOrder_id();
		taskerData = dataItem.getTasker();
		setContentView(R.layout.activity_review);
		initUI();
	}
	
	@Override
	public void onActionBarItemClick(int id) {
		if ((id & 2) > 0) {
		    // Orders of type "5" open AssitDetailActivity and every other type opens
		    // ActivityOrderDetail. Both get the order and the NoNeedIntent flag, the same routing
		    // handleOrderResult uses.
		    if (dataItem.getType_id().equals("5")) {
                Intent intent = new Intent(this, AssitDetailActivity.class);
                intent.putExtra("orderInfo", dataItem);
                intent.putExtra("NoNeedIntent", "true");
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, ActivityOrderDetail.class);
                intent.putExtra("orderInfo", dataItem);
                intent.putExtra("NoNeedIntent", "true");
                startActivity(intent);
            }

		}
	}
	
	private void initUI() {
		reasonList = new ArrayList<String>();
		adapter = new ReviewAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		itemData = new ArrayList<BeanSelect>();
		ratingView = new RatingView(this, new com.oblanix.user.ui.view.RatingView.OnSeekBarCall() {
			
			@Override
			public void seekBarCall(int id) {
				// Scores 1 to 3 show the reason block. The lookup runs only while itemData is
				// empty, so reasons are fetched once per screen.
				rate =id;
				if(rate < 4) {
					// low ratings ask for reasons, loaded once
					if(itemData.size() <= 0){
						dialog = CustomProgress.show(ActivityReview.this, getString(R.string.loading), false, null);
						KMApplication.getInstance().lookup(TAG, mContext, "review_type",reqReasonSuccessListener(), reqErrorListener());
					}
					l_item.setVisibility(View.VISIBLE);
				} else {
					l_item.setVisibility(View.GONE);
				}
			}
		}, true);
		btn_sub = (Button)findViewById(R.id.btn_sub);
		et_suggest = (EditText)findViewById(R.id.et_suggest);
		reason_grid = (ReasonsListView)findViewById(R.id.grid_reason);
		l_item  = (LinearLayout)findViewById(R.id.l_item);
		tv_tasker_name = (TextView)findViewById(R.id.tv_tasker_name);
		avatar = (CircularImage)findViewById(R.id.tasker_avatar);
		l_rating = (FrameLayout)findViewById(R.id.l_rating);
		
		reason_grid.setAdapter(adapter);
		reason_grid.setOnItemClickListener(this);
		adapter.update(itemData);
		adapter.notifyDataSetChanged();
		l_rating.addView(ratingView.getView());
		// The rating starts at 0, which onClick treats as not rated yet.
		ratingView.setRating(0);
		btn_sub.setOnClickListener(this);
		tv_tasker_name.setText(taskerData.getName());
		// The avatar is loaded only for a non-empty URL; otherwise the view keeps its layout
		// image.
		if(taskerData.getAvatar().length() > 0) {
			ImageLoader2.loadWithPlaceholder(this, taskerData.getAvatar(), avatar, R.drawable.image_bg_n);
		}
	}

	@Override
	public void onClick(View arg0) {
		if(arg0.getId() == R.id.btn_sub) {
			// 0 means no score was chosen and only shows a prompt. Scores 4 and 5 send null
			// reasons, whatever reasonList holds.
			if(rate == 0) {
				ToastUtils.showMessageOnce(this,"请选择评分后提交");
			} else if (rate == 5 || rate == 4) {
				dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
				KMApplication.getInstance().orderReview(TAG, mContext, order_id, "" + rate, null, et_suggest.getText().toString().replace(" ", ""), reqSuccessListener(), reqErrorListener());
			} else {
				// For scores 1 to 3 the array is rebuilt. Two chosen reasons give length 6 with
				// slots 2 to 5 left null; eight give length 8.
				reason = new String[Math.max(6, reasonList.size())];
				for(int i = 0;i<reasonList.size();i++) {
					reason[i]= reasonList.get(i);
				}
				dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
				KMApplication.getInstance().orderReview(TAG, mContext, order_id, "" + rate, reason, et_suggest.getText().toString().replace(" ", ""), reqSuccessListener(), reqErrorListener());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Toggles the row. reasonList gains the id when the row becomes selected and loses it when
		// cleared, so it holds each selected id once, in tap order.
		if(itemData.get(arg2).isSelect()) {
			itemData.get(arg2).setSelect(false);
			reasonList.remove(itemData.get(arg2).getId());
		} else {
			reasonList.add(itemData.get(arg2).getId());
			itemData.get(arg2).setSelect(true);
		}
		adapter.update(itemData);
		adapter.notifyDataSetChanged();
	}
	
	
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					handleReviewResult(response);
				}
			};
	}
	
	private void handleReviewResult(JSONObject response) {
		try {
			// A nonzero "error" field ends the flow with the shared handler. On 0 the dialog stays
			// up while the order is fetched again.
			int statuCode = response.getInt("error");
			if(statuCode != 0) {
				dialogDismiss();
				ResponseErrorHandler.handleError(response, this, true);
			} else {
				KMApplication.getInstance().orderInfo(TAG, mContext, order_id,reqOrderSuccessListener(), reqErrorListener());
			}
		} catch (JSONException e) {
			dialogDismiss();
			e.printStackTrace();
		}
	}
	
	public Response.Listener<JSONObject> reqOrderSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleOrderResult(response);
			}
		};
	}

	private void handleOrderResult(JSONObject response) {
		try {
			// The dialog is closed first because this is the last request of the submit flow.
			dialogDismiss();
			int statuCode = response.getInt("error");
			if(statuCode != 0) {
				ResponseErrorHandler.handleError(response, this, true);
			} else {
				// The fresh order parsed from "data" replaces dataItem before routing, and this
				// screen then finishes.
				dataItem = BuyOrderEntity.parse(response.getJSONObject("data"));
				if (dataItem.getType_id().equals("5")) {
                    Intent intent = new Intent(this, AssitDetailActivity.class);
                    intent.putExtra("orderInfo", dataItem);
                    intent.putExtra("NoNeedIntent", "true");
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(this, ActivityOrderDetail.class);
                    intent.putExtra("orderInfo", dataItem);
                    intent.putExtra("NoNeedIntent", "true");
                    startActivity(intent);
                }
				finish();
			}
		} catch (JSONException e) {
			dialogDismiss();
			e.printStackTrace();
		}
	}
	
	public Response.Listener<JSONObject> reqReasonSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleReasonListResult(response);
			}
		};
	}

	private void handleReasonListResult(JSONObject response) {
		try {
			dialogDismiss();
			int statuCode = response.getInt("error");
			if(statuCode != 0) {
				ResponseErrorHandler.handleError(response, this, true);
			} else {
				// Each entry's integer "id" becomes a string id and its "value" becomes the label.
				// Entries are appended to itemData, the list the adapter shows.
				JSONArray items = response.getJSONArray("data");
				for(int i=0;i<items.length();i++) {
					String id = "" + items.getJSONObject(i).getInt("id");
					String value = items.getJSONObject(i).getString("value");
					BeanSelect bean = new BeanSelect(id, value);
					itemData.add(bean);
				}
				adapter.update(itemData);
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			// A malformed reply closes the dialog; items parsed before the failure stay in
			// itemData.
			dialogDismiss();
			e.printStackTrace();
		}
	}
	
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shared by the reason, review and order requests: any network failure closes the
				// dialog and shows the same toast.
				dialogDismiss();
				ToastUtils.showMessageOnce(ActivityReview.this, ActivityReview.this.getResources().getString(R.string.network_error1));
			}
		};
	}
	
	private void dialogDismiss(){
		// Only the dialog most recently assigned to the field is dismissed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels network requests still queued under TAG.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
	}
}
