/*
 * Shows one order, taken from a serialized "orderInfo" extra or else looked up in the
 * application's order store by the "data" extra, and closes the screen when neither gives an
 * order. The OrderDetailView built in getOrderDetailView is placed in l_detail. When that view
 * fires its AnimCall, the screen switches to the l_ordering panel and runs a looping animation
 * whose caption lines change as it plays. Back and home navigation apply the same chain of checks:
 * close the pay popup, leave from the ordering panel, return to the ordering panel for dispatch
 * statuses, or pop a stacked item view. Cancelling goes through ActivityCancelOrder or a confirm
 * dialog whose request is tagged with TAG, so onDestroy can cancel it.
 */
package com.oblanix.user.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.base.BaseSubActivity;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.config.CityConfigHelper;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogSure;
import com.oblanix.user.ui.pop.PopPay;
import com.oblanix.user.ui.view.MyDefineFrameLayout;
import com.oblanix.user.ui.view.OrderDetailView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
@SuppressLint("NewApi")
public class ActivityOrderDetail extends BaseSubActivity implements View.OnClickListener {
	private static final String TAG = "ActivityOrderDetail";
	/**
	 * The order shown on this screen; when it is null, onCreate finishes the activity and builds
	 * no UI.
	 */
	BuyOrderEntity data;
	private Dialog dialog;
	private boolean isFromMap;

	private Context context;
	/**
	 * True only when the order came from the "orderInfo" extra; it is passed to
	 * detailView.getView.
	 */
	boolean isfinish = false;
	private OrderDetailView detailView;

	/**
	 * True while the PopPay sheet is open: back press then only dismisses the sheet, and the home
	 * click does nothing at all.
	 */
	boolean isPay = false;
	PopPay popPay;
	private Intent intent;
	private Animation anim_big;
	private AnimatorSet animSet;
	private ImageView img,img_icon;
	/**
	 * Rotation of img read at the start of startSearchAnim and used as the start value of the
	 * first rotation.
	 */
	float cur;

	private MyDefineFrameLayout l_detail;
	private RelativeLayout l_ordering;
	private TextView tv_detail;
	private DialogSure dialogSure;
	private ImageView btn_cancel;
	private TextView tv_remind,tv_remind1; //广告词
	private LinearLayout l_tv;//广告词父容器
    private String tag = "tag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarItemVisible(1);
		setContentView(R.layout.activity_order_detail);
		CityConfigHelper.loadCityImage(this,
                (ImageView) findViewById(R.id.lay_orderDetail));
		setActionBarTitle(getString(R.string.order_detail));
		context = this;

		// The serialized extra takes precedence over the "data" key lookup when both are present.
		if (getIntent().hasExtra("orderInfo")) {
			isfinish = true;
			data = (BuyOrderEntity) getIntent().getSerializableExtra("orderInfo");
		} else {
			data = KMApplication.getInstance().getOrderItem(getIntent().getStringExtra("data"));
		}

