/*
 * Confirmation dialog with a title, a message, an optional icon and up to two text buttons,
 * inflated from R.layout.dialog_sure in the constructor. Callers fill it through one of the two
 * setContent variants, register a SureCallBack and then show it. A press of either button reports
 * true or false to the callback and then dismisses the dialog. csPopUp combines these steps into a
 * customer-service prompt whose confirm button opens the city hotline when phone calls are
 * enabled.
 */
package com.oblanix.user.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblanix.bbtconfig.BuildInfo;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;

public class DialogSure extends BBTBaseDialog implements View.OnClickListener {
	Context context;
	int num;
	TextView yes, no;
	TextView title, content;
	ImageView btn_icon;
	/**
	 * Null until setCallback is called; onClick checks for null, so the buttons still dismiss the
	 * dialog without a callback.
	 */
	SureCallBack mCallback = null;
	String title_text = "";

	public DialogSure(Context context) {
		super(context);
		this.context = context;
		initUI();
	}

	/**
	 * 设置回调
	 * 
	 * @param mCall
	 *            回调
	 */
	public void setCallback(SureCallBack mCall) {
		mCallback = mCall;
	}
	/**
	 * Runs from the constructor, so every view field is bound before any setContent call. The
	 * inflated view is added at full width with wrapped height.
	 */
	public void initUI() {
		View view = getLayoutInflater().inflate(R.layout.dialog_sure, null);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		title = (TextView) view.findViewById(R.id.title);
		yes = (TextView) view.findViewById(R.id.btn_sure);
		no = (TextView) view.findViewById(R.id.btn_cancel);
		btn_icon = (ImageView) view.findViewById(R.id.btn_icon);
		content = (TextView)view.findViewById(R.id.content);
		this.no.setOnClickListener(this);
		this.yes.setOnClickListener(this);
		this.addContentView(view, param);
	}
	/**
	 * The visibility of each part follows its text: an empty or null title, content, negativeText
	 * or positiveText hides that view. A res of 0 hides the icon; any other value only sets the
	 * image and leaves the icon's visibility as it is. Example: setContent(false, null, "OK",
	 * "Done", "", 0) shows the title "Done" and the OK button only, and blocks back-press
	 * cancelling.
	 */
	public void setContent(boolean cancel,String negativeText,
			String positiveText,String title,String
			content,int res){
		if(TextUtils.isEmpty(title))
			this.title.setVisibility(View.GONE);
		else
			this.title.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(content))
			this.content.setVisibility(View.GONE);
		else
			this.content.setVisibility(View.VISIBLE);
		this.title.setText(title);
		this.content.setText(content);
		if(TextUtils.isEmpty(negativeText))
			this.no.setVisibility(View.GONE);
		else
			this.no.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(positiveText))
			this.yes.setVisibility(View.GONE);
		else
			this.yes.setVisibility(View.VISIBLE);
		yes.setText(positiveText);
		no.setText(negativeText);
		if(res==0)
			btn_icon.setVisibility(View.GONE);
		else
			btn_icon.setImageResource(res);
		this.setCancelable(cancel);
		// Sizes the dialog window to the full screen width, with height wrapping the content.
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * Here showFirst alone decides whether the negative button is shown, whatever negativeText
	 * holds. The positive button only gets new text and keeps its current visibility. Title and
	 * content text are set only when non-empty, so a hidden view keeps any earlier text.
	 */
	public void setContent(boolean showFirst,boolean cancel,String negativeText,
			String positiveText,String title,String content,int res){
		if(TextUtils.isEmpty(title))
			this.title.setVisibility(View.GONE);
		else{
			this.title.setText(title);
			this.title.setVisibility(View.VISIBLE);
		}
		if(TextUtils.isEmpty(content))
			this.content.setVisibility(View.GONE);
		else{
			this.content.setText(content);
			this.content.setVisibility(View.VISIBLE);
		}

		yes.setText(positiveText);
		if(!showFirst)
			this.no.setVisibility(View.GONE);
		else{
			this.no.setVisibility(View.VISIBLE);
			no.setText(negativeText);
		}
		this.setCancelable(cancel);
		if(res==0)
			btn_icon.setVisibility(View.GONE);
		else
			btn_icon.setImageResource(res);
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}

	public interface SureCallBack {
		public void dialogCall(boolean t);

	}

	/**
	 * Dispatches by view id. Each button calls the callback before dismissing, so the callback
	 * runs while the dialog is still showing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			if (mCallback != null) {
				mCallback.dialogCall(false);
			}
			this.dismiss();
			break;
		case R.id.btn_sure:
			if (mCallback != null) {
				mCallback.dialogCall(true);
			}
			this.dismiss();
			break;
		default:
			break;

		}
	}
	/**
	 * With phone calls enabled, the dialog shows both buttons and a message made of the dial
	 * prompt, the city hotline and the service string. Otherwise showFirst is false, which hides
	 * the negative button, and the message uses the city's IM contact text. Both variants allow
	 * cancelling by back press.
	 */
	public static void csPopUp(final Context context,String cityId){
		final DialogSure dialog = new DialogSure(context);
		// Both lookups run before the branch, so loadCityDescription and loadCityText must return
		// non-null objects on either path or this method throws.
		final String hotline = KMApplication.getInstance().getCityManager().loadCityDescription(cityId).getCs_hotline();
		final String normal = KMApplication.getInstance().getCityManager().loadCityText(context).getCsImContact();
		if(BuildInfo.isPhoneCallEnabled(context))
			dialog.setContent(true, true, context.getString(R.string.detected_location_no), context.getString(R.string.detected_location_ok),
					context.getString(R.string.contact_customer_service), context.getString(R.string.contact_customer_dial)+hotline+context.getString(R.string.contact_customer_service), R.drawable.general_icon_popup_attention_blue);
		else
			dialog.setContent(false,true, "", context.getString(R.string.detected_location_ok),
					context.getString(R.string.contact_customer_service), normal+context.getString(R.string.contact_customer_service), R.drawable.general_icon_popup_attention_blue);
		dialog.setCallback(new SureCallBack() {
			@Override
			public void dialogCall(boolean t) {
				// Confirm fires an ACTION_VIEW intent on a tel: URI built from the hotline, which
				// opens the dialer with that number. When calls are disabled, or on cancel, the
				// dialog is dismissed instead.
				if(t){
					if(BuildInfo.isPhoneCallEnabled(context)){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + hotline));
						context.startActivity(intent);
					}else
						dialog.dismiss();
				}else
					dialog.dismiss();
			}
		});
		dialog.show();
	}
}
