/*
 * Shows a centered, full-width dialog for picking an address type. showAddTypeSelect inflates the
 * layout and sends all five views to one listener. That listener tracks the chosen type: 1 home, 2
 * work, or 3 normal, the default. Confirm reports that type to AddTypeCall, and cancel reports 4.
 * The listener never dismisses the dialog, so closing it is left to the callback or the caller.
 */
package com.oblanix.user.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.oblanix.user.R;

public class DialogAddType extends BBTBaseDialog {

	AddTypeClickListener itemListener;
	Context context;
	TextView tv_home, tv_work, tv_normal, tv_yes, tv_no;

	public DialogAddType(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Must run before any click, because it finds the views and creates the listener; each call
	 * builds a new listener, so the type starts at 3 again.
	 */
	public void showAddTypeSelect(boolean canceled, AddTypeCall call) {
		setContentView(R.layout.dialog_addtype_select);
		itemListener = new AddTypeClickListener(context, call);
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_work = (TextView) findViewById(R.id.tv_work);
		tv_normal = (TextView) findViewById(R.id.tv_normal);
		tv_no = (TextView) findViewById(R.id.btn_cancel);
		tv_yes = (TextView) findViewById(R.id.btn_sure);

		tv_home.setOnClickListener(itemListener);
		tv_work.setOnClickListener(itemListener);
		tv_normal.setOnClickListener(itemListener);
		tv_no.setOnClickListener(itemListener);
		tv_yes.setOnClickListener(itemListener);
		this.setCancelable(canceled);

		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		show();
	}

	/**
	 * Inner, not static, so it can swap the icons on the enclosing dialog's tv_home, tv_work and
	 * tv_normal.
	 */
	public class AddTypeClickListener implements View.OnClickListener {
		AddTypeCall call;

		// type 默认普通
		int type = 3;
		Context context;

		public AddTypeClickListener(Context context, AddTypeCall call) {
			this.context = context;
			this.call = call;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_sure) {
				call.setAddTypeCall(type);
			} else if (v.getId() == R.id.btn_cancel){
				// Cancel reports 4, outside the 1 to 3 range, so the callback can tell it apart
				// from a chosen type.
				call.setAddTypeCall(4);
			}else {
				// For a type tile, all three icons go back to their normal drawable first, so only
				// the tapped one stays highlighted; for example, tapping work highlights it and
				// sets type 2, and confirm then reports 2.
				tv_home.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.popup_address_icon_home_n, 0, 0);
				tv_work.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.popup_address_icon_work_n, 0, 0);
				tv_normal.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.popup_address_icon_general_n, 0, 0);
				switch (v.getId()) {
				case R.id.tv_home:
					tv_home.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.popup_address_icon_home_h, 0, 0);
					type = 1;
					break;
				case R.id.tv_work:
					tv_work.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.popup_address_icon_work_h, 0, 0);
					type = 2;
					break;
				case R.id.tv_normal:
					tv_normal.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.popup_address_icon_general_h, 0, 0);
					type = 3;
					break;
				}
			}
		}
	}

	public interface AddTypeCall {
		void setAddTypeCall(int type);
	}

}