		// The UI is set up only in the else branch, so a missing order never reaches initUI or
		// payOrDetail.
		if (data == null) {
			finish();
		}else {
			initUI();
			payOrDetail();
			if(detailView != null){
				// Action bar icon 2 opens the detail from the ordering panel (see
				// onActionBarItemClick). The same status test is repeated in onBackPressed and
				// onActionBarHomeClick, so a change here should be mirrored in both.
				if(detailView.getOrderStatue().contains("system_distribute") || detailView.getOrderStatue().contains("pay_service_price") || detailView.getOrderStatue().equals("cs_re_distribute")){
					setActionBarItemIconVisibility(2,View.VISIBLE);
				}
				else{
					setActionBarItemVisible(1);
					setActionBarItemIconVisibility(2, View.GONE);
				}
			}else{
				setActionBarItemVisible(1);
				setActionBarItemIconVisibility(2, View.GONE);
			}
		}
	}

	/**
	 * 添加订单详情视图
	 */
	private void payOrDetail() {
		// getOrderDetailView assigns detailView as a side effect, and onCreate relies on this
		// before it reads detailView.
		l_detail.addItemView(getOrderDetailView(data), false);

		if(getIntent().hasExtra("isFromMap")){
			isFromMap = true;
		}else{
			isFromMap = false;
		}
	}

	/**
	 * 动画
	 */
	private void startAnim(String info, final String remind,final String flag) {
		// Hides the detail, shows the ordering panel and plays anim_down on img_icon; when that
		// animation ends, the looping animation starts.
		setActionBarItemIcon(2, R.drawable.ab_icon_minorder);
		img_icon = (ImageView)findViewById(R.id.img_icon);
		l_tv = (LinearLayout)findViewById(R.id.l_tv);
		tv_remind = (TextView)findViewById(R.id.tv_remind1);
		tv_remind1 = (TextView)findViewById(R.id.tv_remind11);

		l_detail.setVisibility(View.GONE);
		l_ordering.setVisibility(View.VISIBLE);
		tv_detail.setText(info);
		animSet = new AnimatorSet();
		img = (ImageView)findViewById(R.id.img_bbtu);
		//动画
		anim_big = AnimationUtils.loadAnimation(this, R.anim.anim_down);
		img_icon.setAnimation(anim_big);
		img_icon.startAnimation(anim_big);
		img_icon.setVisibility(View.VISIBLE);
		anim_big.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 开始老虎动画
				startSearchAnim(remind,flag);
			}
		});
	}

	/**
	 * 老虎动画
	 */
	private void startSearchAnim(String remind,final String flag) {
		Logger.logInfo("======"+flag);
		cur = img.getRotation();
		int width = 0;
		// For cs_re_distribute the width stays 0, so the caption translations move nothing;
		// otherwise l_tv slides by its full measured width.
		if(!flag.equals("cs_re_distribute")){
			width = l_tv.getWidth();
		}
		// One cycle: rotate cur→10 (2000 ms), then scale up 1→1.1 (2000 ms), then l_tv slides out
		// left and back in from the right (600 + 600 ms). The second half rotates 10→0, scales
		// back and slides again, so a cycle lasts 10400 ms.
		ObjectAnimator animo = ObjectAnimator.ofFloat(img,"rotation",cur, 10).setDuration(2000);
		ObjectAnimator animo_y = ObjectAnimator.ofFloat(img,"scaleY",1,1.1f).setDuration(2000);
		ObjectAnimator animo_x = ObjectAnimator.ofFloat(img,"scaleX",1,1.1f).setDuration(2000);
		ObjectAnimator animo_tv = ObjectAnimator.ofFloat(l_tv,"translationX",0,-width).setDuration(600);
		ObjectAnimator animo_tv1 = ObjectAnimator.ofFloat(l_tv,"translationX",width,0).setDuration(600);

		ObjectAnimator animo_s1 = ObjectAnimator.ofFloat(img,"rotation",10,0).setDuration(2000);
		ObjectAnimator animo_s_y = ObjectAnimator.ofFloat(img,"scaleY",1.1f,1).setDuration(2000);
		ObjectAnimator animo_s_x = ObjectAnimator.ofFloat(img,"scaleX",1.1f,1).setDuration(2000);
		ObjectAnimator animo_s1_tv = ObjectAnimator.ofFloat(l_tv,"translationX",0,-width).setDuration(600);
		ObjectAnimator animo_s1_tv1 = ObjectAnimator.ofFloat(l_tv,"translationX",width,0).setDuration(600);


		// The listener sits on the two slide-out animators, so the caption text changes while l_tv
		// is off screen and before it slides back in.
		if(!flag.equals("cs_re_distribute")){
			RemindAnimListener listener = new RemindAnimListener();
			animo_tv.addListener(listener);
			animo_s1_tv.addListener(listener);
		}else{
			animo_tv.removeAllListeners();
			animo_s1_tv.removeAllListeners();
			animo_tv.setDuration(0);
			animo_s1_tv.setDuration(0);
		}
		// Each after() call orders one step behind the previous step, which makes the whole set a
		// strict sequence except for the X and Y scaling, which play together.
		animSet.play(animo);
		animSet.play(animo_y).with(animo_x).after(animo);
		animSet.play(animo_tv).after(animo_y);
		animSet.play(animo_tv1).after(animo_tv);

		animSet.play(animo_s1).after(animo_tv1);
		animSet.play(animo_s_y).with(animo_s_x).after(animo_s1);
		animSet.play(animo_s1_tv).after(animo_s_y);
		animSet.play(animo_s1_tv1).after(animo_s1_tv);
		animSet.start();

		// The set restarts itself on every end, so it keeps looping until onDestroy removes this
		// listener and cancels it.
		animSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animSet.start();
				// In the cs_re_distribute case, the remind text is only shown once the first full
				// cycle has ended.
				if (flag.equals("cs_re_distribute")) {
					tv_remind.setText("");
					tv_remind1.setText(remind);
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

	}

	/**
	 * 广告词动画监听器
	 */
	private class RemindAnimListener implements Animator.AnimatorListener{

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// tv_tag moves through 1..6 and wraps from 6 back to 1. It advances twice per cycle
			// because both slide-outs share this listener, so starting at 2 the cycles show sets
			// 2,3, then 4,5, then 6,1.
			switch (ActivityOrderDetail.this.tv_tag) {
			case 1:
				tv_remind.setText(getString(R.string.accept_remind1));
				tv_remind1.setText(getString(R.string.accept_remind11));
				ActivityOrderDetail.this.tv_tag++;
				break;
			case 2:
				tv_remind.setText(getString(R.string.accept_remind2));
				tv_remind1.setText(getString(R.string.accept_remind21));
				ActivityOrderDetail.this.tv_tag++;
				break;
			case 3:
				tv_remind.setText(getString(R.string.accept_remind3));
				tv_remind1.setText(getString(R.string.accept_remind31));
				ActivityOrderDetail.this.tv_tag++;
				break;
			case 4:
				tv_remind.setText(getString(R.string.accept_remind4));
				tv_remind1.setText(getString(R.string.accept_remind41));
				ActivityOrderDetail.this.tv_tag++;
				break;
			case 5:
				tv_remind.setText(getString(R.string.accept_remind5));
				tv_remind1.setText(getString(R.string.accept_remind51));
				ActivityOrderDetail.this.tv_tag++;
				break;
			case 6:
				tv_remind.setText(getString(R.string.accept_remind6));
				tv_remind1.setText(getString(R.string.accept_remind61));
				ActivityOrderDetail.this.tv_tag=1;
				break;
			default:
				break;
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

	}

	/**
	 * Starts at 2, so the first swap shows the second caption set; the layout's initial text comes
	 * before it.
	 */
	int tv_tag = 2;

	@Override
	protected void onResume() {
		// Pairs with unregisterReceiver in onStop. Exceptions are swallowed, so a failed
		// registration passes silently.
		try{
			if(detailView != null){
				detailView.registerPushBroadcast();
			}
		}catch(Exception e){

		}
		// A child count of 1 means only the root detail view is present, so the detail is
		// refreshed on every return to the screen.
		if(l_detail.getChildCount() == 1 && detailView != null){
			detailView.updateUi(true);
		}
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initUI(){
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		l_ordering = (RelativeLayout) findViewById(R.id.l_ordering);
		l_detail = (MyDefineFrameLayout) findViewById(R.id.l_detail);
		btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
	}

	/**
	 * The callback refreshes the detail only after a successful payment, but it clears isPay in
	 * either case.
	 */
	private void pay(String pay_path) {
		isPay = true;
		popPay = new PopPay(pay_path,ActivityOrderDetail.this,data, new PopPay.PayCallBack() {

			@Override
			public void payCallBack(boolean isPayed, String pay_method) {
				if(isPayed){
					//付款成功
					detailView.updateUi(true);
				}
				isPay = false;
			}
		});
		popPay.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}


	/**
	 * Replaces detailView on each call; the listeners below capture this activity, not the entity.
	 */
	private View getOrderDetailView(final BuyOrderEntity entity) {
		detailView = new OrderDetailView(entity, this, new OrderDetailView.OrderClickListener() {

			@Override
			public void showNext(boolean isPayed, BuyOrderEntity data,String check_pay_path) {
				// 支付
				if (isPayed) {
					pay("1");
				}
			}

		});

		//老虎动画
		detailView.setAnimCallListener(new OrderDetailView.AnimCall() {

			@Override
			public void setAnimCall(String order_info, String remind,String status) {
				// The same status decides what onClick does: it shows the customer-service popup
				// or opens ActivityCancelOrder.
				if(status.equals("cs_re_distribute")){
					btn_cancel.setImageResource(R.drawable.assign_btn_cs);
				}else{
					btn_cancel.setImageResource(R.drawable.assign_btn_close);
				}
				startAnim(order_info,remind,status);
			}
		});
		// Reads isFromMap before payOrDetail assigns it, so the value passed is the field's state
		// at this moment.
		if(getIntent().hasExtra("NoNeedIntent")){
			detailView.setNeedIntent(false);//不需要tab点击跳转
		}
		detailView.setIsFromMap(isFromMap);
		return detailView.getView(isfinish);
	}

	@Override
	public void onBackPressed() {
		// The order of checks matters: an open pay sheet wins, then the ordering panel, then the
		// root detail view, and stacked item views are popped last.
		if(isPay){
			popPay.dismiss();
			isPay = false;
		}
		else if(l_ordering.getVisibility() == View.VISIBLE){
			this.finish();
		}
		else if(l_detail.getChildCount() == 1){
			if(tag.equals("payfirst")){
                setOrderPayDialog();
            }else{
				if(detailView == null){
					this.finish();
				}else{
					// For dispatch statuses, going back from the root detail returns to the
					// ordering panel instead of closing the screen.
					if(detailView.getOrderStatue().contains("system_distribute") || detailView.getOrderStatue().contains("pay_service_price") ||  detailView.getOrderStatue().equals("cs_re_distribute")){
						setActionBarItemIconVisibility(2,View.VISIBLE);
						l_ordering.setVisibility(View.VISIBLE);
						l_detail.setVisibility(View.GONE);
					}else{
						this.finish();
					}
				}
            }
		}
		else if(l_detail.removeItemView()){
			//view remove
		}
	}

	@Override
	public void onActionBarItemClick(int viewId) {
		// Tests bit 2 of viewId, so for example 2 or 3 shows the detail, while 1 does not.
		if((viewId & 2) > 0){
			//查看订单
			l_detail.setVisibility(View.VISIBLE);
			l_ordering.setVisibility(View.GONE);
			setActionBarItemVisible(1);
		}
	}


	@Override
	public void onActionBarHomeClick() {
		if(!isPay){
			if(l_ordering.getVisibility() == View.VISIBLE){
				this.finish();
			}
			else if(l_detail.getChildCount() == 1){
				if(tag.equals("payfirst")){
                    setOrderPayDialog();
                }else{
					if(detailView == null){
						this.finish();
					}else{
						if(detailView.getOrderStatue().contains("system_distribute") || detailView.getOrderStatue().contains("pay_service_price") ||  detailView.getOrderStatue().equals("cs_re_distribute")){
							setActionBarItemIconVisibility(2, View.VISIBLE);
							l_ordering.setVisibility(View.VISIBLE);
							l_detail.setVisibility(View.GONE);
						}else{
							this.finish();
						}
					}
                }
			}
			else if(l_detail.removeItemView()){
				//view remove
			}
		}
	}

	/**
	 * 取消订单确认框
	 */
	private void setOrderPayDialog() {
		dialogSure = new DialogSure(ActivityOrderDetail.this);
		dialogSure.setContent(
				true,
				getString(R.string.cancel_order),
				getString(R.string.pay_later),
				getString(R.string.cancel_order),
				getString(R.string.confirm_cancel_order),
		        R.drawable.general_icon_popup_attention_red);
		dialogSure.setCallback(new DialogSure.SureCallBack() {

			@Override
			public void dialogCall(boolean isYes) {
				// "Yes" is the pay-later button and just closes the screen; the other button sends
				// the cancel request with the progress dialog shown.
				if (isYes) {
					//稍后支付
					finish();
				} else {
					//确定取消
					dialog = CustomProgress.show(ActivityOrderDetail.this,
							getString(R.string.cancel_order), false, null);
					KMApplication.getInstance().cancelOrder(TAG,
	        				context,
	        				data.getOrder_id(),
	        				"0",
	        				"",
	        				cancelSuccessListener(),
	        				reqErrorListener());
				}
			}
		});
		dialogSure.show();
	}

	public Response.Listener<JSONObject> cancelSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}

			public void handleResponse(JSONObject response) {
				try {
					// An error of 0 means success. A missing "error" key throws JSONException,
					// which only closes the progress dialog and leaves the screen open.
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHandler.handleError(response, ActivityOrderDetail.this,true);
					} else {
						// Marks the stored order by id before leaving, so other screens can tell
						// that its cached data is stale.
						KMApplication.getInstance().setOrderInfoDirty(data.getOrder_id());
						ActivityOrderDetail.this.finish();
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
			public void onErrorResponse(VolleyError arg0) {
				// Network failures close the progress dialog and show a single toast; the screen
				// stays open.
				dialogDismiss();
				ToastUtils.showMessageOnce(ActivityOrderDetail.this, getString(R.string.network_error1));
			}
		};
	}

	private void dialogDismiss() {
		// Guards against a dialog that was never created or is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		try {
			if (detailView != null) {
				// The receiver registered in onResume is removed here; the exception is swallowed
				// if it was not registered.
				unregisterReceiver(detailView.getRecerive());
			}
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			if (detailView.getOrderStatue().equals("cs_re_distribute")) {
				DialogSure.csPopUp(this,
                        KMApplication.getInstance().getCityShortName());
			} else {
				intent = new Intent(this, ActivityCancelOrder.class);
				intent.putExtra("order_id", data.getOrder_id());
				startActivityForResult(intent, 100);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		// Either request code 100 or result code 100 returns from the cancel flow to the detail
		// view and hides icon 2.
		if(arg0 == 100 || arg1 == 100){
			l_detail.setVisibility(View.VISIBLE);
			l_ordering.setVisibility(View.GONE);
			setActionBarItemVisible(1);
			setActionBarItemIconVisibility(2, View.GONE);
		}
		super.onActivityResult(arg0, arg1, data);
	}

	@Override
	protected void onDestroy() {
		// Cancels pending requests tagged TAG, which includes the order cancel call.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		if (animSet != null) {
			// Listeners are removed before cancel, because ending the set would otherwise fire the
			// restart listener.
			animSet.removeAllListeners();
			animSet.cancel();
		}
		super.onDestroy();
	}
}
