/*
 * Shows the waiting screen for an order just created, in one of two states chosen by hasRabbit.
 * Without it, the no-rabbit layout shows and the sure button opens DialogSure.csPopUp for the
 * current city's short name. With it, the tasker's name shows and the sure button offers to dial
 * the tasker's phone. onOrderStatus moves the screen along as status codes arrive, and cancel goes
 * straight to the callback. createView must run first, since updateView and onClick use the views
 * it finds.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.ui.dialog.DialogSure;

public class DocumentCommentNextView implements View.OnClickListener {

	View rootView;
	TextView nameView;
	Button sureButton;
	Context context;
	DialogSure dialogSure;
	/**
	 * Set only by updateView and read by onClick to choose between calling the tasker and the city
	 * popup.
	 */
	boolean hasRabbit = false;
	private VxtOrderDetail orderDetail;

	public interface NextClickListener {
		public void showNext(boolean show);

		public void cancelOrder();
	}

	NextClickListener callback;

	public DocumentCommentNextView(Context acitivity,
			NextClickListener callback, VxtOrderDetail orderDetail) {
		this.orderDetail = orderDetail;
		this.context = acitivity;
		this.callback = callback;
	}

	public View createView(boolean hasRabbit) {
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.document_commen_next_view, null);
		nameView = (TextView) rootView.findViewById(R.id.tv_name);
		rootView.findViewById(R.id.b_btn_cancel).setOnClickListener(this);
		sureButton = (Button) rootView.findViewById(R.id.b_btn_sure);
		sureButton.setOnClickListener(this);
		updateView(hasRabbit, orderDetail);
		return rootView;
	}

	/**
	 * Creation and distribution codes change nothing. Accept, going-to-receive and
	 * delivery-receive codes switch to the tasker state, and confirm and pay codes call
	 * showNext(true). Other codes are ignored.
	 */
	public void onOrderStatus(int status, VxtOrderDetail orderDetail) {
		// order status codes
		switch (status) {
		case VxtOrderDetail.VXT_USER_CREATE_ORDER:
		case VxtOrderDetail.VXT_DISTRIBUTE_TASKER:
			break;
		case VxtOrderDetail.VXT_TASKER_ACCEPT:
		case VxtOrderDetail.VXT_TASKER_GOTO_RECEIVE:
		case VxtOrderDetail.VXT_TASKER_DELIVERY_RECEIVE:
			updateView(true, orderDetail);
			break;
		case VxtOrderDetail.VXT_TASKER_CONFIRM:
		case VxtOrderDetail.VXT_USER_PAY_SERVICE_PRICE:
			callback.showNext(true);
			break;
		default:
			break;
		}
	}

	/**
	 * A null detail keeps the one held before, so later calls can pass null once a detail is set.
	 * The tasker state needs a held detail that has a tasker.
	 */
	private void updateView(boolean hasRabbit, VxtOrderDetail orderDetail) {
		if (orderDetail != null) {
			this.orderDetail = orderDetail;
		}
		this.hasRabbit = hasRabbit;
		if (!hasRabbit) {
			rootView.findViewById(R.id.l_no_rabbit)
					.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.l_has_rabbit).setVisibility(View.GONE);
			sureButton
					.setText(context.getString(R.string.contact_assistant));
		} else {
			rootView.findViewById(R.id.l_no_rabbit).setVisibility(View.GONE);
			rootView.findViewById(R.id.l_has_rabbit).setVisibility(
					View.VISIBLE);
			nameView.setText(this.orderDetail.getData().getTasker().getName());
			sureButton.setText(context.getString(R.string.t_contact_express));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.b_btn_cancel) {
			callback.cancelOrder();
		}
		if (v.getId() == R.id.b_btn_sure) {
			if (hasRabbit == true) {
				String phone = orderDetail.getData().getTasker()
						.getPhone();
				showCallDialog(phone);
			} else {
				String cityShortName = KMApplication.getInstance().getCityShortName();
				DialogSure.csPopUp(context, cityShortName);
			}
		}
	}

	/**
	 * One dialog is reused, but its callback is replaced on every call, so confirming dials the
	 * phone passed last. ACTION_VIEW with a tel: URI opens the dialer rather than placing the call
	 * directly.
	 */
	private void showCallDialog(final String phone) {
		if (dialogSure == null) {
			dialogSure = new DialogSure(context);
		}
		dialogSure.setContent(true, context.getString(R.string.cancel), context.getString(R.string.ok),
				context.getString(R.string.contact_customer_service), context.getString(R.string.confirm_contact_customer_service), R.drawable.popup_icon_call_cs);
		dialogSure.setCallback(new DialogSure.SureCallBack() {

			@Override
			public void dialogCall(boolean isOk) {
				if (isOk == true) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("tel:" + phone));
					((Activity) context).startActivity(intent);
				}
			}
		});
		dialogSure.show();
	}
}
