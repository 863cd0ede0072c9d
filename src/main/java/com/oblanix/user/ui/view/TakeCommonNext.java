/*
 * Builds the second step of an order form: it inflates a layout with a request text box, a voice
 * memo recorder, four photo slots and sender name and phone fields, and gathers their values into
 * a shared BuyEntity. getView must run first, because it inflates the layout and binds every view
 * field that the other methods use. A voice memo is uploaded after recording, or downloaded when
 * the form is prefilled from a past order. The preview button checks the sender fields and then
 * either reports the not-logged-in case with null or runs a chain of address requests, and the
 * last success in that chain passes the filled entity to ShowNextClickListener. The inner listener
 * classes share imgposition, listUrl, ordio_path and ordio_url with the outer methods.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ImageUtils;
import com.oblanix.user.common.RecordButtonUtil;
import com.oblanix.user.common.ResponseErrorHander;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BuyEntity;
import com.oblanix.user.network.Entity.BuyOrderEntity;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.RecordDialog;
import com.oblanix.user.ui.image.ImageLoadListener;
import com.oblanix.user.ui.pop.PopImgUpload;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeCommonNext implements View.OnClickListener {
	/**
	 * Callbacks to the host: showNext carries the outcome of the preview button, and ImgUpgGet
	 * passes on the result from the photo upload popup.
	 */
	public interface ShowNextClickListener {
		/**
		 * @param data
		 *            已登录时返回填好的BuyEntity，未登录时返回Null；
		 */
		public void showNext(boolean isShow, BuyEntity data);
		/**
		 * @param isSuccess
		 *            图片上传弹窗的选择回调
		 */
		public void ImgUpgGet(boolean isSuccess);

	}
	/**
	 * Request code for the contact picker; the hosting Activity receives the pick result under
	 * this code.
	 */
	public static final int PICK_CONTACT_RESULT = 120;
	private Context context;
	private View item;
	private EditInScoll b_tv_request;// 购买原始要求
	private RecordButton btn_ordio;// 录音Btn
	private ClickTextView tv_ordio;// 音频显示框
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private Button btn_preview;// 下一步
	private EditText et_sender;// 收件人姓名
	private EditText et_sendphone;// 收件人电话
	private PopImgUpload imgUploadPop;// 获取图片Pop
	private TextView b_tv_remind;// 录音btn上面文字提示
	private List<ImageView> imgList;// Imgview集合

	Dialog dialog;// 当前对话框
	/**
	 * Index 0–3 of the photo slot tapped last, set by MyImageClickListener.onClick; setImg,
	 * setImgUrl and cancel all write to the slot it names, and any other value makes them do
	 * nothing.
	 */
	int imgposition;// 第几个该图片button
	/*
	 * 录音文件路径
	 */
	String ordio_path;
	/*
	 * 录音文件Url
	 */
	String ordio_url;
	private ShowNextClickListener clickListener;
	/*
	 * 图片url集合
	 */
	private String[] listUrl = new String[] { "1", "1", "1", "1" };
	/*
	 * 实体类
	 */
	private BuyEntity data;

	/**
	 * Stores references only; no view exists until getView is called.
	 */
	public TakeCommonNext(BuyEntity dvcData, Context context,
			ShowNextClickListener clickListener) {
		data = dvcData;
		this.context = context;
		this.clickListener = clickListener;
	}

	public View getView() {
		item = LayoutInflater.from(context).inflate(
				R.layout.take_commeon_view_next, null);
		// initUI runs after inflation because every findViewById call looks inside item.
		initUI();
		return item;
	}

	/**
	 * 初始化View
	 */
	private void initUI() {
		// One listener instance serves all four photo slots and tells them apart by view id.
		MyImageClickListener clickListener = new MyImageClickListener();
		imgList = new ArrayList<ImageView>();
		b_tv_remind = (TextView) item.findViewById(R.id.b_tv_remind);
		btn_ordio = (RecordButton) item.findViewById(R.id.btn_ordio);
		tv_ordio = (ClickTextView) item.findViewById(R.id.b_tv_ordio);
		img1 = (ImageView) item.findViewById(R.id.add_image_1);
		img2 = (ImageView) item.findViewById(R.id.add_image_2);
		img3 = (ImageView) item.findViewById(R.id.add_image_3);
		img4 = (ImageView) item.findViewById(R.id.add_image_4);
		imgList.add(img1);
		imgList.add(img2);
		imgList.add(img3);
		imgList.add(img4);
		img1.setOnClickListener(clickListener);
		img2.setOnClickListener(clickListener);
		img3.setOnClickListener(clickListener);
		img4.setOnClickListener(clickListener);
		btn_preview = (Button) item.findViewById(R.id.btn_preview);
		b_tv_request = (EditInScoll) item.findViewById(R.id.b_tv_request);
		et_sender = (EditText) item.findViewById(R.id.et_sender);
		et_sendphone = (EditText) item.findViewById(R.id.et_sendphone);
		btn_preview.setOnClickListener(this);
		item.findViewById(R.id.btn_tell_list).setOnClickListener(this);
		RecordCallBack back = new RecordCallBack();
		btn_ordio.setPathEanable(true);
		btn_ordio.setOnFinishedRecordListener(back);
		// The RecordDialog gets volume and touch updates through the onVolumeChange and
		// onTouchChange methods of the same callback object.
		btn_ordio.setOnVolumeChangeListener(new RecordDialog(context), back);
		tv_ordio.setClickDrawableListener(new OrdioTextClick());
	}

	/**
	 * @param hisData
	 *            历史订单数据集合；
	 */
	public void setHisData(BuyOrderEntity hisData) {
		// Prefills the sender fields from the past order's purchase-place entry when one is
		// present.
		if (hisData.getWheretobuy() != null) {
			setPhone(hisData.getWheretobuy().getPhone(), hisData
					.getWheretobuy().getName());
		}
		String[] hisUrl = hisData.getUser_photos();
		if (hisUrl != null) {
			// Each past photo url goes into the slot of listUrl and imgList at the same index, so
			// the past order must have at most four photos; the thumbnail loads a scaled url at
			// size 100 instead of the full image.
			for (int i = 0; i < hisUrl.length; i++) {
				listUrl[i] = hisUrl[i];
				String srcSmall = ImageUtils.getScaleImageUrl(
						KMApplication.getInstance(), hisUrl[i], "100");
				KMApplication.getInstance().ImageLoad(srcSmall,new ImageLoadListener(imgList.get(i), context));
			}
		}
		data.setTv_request(hisData.getRemark_text());
		b_tv_request.setText(hisData.getRemark_text());
		if (!TextUtils.isEmpty(hisData.getRemark_audio())) {
			/*
			 * 找到录音地址加载录音
			 */
			dialog = CustomProgress.show(context,
					context.getString(R.string.loading), false, null);
			// The progress dialog opened here is closed by dialogDismiss in either the download
			// success listener or the error listener.
			loadAudio(hisData.getRemark_audio());
		}
		if (hisData.getReadonly() != null) {
			// Disables the controls for the fields that the past order lists as not editable.
			setBtnEnable(hisData.getReadonly());
		}
	}

	/**
	 * @param readonly 不可修改的字段集合；
	 */
	private void setBtnEnable(ArrayList<String> readonly) {
		// Field names must match exactly: remark_audio locks both the recorder and the playback
		// row, remark_text locks the request box, and photos locks all four slots.
		if (readonly.contains("remark_audio")) {
			btn_ordio.setEnabled(false);
			tv_ordio.setEnabled(false);
		}
		if (readonly.contains("remark_text")) {
			b_tv_request.setEnabled(false);
		}
		if (readonly.contains("photos")) {
			for (ImageView img : imgList) {
				img.setEnabled(false);
			}
		}
	}

	/**
	 * @param audioUrl
	 *            录音文件Url地址 确认拿到录音地址之后下载录音；
	 */
	private void loadAudio(final String audioUrl) {
		String urlAudio = audioUrl;
		// An empty url shows a toast and starts no download.
		if (urlAudio.length() == 0) {
			ToastUtils.showMessageOnce(context,context.getString(R.string.audio_file_not_found));
		} else {
			// The download goes to the recorder's fixed RADIOPATH, so a downloaded memo sits in
			// the same place as a recorded one.
			ordio_path = RecordButton.RADIOPATH;
			KMApplication.getInstance().downLoadFile(urlAudio, ordio_path,
					reqDownloadSuccessListener(audioUrl),
					reqErrorListener());
		}
	}

	/**
	 * @return 下载录音成功回调； 设置录音文件提示
	 */
	public Response.Listener<String> reqDownloadSuccessListener(final String audioUrl) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialogDismiss();
				// getDuration reads the response to get the duration text, and setIsRecoed sets
				// ordio_url to the source url; if getDuration throws, the catches below swallow it
				// and the memo row stays hidden.
				RecordButtonUtil playUtil = new RecordButtonUtil(null);
				try {
					setIsRecoed(playUtil.getDuration(response), ordio_path,
							audioUrl);
					// The path and url are copied into data here, because for a past order the
					// memo's url is already known.
					data.setOrdio_path(ordio_path);
					data.setOrdio_url(ordio_url);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * @return 上传录音成功回调 录音为秒；
	 */
	public Response.Listener<JSONObject> reqSuccessListenerAudio(final int recordTime, final String audioPath) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {
					// dialogDismiss runs after reading error but before branching, so the dialog
					// closes for both outcomes; a missing error key jumps to the catch, which
					// closes it too.
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, context,true);
					} else {
						// Formats whole seconds as minutes:seconds, and UTC keeps the local time
						// zone offset out of the result; for example, recordTime 75 gives 75000 ms
						// and the text 01:15. The minutes field only spans 0–59.
						SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						String hms = formatter.format(recordTime * 1000L);
						// The server's data.file value becomes ordio_url, and it reaches data only
						// when the preview button is pressed.
						ordio_url = response.getJSONObject("data").getString("file");
						setIsRecoed(hms, audioPath, ordio_url);
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}

			}

		};
	}

	/**
	 * @param recordTime
	 *            录音文字提示 录音路径 录音url；
	 */
	private void setIsRecoed(String recordTime, String audioPath,
			String file) {
		// Appends s to the given duration text, for example 01:15s, and swaps the record button
		// for the playback row until OrdioTextClick.onClickRight swaps them back.
		tv_ordio.setText(recordTime + "s");
		data.setOrdio_time(recordTime);
		ordio_path = audioPath;
		b_tv_remind.setText("");
		btn_ordio.setVisibility(View.GONE);
		tv_ordio.setVisibility(View.VISIBLE);
		ordio_url = file;
	}

	/**
	 * @return ErrorListener；
	 */
	public Response.ErrorListener reqErrorListener() {
		// Shared by every network call here: it closes the current progress dialog and shows a
		// general network error toast, which also stops any address chain that is running.
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				ToastUtils.showMessageOnce(context,context.getResources().getString(R.string.network_error1));
			}
		};
	}

	/**
	 * 对话框消失
	 */
	private void dialogDismiss() {
		// dialog holds only the progress dialog shown last, so this closes that one; when none is
		// showing it does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * @param url
	 *            设置图片url
	 */
	public void setImgUrl(String url) {
		// Writes the uploaded url into the slot chosen by the last tap; listUrl is handed to data
		// when the preview button is clicked.
		switch (imgposition) {
		case 0:
			listUrl[0] = url;
			break;
		case 1:
			listUrl[1] = url;
			break;
		case 2:
			listUrl[2] = url;
			break;
		case 3:
			listUrl[3] = url;
			break;
		}
	}

	/**
	 * @param path
	 *            图片路径；bitmap 图片
	 */
	public void setImg(String path, Bitmap bitmap) {
		// The path is kept as the view tag, so tapping the slot again passes it to the popup.
		switch (imgposition) {
		case 0:
			img1.setImageBitmap(bitmap);
			img1.setTag(path);
			break;
		case 1:
			img2.setImageBitmap(bitmap);
			img2.setTag(path);
			break;
		case 2:
			img3.setImageBitmap(bitmap);
			img3.setTag(path);
			break;
		case 3:
			img4.setImageBitmap(bitmap);
			img4.setTag(path);
			break;
		}
	}

	private void pickContact() {
		// The cast to Activity means this view must be built with an Activity context; the popup
		// anchor in MyImageClickListener needs the same.
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		((Activity) context).startActivityForResult(intent,PICK_CONTACT_RESULT);

	}

	/**
	 * @param phone
	 *            电话；name 名字；
	 */
	public void setPhone(String phone, String name) {
		et_sendphone.setText(phone);
		et_sender.setText(name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_preview:
			// 下一步点击
			data.setOrdio_path(ordio_path);
			data.setOrdio_url(ordio_url);
			data.setSender(et_sender.getText().toString().replace(" ", ""));
			data.setSendPhone(et_sendphone.getText().toString().replace(" ", ""));
			data.setTv_request(b_tv_request.getText().toString().replace(" ", ""));
			data.setListurl(listUrl);
			// Both the sender name and the phone must be non-empty after spaces are removed;
			// otherwise only a toast is shown.
			if (!TextUtils.isEmpty(data.getSender())&& !TextUtils.isEmpty(data.getSendPhone())) {
				// The user counts as logged in only with both a token and a stored user phone;
				// otherwise the listener gets null so the host can handle sign-in.
				if (!TextUtils.isEmpty(KMApplication.getInstance().getToken())&& !TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())) {

					// 已经登录注册
					getPreView();
				} else {

					// 没有登录注册;
					clickListener.showNext(true, null);
				}
			} else {
				ToastUtils.showToast(context,context.getString(R.string.please_fill_in_sender), 1);
			}
			break;
		case R.id.btn_tell_list:
			// 联系人
			pickContact();
			break;
		}
	}

	/**
	 * 获取发货地址；
	 */
	public void getPreView() {
		// Starts the address chain. With receipt flag 1 it sends the bill address, then the user's
		// send address, then the purchase address; with any other value it skips the bill step.
		// getIsNeedReceipt must not be null. Each step starts in the success listener of the step
		// before it, and the entity reaches showNext only after the last step succeeds.
		if (data.getIsNeedReceipt().equals("1")) {
			// 需要取发票
			dialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
			KMApplication
					.getInstance()
					.setAddGetBill("TakeCommonNext", context,
							KMApplication.getInstance().getUserInfo().getUserPhone(),
							KMApplication.getInstance().getUserInfo()
									.getInfoDetail().getUserName(), data
									.getSendaddStr(), data.getLonsend(), data
									.getLatsend(), reqSuccessListenerBillAdd(),
							reqErrorListener());
		} else {
			// 不需要取发票
			dialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
			KMApplication
					.getInstance()
					.setUSERAdd("TakeCommonNext", context,
							KMApplication.getInstance().getUserInfo()
									.getUserPhone(),
							KMApplication.getInstance().getUserInfo()
									.getInfoDetail().getUserName(), data
									.getSendaddStr(), data.getLonsend(), data
									.getLatsend(), reqSuccessListenerSendAdd(),
							reqErrorListener());
		}
	}

	/**
	 * @return 请求成功买地址回调； 发货地址请求；
	 */
	public Response.Listener<JSONObject> reqSuccessListenerBuyAdd() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, context,true);
					} else {
						// Last step of the chain: the returned address id is stored and the
						// completed entity goes to the host.
						data.setAddBuyId(response.getJSONObject("data").getInt("address_id"));
						clickListener.showNext(true, data);
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * @return 请求成功送件地址回调； 买东西地址请求；
	 */
	public Response.Listener<JSONObject> reqSuccessListenerSendAdd() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, context,true);
					} else {
						// Stores the send address id, then registers the purchase address with the
						// sender name and phone typed on this form, not the account's.
						data.setAddSendId(response.getJSONObject("data").getInt("address_id"));
						KMApplication
								.getInstance()
								.setAddTakeNormal("TakeCommonNext", context,
										data.getSendPhone(),
										data.getSender(),
										data.getBuyaddStr(),
										data.getLonbuy(),
										data.getLatbuy(),
										reqSuccessListenerBuyAdd(),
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
	 * @return 开发票回调； 发票地址请求；
	 */
	public Response.Listener<JSONObject> reqSuccessListenerBillAdd() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, context,true);
					} else {
						// Stores the bill address id, then sends the same send-address request
						// that the path without a receipt starts with.
						data.setBillAddId(response.getJSONObject("data").getInt("address_id"));
						KMApplication
								.getInstance()
								.setUSERAdd("TakeCommonNext", context,
										KMApplication.getInstance().getUserInfo().getUserPhone(),
										KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName(),
										data.getSendaddStr(), data.getLonsend(),
										data.getLatsend(),
										reqSuccessListenerSendAdd(),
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
	 * 点击获取图片listener
	 */
	private class MyImageClickListener implements View.OnClickListener, PopImgUpload.PopImgUploadCall {

		@Override
		public void popImgUploadCall(boolean isSuccess) {
			clickListener.ImgUpgGet(isSuccess);
		}

		@Override
		public void onClick(View v) {
			// The popup is created on the first tap and reused for every slot.
			if (imgUploadPop == null) {
				imgUploadPop = new PopImgUpload(context,this);
			}
			switch (v.getId()) {
			case R.id.add_image_1:
				imgposition = 0;
				break;
			case R.id.add_image_2:
				imgposition = 1;
				break;
			case R.id.add_image_3:
				imgposition = 2;
				break;
			case R.id.add_image_4:
				imgposition = 3;
				break;
			}
			// The tag is null for a slot never touched, the chosen path after setImg, and empty
			// after cancel; the popup receives it unchanged.
			String path = (String) v.getTag();
			imgUploadPop.MyshowAtLocation(path,((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		}

		@Override
		public void cancel(String path) {
			// Clearing a slot puts back 1 in listUrl, the same value every slot starts with.
			switch (imgposition) {
			case 0:
				listUrl[0] = "1";
				img1.setImageBitmap(null);
				img1.setTag("");
				break;
			case 1:
				listUrl[1] = "1";
				img2.setImageBitmap(null);
				img2.setTag("");
				break;
			case 2:
				listUrl[2] = "1";
				img3.setImageBitmap(null);
				img3.setTag("");
				break;
			case 3:
				listUrl[3] = "1";
				img4.setImageBitmap(null);
				img4.setTag("");
				break;
			}
		}

	}

	private class RecordCallBack implements RecordButton.OnFinishedRecordListener,
			RecordButton.OnVolumeChangeListener {

		@Override
		public void onFinishedRecord(String audioPath, int recordTime) {
			// An empty path means there is no file to upload; only the playback row's left icon
			// changes, depending on whether recordTime is zero.
			if (TextUtils.isEmpty(audioPath)) {
				if (recordTime == 0) {
					tv_ordio.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.edit_btn_play_n, 0,
							R.drawable.edit_btn_record_delete, 0);
				} else {
					tv_ordio.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.edit_btn_play_p, 0,
							R.drawable.edit_btn_record_delete, 0);
				}
			} else {
				dialog = CustomProgress.show(context,context.getString(R.string.upload_record_file), false, null);
				// A recording with a file is uploaded at once; reqSuccessListenerAudio then
				// formats recordTime and shows the playback row.
				KMApplication.getInstance().uploadAudio("TakeCommonNext", context, new File(audioPath),reqSuccessListenerAudio(recordTime, audioPath),reqErrorListener());
			}
		}

		@Override
		public void onCancleRecord() {
		}

		@Override
		public void onVolumeChange(int volume, RecordDialog dialog) {
			// The dialog passed in is the RecordDialog set up in initUI.
			dialog.setVolum(volume);
		}

		@Override
		public void onTouchChange(boolean isRecord, RecordDialog dialog) {
			dialog.changIcon(isRecord);
		}

		@Override
		public void isShort() {
			ToastUtils.showToastResource(context,R.string.voice_memo_too_short, Toast.LENGTH_SHORT);
		}
	}

	/*
	 * ClickTextView录音监听
	 */
	private class OrdioTextClick implements ClickTextView.ClickDrawableListener {
		@Override
		public void onClickRight() {
			// The right drawable is the delete icon, so this clears both the path and the url and
			// brings back the record button; data takes the empty values at the next preview
			// click.
			b_tv_remind.setText(context.getString(R.string.touch_to_record));
			tv_ordio.setVisibility(View.GONE);
			btn_ordio.setVisibility(View.VISIBLE);
			ordio_path = "";
			ordio_url = "";
			Toast.makeText(context,context.getString(R.string.audio_deleted),Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onClickLeft() {
			// The left drawable plays the memo through the record button.
			btn_ordio.playAudio();
		}
	}
}
