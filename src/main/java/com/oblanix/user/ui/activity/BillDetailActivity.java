/*
 * Shows one cached order's bill (photos, an itemised goods list or a remark, and totals) and
 * drives the user's next step for it, chosen by the order's state string. onCreate loads the order
 * from the application cache by the "order_id" extra. iniUI binds the views, and getSwith sets the
 * mode in tag and fills the screen, calling getData and setResult to turn the remark text into
 * list rows. The confirm button dispatches on tag to a DialogSure confirmation or a PopPay popup;
 * each path makes a network call, then re-fetches the order, caches it, opens the next screen and
 * finishes. A broadcast receiver, registered in onResume and removed in onStop, redraws the screen
 * when a pushed update changes the cached order.
 */
package com.oblanix.user.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.login.YWLoginState;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.aliim.LoginHelper2;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.Entity.OrderItem;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.adapter.EditBillAdapter;
import com.oblanix.user.ui.adapter.ImgAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.dialog.ShowImgDialog;
import com.oblanix.user.ui.pop.PopPay;
import com.oblanix.user.ui.view.InnerGridView;
import com.oblanix.bbtim.testim.InnerListView;
import com.oblanix.user.ui.view.LoginInputView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailActivity extends BaseSubActivity implements
		View.OnClickListener {
	private static final String TAG = "BillDetailActivity";
	private ImageView btn_call, btn_msg;
	private InnerListView listbill;
	private InnerGridView img_list;
	private TextView btn_confirm, tv_inall, tv_inallnum, tv_detail, tv_remark,
			tv_total_remind;
	private RelativeLayout l_count;
	/**
	 * Sum of the quantities of all parsed rows, shown in tv_inallnum; reset to 0 whenever
	 * setResult runs.
	 */
	private int allNum;
	/**
	 * Rows parsed from result by getData; setResult expects this to be non-null, so getData must
	 * run before it.
	 */
	private List<OrderItem> data;
	/**
	 * Goods text of the order, one item per line, taken from getRemark_goods and rewritten by
	 * setResult in its own line format.
	 */
	String result;
	private Context mContext;
	private Intent intent;
	private Dialog dialog;
	private ImgAdapter imgAdater;
	/**
	 * Photo URLs shown in the grid; ImgClick hands this same array to ShowImgDialog, so it must be
	 * set before the dialog is built.
	 */
	private String[] img;
	private DialogSure dialogSure;
	private ShowImgDialog showImgDialog;
	private BuyOrderEntity order;
	private EditBillAdapter adapter;
	/**
	 * Mode for the confirm button, set in getSwith: 1 and 2 confirm buy or take, 3 opens payment,
	 * 4 signs for delivery; any other state leaves the default 0 and the button does nothing.
	 */
	int tag;
	PopPay popPay;
	/**
	 * True while the payment popup is open; back and home handling read it to close the popup
	 * first.
	 */
	boolean isPay = false;
	/**
	 * True between onResume and onStop, so broadcasts arriving while the screen is hidden are
	 * ignored.
	 */
	boolean isShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setActionBarTitle(getString(R.string.product_detail));
		setActionBarItemIcon(2, R.drawable.ab_icon_minorder);
		setContentView(R.layout.activity_billdetail);
		// The order comes from the application cache, not the intent, so it must be cached under
		// this id before the activity starts; iniUI dereferences it right away.
		order = KMApplication.getInstance().getOrderItem(
				getIntent().getStringExtra("order_id"));
		iniUI();
	}

	private void setImgList() {
		imgAdater = new ImgAdapter(this);
		// An order whose merchant id is anything but "0" shows tasker and user photos merged; "0"
		// shows tasker photos alone.
		if (!order.getMerchant_id().equals("0")) {
			img = AppUtils.mergePhotos(order.getTasker_photos(),
					order.getUser_photos());

		} else {
			img = order.getTasker_photos();
		}
		List<String> list = new ArrayList<String>();
		if (img != null) {
			for (String s : img) {
				list.add(s);
			}
		}
		imgAdater.update(list);
		// Clearing the cached viewer forces ImgClick to rebuild it with the new img array after a
		// refresh calls this again.
		showImgDialog = null;
		img_list.setAdapter(imgAdater);
		imgAdater.notifyDataSetChanged();
		img_list.setOnItemClickListener(new ImgClick());
	}

	private void getData() {
		data = new ArrayList<OrderItem>();
		String temp;
		// Each line must hold the name, then " x" and the quantity, then a last space before the
		// price, otherwise substring or the number parsing throws.
		if (!TextUtils.isEmpty(result)) {
			String[] tmp = result.split("\n");
			for (int i = 0; i < tmp.length; i++) {
				temp = tmp[i];
				// Example "Milk x2  10.00元": sp points at the space before "10.00元" and dp at "
				// x2", so name is "Milk" and priceString is "10.00元".
				int sp = temp.lastIndexOf(" ");
				int dp = temp.lastIndexOf(" x");
				String name = temp.substring(0, dp);
				String priceString = temp.substring(sp + 1, temp.length());
				// Every character that is not a digit or dot is stripped, so "10.00元" parses as
				// 10.0.
				double price = Double.parseDouble(priceString.replaceAll(
						"[^\\d.]", ""));
				// The text between " x" and the last space is "2 " in the example, since setResult
				// writes two spaces; trim leaves "2".
				int num = Integer.parseInt(temp.substring(dp + 2,
						temp.lastIndexOf(" ")).trim());
				if (num != 0) {
					// The parsed figure is the line total, so it is divided by the quantity to get
					// a unit price (10.0 / 2 = 5.0); a zero quantity keeps the total as the price.
					price = price / num;
				}
				OrderItem item = new OrderItem(name, num, price);
				data.add(item);
			}
		}
		setResult();
	}

	private void setResult() {
		// Rebuilds result in the same "name xQty  subtotal元" form getData reads, so a later
		// getData can parse it again.
		if (data.size() > 0) {
			result = "";
			allNum = 0;
			for (int i = 0; i < data.size(); i++) {
				OrderItem item = data.get(i);
				result += item.getName() + " x" + item.getQuantity() + "  "
						+ item.getSubtotal() + "元\n";
				allNum += item.getQuantity();
			}
		} else {
			result = "";
			allNum = 0;
		}

		adapter = new EditBillAdapter(this);
		adapter.setLayoutInflater(getLayoutInflater());
		adapter.update(data);
		// The total shown is the order's own items price, not a sum of the parsed rows.
		tv_inall.setText(CurrencyFormat.getCurrencySymbol(mContext)
				+ order.getItems_price());
		tv_inallnum.setText(getString(R.string.confirm_order_total,
				allNum + ""));
		listbill.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void iniUI() {
		btn_call = (ImageView) findViewById(R.id.btn_call);
		btn_msg = (ImageView) findViewById(R.id.btn_msg);
		img_list = (InnerGridView) findViewById(R.id.img_list);
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_total_remind = (TextView) findViewById(R.id.tv_total_remind);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		l_count = (RelativeLayout) findViewById(R.id.l_count);

		tv_inall = (TextView) findViewById(R.id.tv_inall);
		tv_inallnum = (TextView) findViewById(R.id.tv_inallnum);
		listbill = (InnerListView) findViewById(R.id.bill_list);
		btn_msg.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		// The handler reads tag at click time, so a broadcast that calls getSwith changes what the
		// button does.
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (tag) {
				case 1:
					dialogSure = new DialogSure(BillDetailActivity.this);
					dialogSure.setContent(false, getString(R.string.cancel),
							getString(R.string.ok),
							getString(R.string.confirm_order_confirm_pop1), "",
							R.drawable.general_icon_popup_confirm_price);
					dialogSure.setCallback(new DialogSure.SureCallBack() {
						@Override
						public void dialogCall(boolean type) {
							if (type) {
								dialog = CustomProgress
										.show(BillDetailActivity.this,
												getString(R.string.loading),
												false, null);
								// On success reqCanbuySuccessListener re-fetches the order and
								// opens the map screen.
								KMApplication.getInstance().confirmBuyBill(
										TAG, mContext, order.getOrder_id(),
										reqCanbuySuccessListener(),
										reqErrorListener());
							}
						}
					});
					dialogSure.show();
					break;
				case 2:
					dialogSure = new DialogSure(BillDetailActivity.this);
					dialogSure.setContent(false, getString(R.string.cancel),
							getString(R.string.ok),
							getString(R.string.confirm_order_confirm_pop2), "",
							R.drawable.general_icon_popup_confirm_price);
					dialogSure.setCallback(new DialogSure.SureCallBack() {
						@Override
						public void dialogCall(boolean type) {
							if (type) {
								dialog = CustomProgress
										.show(BillDetailActivity.this,
												getString(R.string.loading),
												false, null);
								// Shares the success listener with case 1, so a confirmed take
								// also leads to the map screen.
								KMApplication.getInstance().confirmTakeBill(
										TAG, mContext, order.getOrder_id(),
										reqCanbuySuccessListener(),
										reqErrorListener());
							}
						}
					});
					dialogSure.show();
					break;
				case 3:
					// Set before the popup is shown so back presses close it instead of leaving
					// the screen.
					isPay = true;
					popPay = new PopPay("2", BillDetailActivity.this, order,
							new PopPay.PayCallBack() {

								@Override
								public void payCallBack(boolean b, String s) {
									if (b) {
										dialog = CustomProgress
												.show(BillDetailActivity.this,
														getString(R.string.loading),
														false, null);
										// After a successful payment the order is re-fetched and
										// the detail screen opened; isPay is cleared whatever the
										// outcome.
										KMApplication.getInstance().orderInfo(
												TAG, mContext,
												order.getOrder_id(),
												reqSuccessListener(true),
												reqErrorListener());
									}
									isPay = false;

								}

							});
					popPay.showAtLocation(getWindow().getDecorView(),
							Gravity.BOTTOM, 0, 0);
					break;
				case 4:
					dialogSure = new DialogSure(BillDetailActivity.this);
					dialogSure.setContent(false, getString(R.string.cancel),
							getString(R.string.ok),
							getString(R.string.confirm_order_confirm_pop4), "",
							R.drawable.general_icon_popup_confirm_price);
					dialogSure.setCallback(new DialogSure.SureCallBack() {
						@Override
						public void dialogCall(boolean type) {
							if (type) {
								dialog = CustomProgress
										.show(BillDetailActivity.this,
												getString(R.string.loading),
												false, null);
								// On success reqTakeReceiptSuccessListener re-fetches the order
								// and opens the detail screen.
								KMApplication.getInstance().userRreceipt(TAG,
										mContext, order.getOrder_id(),
										reqTakeReceiptSuccessListener(),
										reqErrorListener());
							}
						}
					});
					dialogSure.show();
					break;
				}

			}
		});
		// Must run after the views are bound, because it writes into them and sets tag.
		getSwith();
	}

	/**
	 * Each call re-reads the remark and photos and resets tag from the current order state; the
	 * two if blocks cover four states, each with its own title, button label and either a parsed
	 * list or plain remark text.
	 */
	private void getSwith() {
		tv_detail.setText(order.getStateContent().getTitle());
		result = order.getRemark_goods();
		setImgList();
		// Price or goods updates from the tasker need a user confirmation, tag 1 or 2.
		if (order.getState().equals("buy_tasker_update_price")
				|| order.getState().equals("send_tasker_update_goods")) {
			if (order.getState().equals("buy_tasker_update_price")) {
				setActionBarTitle(getString(R.string.confirm_order_confirm_buy)
						+ "-" + order.getName());
				tag = 1;
				// Only buy orders parse the remark into list rows and show the count bar; send
				// orders show the remark as plain text.
				getData();
				l_count.setVisibility(View.VISIBLE);
				tv_total_remind
						.setText(getString(R.string.confirm_order_total_remind1));
			} else {
				setActionBarTitle(getString(R.string.confirm_order_confirm_take)
						+ "-" + order.getName());
				tag = 2;
				tv_remark.setVisibility(View.VISIBLE);
				tv_remark.setText(result);
			}
		}
		// Orders awaiting delivery: buy orders go to payment (tag 3), send orders to signing (tag
		// 4).
		if (order.getState().equals("buy_tasker_will_delivery")
				|| order.getState().equals("send_tasker_will_delivery")) {
			if (order.getState().equals("buy_tasker_will_delivery")) {
				setActionBarTitle(getString(R.string.confirm_order_confirm_buy)
						+ "-" + order.getName());
				tag = 3;
				btn_confirm
						.setText(getString(R.string.confirm_order_confirm));
				getData();
				l_count.setVisibility(View.VISIBLE);
				tv_total_remind
						.setText(getString(R.string.confirm_order_total_remind2));
			} else {
				setActionBarTitle(getString(R.string.confirm_order_confirm_take)
						+ "-" + order.getName());
				btn_confirm.setText(getString(R.string.confirm_order_sign));
				tag = 4;
				tv_remark.setVisibility(View.VISIBLE);
				tv_remark.setText(result);
			}
		}
	}

	private class ImgClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The dialog is built once per photo list and keeps the photo array it was given.
			if (showImgDialog == null) {
				showImgDialog = new ShowImgDialog(BillDetailActivity.this, img);
			}
			showImgDialog.setCurrent(position);
			showImgDialog.show();
		}

	}

	@Override
	public void onActionBarItemClick(int id) {
		// Action bar item ids are tested as bit flags; 2 matches the icon set in onCreate.
		if ((id & 2) > 0) {
			intent = new Intent(this, ActivityOrderDetail.class);
			intent.putExtra("data", order.getOrder_id());
			startActivity(intent);
		}
	}

	@Override
	public void onActionBarHomeClick() {
		// While the payment popup is open, the home button is ignored rather than closing it.
		if (!isPay) {

			super.onBackPressed();

		}
	}

	@Override
	public void onBackPressed() {
		if (isPay) {
			popPay.dismiss();
			isPay = false;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 待购买
	 */
	public Response.Listener<JSONObject> reqCanbuySuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			// The progress dialog is closed first on every path, so a second one can be shown for
			// the follow-up request.
			public void handleResponse(JSONObject response) {
				try {
					dialogDismiss();
					if (response.getInt("error") != 0) {
						ResponseErrorHandler.handleError(response,
								BillDetailActivity.this, true);
					} else {
						dialog = CustomProgress.show(BillDetailActivity.this,
								getString(R.string.loading), false, null);
						// false sends the user to the map screen once the refreshed order arrives.
						KMApplication.getInstance().orderInfo(TAG, mContext,
								order.getOrder_id(),
								reqSuccessListener(false), reqErrorListener());
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 待收货
	 */
	public Response.Listener<JSONObject> reqTakeReceiptSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {
				try {
					dialogDismiss();
					if (response.getInt("error") != 0) {
						ResponseErrorHandler.handleError(response,
								BillDetailActivity.this, true);
					} else {
						dialog = CustomProgress.show(BillDetailActivity.this,
								getString(R.string.loading), false, null);
						// true sends the user to the order detail screen once the refreshed order
						// arrives.
						KMApplication.getInstance().orderInfo(TAG, mContext,
								order.getOrder_id(), reqSuccessListener(true),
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
	 * Shared by every flow that ends on this screen: it replaces the field order with the server
	 * copy, stores it in the application cache, opens the next screen by order id and finishes
	 * this one.
	 */
	public Response.Listener<JSONObject> reqSuccessListener(
			final boolean toOrderDetail) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {
				try {
					dialogDismiss();
					if (response.getInt("error") != 0) {
						ResponseErrorHandler.handleError(response,
								BillDetailActivity.this, true);
					} else {
						order = BuyOrderEntity.parse(response
								.getJSONObject("data"));
						KMApplication.getInstance().addOrderInfoItem(order);

						if (toOrderDetail) {
							intent = new Intent(mContext,
									ActivityOrderDetail.class);
							intent.putExtra("data", order.getOrder_id());
						} else {
							intent = new Intent(mContext, ActivityMapLine.class);
							intent.putExtra("data", order.getOrder_id());
						}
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

	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures only close the progress dialog and show a message; tag and
				// order stay as they were, so the user can retry.
				dialogDismiss();
				ToastUtils.showMessageOnce(BillDetailActivity.this,
						getString(R.string.network_error1));
			}
		};
	}

	private void dialogDismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		try {
			// unregisterReceiver throws when the receiver is not registered, so a failed
			// registration in onResume does not crash onStop.
			unregisterReceiver(receive);
		} catch (Exception e) {
		}
		isShow = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		isShow = true;
		registerPushBroadcast();
		super.onResume();
	}

	/**
	 * Listens for order update broadcasts while the screen is visible and re-reads the order from
	 * the application cache.
	 */
	private BroadcastReceiver receive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("com.oblanix.user.UPDATE_ORDER_INFO")) {
					if (isShow) {
						// The old total is read before the order is replaced so a price change can
						// be detected.
						String old = order.getTotal_amount();
						BuyOrderEntity updated = KMApplication.getInstance()
								.getOrderItem(order.getOrder_id());
						if (updated != null) {
							order = updated;
						}
						// Redraws only when the cache held the order and either it awaits a price
						// or goods confirmation or its total changed; otherwise the screen is left
						// as it is.
						if (updated != null
								&& (order.getState().equals(
										"buy_tasker_update_price")
										|| order.getState().equals(
												"send_tasker_update_goods") || !order
										.getTotal_amount().equals(old))) {
							getSwith();
						}
					}
				}
			} catch (NullPointerException e) {
				Logger.logError(e.toString());
			} catch (RuntimeException e) {
				Logger.logError(e.toString());
			}
		}
	};

	public void registerPushBroadcast() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.oblanix.user.UPDATE_ORDER_INFO");
			// Registered in onResume and removed in onStop, so updates are only received while the
			// activity is started.
			registerReceiver(receive, filter);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg:
			String tasker_id =order.getTasker().getExtcs1();
					if (tasker_id != null && tasker_id.length() > 0) {
						// If the IM kit is missing, its login failed or the connection is down,
						// the user is logged in with this tasker id; otherwise the chat screen
						// opens directly.
						if (LoginHelper2.getInstance().getIMKit() == null
								|| LoginHelper2.getInstance().getIMKit()
								.getIMCore().getLoginState() == YWLoginState.fail
								|| LoginHelper2.getInstance().getLoginState() == YWLoginState.disconnect) {
							LoginInputView.loginIM(BillDetailActivity.this,
									tasker_id);
						} else {
							intent = LoginHelper2.getInstance().getIMKit()
									.getChattingActivityIntent(tasker_id);
							BillDetailActivity.this.startActivity(intent);
						}
					} else {
						Logger.logError("tasker id is null!");
					}
			break;
		case R.id.btn_call:
			// ACTION_VIEW hands the tel: URI to the system rather than placing the call from this
			// activity.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
					+  order.getTasker().getPhone()));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every request here is sent with TAG, so this cancels any still pending and their
		// listeners do not run after the activity is gone.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
	}

}
