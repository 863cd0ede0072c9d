/*
 * Builds a form for a recipient name and phone, a remark, an optional voice memo and up to four
 * photos, and saves two addresses when preview is tapped. getView must run before any other
 * method, since it inflates the layout and binds every view the other methods touch. On preview
 * the fields are copied into the shared BuyEntity; a user without a token or phone gets
 * showNext(true, null), otherwise the send address is saved, its listener saves the buy address,
 * and that listener calls showNext(true, data). The photo slot index, the slot URL array, the
 * audio path and URL, and one progress dialog field are shared by all of these callbacks.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import com.oblanix.user.ui.view.ClickTextView.ClickDrawableListener;
import com.oblanix.user.ui.view.RecordButton.OnFinishedRecordListener;
import com.oblanix.user.ui.view.RecordButton.OnVolumeChangeListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCommonNext implements OnClickListener{
	
	/**
	 * Request code sent with the contact-picker intent, so the hosting activity can tell this
	 * result apart from others.
	 */
	public static final int PICK_CONTACT_RESULT = 120;
	
	private EditText et_sender;
	private EditText et_sendphone;
	private EditInScoll b_tv_request;
	private TextView b_tv_remind;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	
	private Button btn_preview;
	private ClickTextView tv_ordio;
	private RecordButton btn_ordio;
	
	private SendNextClickListener clickListener;
	private Context context;
	private BuyEntity data;
	private View item;
	private List<ImageView> imgList;
	
	/**
	 * Slot 0 to 3 of the photo last tapped. setImg, setImgUrl and cancel all act on the slot it
	 * names, so a tap must set it before they are called.
	 */
	int imgposition;
	/*
	 * 录音文件
	 */
	String ordio_url;
	/**
	 * Local file of the current memo. It is cleared to "" when the memo is deleted and copied into
	 * data on preview.
	 */
	String ordio_path;

	/*
	 *图片文件
	 */
	private String[] listUrl ={"1","1","1","1"};//辨别图片是否存在
	/**
	 * Created on the first photo tap and reused for every slot afterwards.
	 */
	private PopImgUpload imgUploadPop;
	
	/**
	 * One progress dialog shared by all requests. Each new show replaces the reference, so
	 * dialogDismiss only closes the newest one.
	 */
	Dialog dialog;
	
	
	/**
	 * Stores its collaborators only. No view exists until getView is called.
	 */
	public SendCommonNext(BuyEntity data,Context context,SendNextClickListener clickListener){
		this.data=data;
		this.context=context;
		this.clickListener=clickListener;
	}
	
	/**
	 * showNext receives null data when the user is not logged in. ImgUpgGet passes on the boolean
	 * chosen in the upload popup.
	 */
	public interface SendNextClickListener{
		public void showNext(boolean isFinish,BuyEntity data);
		public void ImgUpgGet(boolean isPhoto);
	}
	
	/**
	 * Inflates a new layout and rebinds every field on each call, so a second call detaches the
	 * fields from the first view.
	 */
	public View getView(){
		item = LayoutInflater.from(context).inflate(R.layout.take_commeon_view_next, null);
		initUI();
		return item;
	}
	
	private void initUI(){
		// A single instance handles clicks on all four slots and also serves as the popup
		// callback, so both share imgposition.
		MyImageClickListener clickListener=new MyImageClickListener();
		
		imgList=new ArrayList<ImageView>();
		
		b_tv_remind = (TextView) item.findViewById(R.id.b_tv_remind);
		btn_ordio = (RecordButton) item.findViewById(R.id.btn_ordio);
		tv_ordio = (ClickTextView) item.findViewById(R.id.b_tv_ordio);
		
		img1=(ImageView)item.findViewById(R.id.add_image_1);
		img2=(ImageView)item.findViewById(R.id.add_image_2);
		img3=(ImageView)item.findViewById(R.id.add_image_3);
		img4=(ImageView)item.findViewById(R.id.add_image_4);
		imgList.add(img1);
		imgList.add(img2);
		imgList.add(img3);
		imgList.add(img4);
		
		img1.setOnClickListener(clickListener);
		img2.setOnClickListener(clickListener);
		img3.setOnClickListener(clickListener);
		img4.setOnClickListener(clickListener);
		
		btn_preview=(Button)item.findViewById(R.id.btn_preview);
		
		b_tv_request=(EditInScoll) item.findViewById(R.id.b_tv_request);
		
		et_sender=(EditText)item.findViewById(R.id.et_sender);
		et_sendphone=(EditText)item.findViewById(R.id.et_sendphone);
		TextView tv_head_sender=(TextView)item.findViewById(R.id.tv_head_sender);
		tv_head_sender.setText(context.getString(R.string.receiver));
		
		btn_preview.setOnClickListener(this);
		item.findViewById(R.id.btn_tell_list).setOnClickListener(this);
		
		RecordCallBack callBack=new RecordCallBack();
		//录音按钮
		btn_ordio.setPathEanable(true);
		// The same callback object gets finish events and volume or touch events.
		btn_ordio.setOnFinishedRecordListener(callBack);
		btn_ordio.setOnVolumeChangeListener(new RecordDialog(context), callBack);
		//录音Text
		tv_ordio.setClickDrawableListener(new OrdioTextClick());
		
	}
	/**
	 * 历史地址填入信息
	 */
	public void setHisData(BuyOrderEntity hisData) {
		// Prefills the form from a past order. Photo URL i goes into listUrl[i] and imgList[i], so
		// the slots are filled in the order of the returned array.
		if (hisData.getDestination() != null) {
			setPhone(hisData.getDestination().getPhone(),hisData.getDestination().getName());
		}
		
		String[] hisUrl = hisData.getUser_photos();
		if (hisUrl != null) {
			for (int i=0; i<hisUrl.length;i++) {
				listUrl[i] = hisUrl[i];
				// Requests a thumbnail at scale "100" rather than the full image for the small
				// slot views.
				String srcSmall = ImageUtils.getScaleImageUrl(KMApplication.getInstance(), hisUrl[i], "100");
				KMApplication.getInstance().ImageLoad(srcSmall, new ImageLoadListener(imgList.get(i), context));
			}
		}
		data.setTv_request(hisData.getRemark_text());
		b_tv_request.setText(hisData.getRemark_text());
		// The loading dialog is shown only when there is remote audio, and the download listener
		// or the error listener closes it.
		if (!TextUtils.isEmpty(hisData.getRemark_audio())) {
			dialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
			loadAudio(hisData.getRemark_audio());
		}
		// Fields named in the read-only list get their controls disabled.
		if (hisData.getReadonly() != null) {
			setBtnEnable(hisData.getReadonly());
		}
	}
	/**
	 * 依据只读字段禁用对应控件
	 * @param isReadonly
	 */
	private void setBtnEnable(ArrayList<String> isReadonly) {
		// Matches exact key strings, and a key may disable more than one control: "remark_audio"
		// disables both the record button and the playback label.
		if (isReadonly.contains("remark_audio")) {
			btn_ordio.setEnabled(false);
			tv_ordio.setEnabled(false);
		}
		if (isReadonly.contains("remark_text")) {
			b_tv_request.setEnabled(false);
		}
		if (isReadonly.contains("photos")) {
			for (ImageView img : imgList) {
				img.setEnabled(false);
			}
		}
		
	}
	/**
	 * 加载录音文件
	 * @param audioUrl
	 */
	private void loadAudio(String audioUrl) {
		String urlAudio = audioUrl;
		if (urlAudio.length() == 0) {
			ToastUtils.showMessageOnce(context, context.getString(R.string.audio_file_not_found));
		}else {
			//获取长度
			//更新界面
			ordio_path = RecordButton.RADIOPATH;
			KMApplication.getInstance().downLoadFile(urlAudio, ordio_path, reqDownloadSuccessListener(audioUrl), reqErrorListener());
		}
	}
	/**下载成功回调*/
	public Listener<String> reqDownloadSuccessListener(final String audioUrl) {
		Listener<String> listener = new Listener<String>() {

			@Override
			public void onResponse(String response) {
				dialogDismiss();
				// The download response string is passed to getDuration, and its result becomes
				// the shown duration. If that call throws, the exception is only printed, and
				// neither the UI nor data is updated.
				RecordButtonUtil playUtil = new RecordButtonUtil(null);
				try {
					setIsRecoed(playUtil.getDuration(response),ordio_path,audioUrl);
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
		return listener;
	}
	/**上传录音成功回调*/
	public Listener<JSONObject> reqSuccessListenerAudio(final int recordTime,
			final String audioPath) {
		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// The dialog is closed before the branch, so both the server-error path and
					// the success path close it.
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, context, true);
					} else {
						// Formats whole seconds as mm:ss in UTC so the local time zone adds no
						// offset. For example, 75 seconds becomes 75000 ms, which formats as
						// "01:15".
						SimpleDateFormat formatter = new SimpleDateFormat(
								"mm:ss");
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						String hms = formatter.format(recordTime * 1000L);
						ordio_url = response.getJSONObject("data").getString(
								"file");
						setIsRecoed(hms, audioPath, ordio_url);
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
		return listener;
	}
	
	/**录音类型设置*/
	private void setIsRecoed(String hms,String audioPath,String audioUrl) {
		// Appends "s", so 75 seconds reads "01:15s". The record button is hidden and the playback
		// label shown until the memo is deleted.
		tv_ordio.setText(hms + "s");
		data.setOrdio_time(hms);//录音时长
		ordio_path = audioPath;//录音路径
		b_tv_remind.setText("");
		btn_ordio.setVisibility(View.GONE);
		tv_ordio.setVisibility(View.VISIBLE);
		ordio_url  = audioUrl;
	}
	
	/**
	 * Last step of the preview chain: it stores the returned address_id as the buy address id and
	 * hands the filled data on.
	 */
	public Listener<JSONObject> reqSuccessListenerBuyAdd() {
		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, context, true);
					} else {
						JSONObject data2 = response.getJSONObject("data");
						data.setAddBuyId(data2.getInt("address_id"));
						clickListener.showNext(true,data);
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
		return listener;
	}

	/**
	 * First step's listener: it stores the send address id, then saves the buy address using the
	 * logged-in user's phone and name. The dialog is closed just before that call, so the second
	 * request runs with no dialog.
	 */
	public Listener<JSONObject> reqSuccessListenerSendAdd() {
		Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error != 0) {
						ResponseErrorHander.handleError(response, context, true);
					} else {
						JSONObject data2 = response.getJSONObject("data");
						data.setAddSendId(data2.getInt("address_id"));

						KMApplication.getInstance().setUSERAdd("SendCommonNext", context,
								KMApplication.getInstance().getUserInfo().getUserPhone(),
								KMApplication.getInstance().getUserInfo().getInfoDetail().getUserName(),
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
		return listener;
	}

	/**
	 * Shared by every request: it closes the dialog and shows one network-error toast.
	 */
	public ErrorListener reqErrorListener() {
		ErrorListener listener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialogDismiss();
				ToastUtils.showMessageOnce(context,context.getResources().getString(R.string.network_error1));
			}
		};
		return listener;
	}
	
	/**
	 * The dialog is only created on some paths, so it may still be null.
	 */
	private void dialogDismiss(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * Records the uploaded URL for the slot in imgposition. Values outside 0 to 3 are ignored.
	 */
	public void setImgUrl(String url){
		switch (imgposition) {
		case 0:
			listUrl[0]=url;
			break;
		case 1:
			listUrl[1]=url;
			break;
		case 2:
			listUrl[2]=url;
			break;
		case 3:
			listUrl[3]=url;
			break;
		}
	}
	/**
	 * Shows the bitmap and stores the local path as the view's tag. The slot click later reads
	 * that tag back and hands it to the popup.
	 */
	public void setImg(String path,Bitmap bitmap){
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
	/**获取通讯录*/
	private void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		((Activity) context).startActivityForResult(intent,
				PICK_CONTACT_RESULT);
	}
	
	public void setPhone(String num,String name){
		et_sendphone.setText(num);
		et_sender.setText(name);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_preview:
			data.setOrdio_path(ordio_path);
			data.setOrdio_url(ordio_url);
			// Every space is stripped, including inside the remark, so "leave at door" is stored
			// as "leaveatdoor". Only spaces are removed, not tabs or line breaks.
			data.setSender(et_sender.getText().toString().replace(" ", ""));
			data.setSendPhone(et_sendphone.getText().toString().replace(" ", ""));
			data.setTv_request(b_tv_request.getText().toString().replace(" ", ""));
			data.setListurl(listUrl);
			
			// Without a sender name and phone, nothing is sent.
			if (TextUtils.isEmpty(data.getSender()) || TextUtils.isEmpty(data.getSendPhone())) {
				ToastUtils.showMessageOnce(context, context.getString(R.string.please_fill_in_sender));
			}else {
				// With no token or no user phone, no address is saved and showNext gets null data.
				if (TextUtils.isEmpty(KMApplication.getInstance().getToken()) 
						|| TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone())) {
					clickListener.showNext(true,null);
				}else {
					getPreView();
				}
			}
			break;
		case R.id.btn_tell_list:
			pickContact();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Starts the chain by saving the send address. reqSuccessListenerSendAdd continues it.
	 */
	public void getPreView(){
		dialog = CustomProgress.show(context,
				context.getString(R.string.loading), false, null);
		KMApplication.getInstance().setAddTakeNormal("SendCommonNext", context, data.getSendPhone(),
				data.getSender(), data.getSendaddStr(),data.getLonsend(),
				data.getLatsend(),
				reqSuccessListenerSendAdd(),
				reqErrorListener());
	}
	
	private class MyImageClickListener implements OnClickListener,PopImgUpload.PopImgUploadCall{

		@Override
		public void popImgUploadCall(boolean isPhoto) {
			clickListener.ImgUpgGet(isPhoto);
		}

		/**
		 * Puts the slot back to the "1" placeholder and clears its bitmap and tag, so a later
		 * preview sends the slot as empty.
		 */
		@Override
		public void cancel(String path) {
			switch (imgposition) {
			case 0:
				listUrl[0]="1";
				img1.setImageBitmap(null);
				img1.setTag("");
				break;
			case 1:
				listUrl[1]="1";
				img2.setImageBitmap(null);
				img2.setTag("");
				break;
			case 2:
				listUrl[2]="1";
				img3.setImageBitmap(null);
				img3.setTag("");
				break;
			case 3:
				listUrl[3]="1";
				img4.setImageBitmap(null);
				img4.setTag("");
				break;
			}
		}

		@Override
		public void onClick(View v) {
			// Slot choice comes after the popup is created but before it is shown, so popup
			// callbacks act on the slot just tapped.
			if (imgUploadPop == null) {
				imgUploadPop = new PopImgUpload(context, this);
			}
			switch (v.getId()) {
			case R.id.add_image_1:
				imgposition=0;
				break;
			case R.id.add_image_2:
				imgposition=1;
				
				break;
			case R.id.add_image_3:
				imgposition=2;
				
				break;
			case R.id.add_image_4:
				imgposition=3;
				
				break;
			}
			// The tag is null until setImg sets it, and "" after cancel.
			String path=(String) v.getTag();
			imgUploadPop.MyshowAtLocation(path,((Activity) context).getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
		
		}
		
	}
	
	/**录音等按钮点击*/
	private class OrdioTextClick implements ClickDrawableListener {

		@Override
		public void onClickRight() {
			b_tv_remind.setText(context.getString(R.string.touch_to_record));
			tv_ordio.setVisibility(View.GONE);
			btn_ordio.setVisibility(View.VISIBLE);
			ordio_path = "";
			ordio_url  = "";
			Toast.makeText(context, context.getString(R.string.audio_deleted), Toast.LENGTH_SHORT).show();
			
		}
		
		@Override
		public void onClickLeft() {
			// Plays the recording through the record button.
			btn_ordio.playAudio();
			
		}
	}
	
	/**录音回调*/
	private class RecordCallBack implements OnFinishedRecordListener,
			OnVolumeChangeListener {

		@Override
		public void onFinishedRecord(String audioPath, int recordTime) {
			// An empty path starts no upload. The playback label's left icon only switches between
			// two drawables depending on whether recordTime is 0.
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
			}else {
				// A recorded file is uploaded behind a dialog. reqSuccessListenerAudio then fills
				// in the duration and URL.
				dialog = CustomProgress.show(
						context, 
						context.getString(R.string.upload_record_file),
						false, 
						null);
				KMApplication.getInstance().uploadAudio("SendCommonNext", context, new File(audioPath), reqSuccessListenerAudio(recordTime,audioPath), reqErrorListener());
			}
			
		}

		@Override
		public void onCancleRecord() {
			
		}

		@Override
		public void onVolumeChange(int volum, RecordDialog mRecordDialog) {
			// Passes the volume level on to the recording dialog.
			mRecordDialog.setVolum(volum);
		}
		@Override
		public void onTouchChange(boolean isLeave, RecordDialog mRecordDialog) {
			// Passes the touch state on so the recording dialog changes its icon.
			mRecordDialog.changIcon(isLeave);
			
		}

		@Override
		public void isShort() {
			// Called by the record button when a recording is too short, and only shows a short
			// toast.
			ToastUtils.showToastResource(context, R.string.voice_memo_too_short,
					Toast.LENGTH_SHORT);
		}
	}
}
