/*
 * Runs a chat screen that loads the stored messages for mConversationId from MessageStore into an
 * ImListAdapter, then sends text, picker selections, contacts, locations, photos and voice
 * recordings. Each outgoing item is added to the adapter first and then sent or uploaded. Volley
 * callbacks finish the item through sendSuccess, or through addTemp and sendError, which store
 * failed items so they can be resent. Incoming messages arrive through handleMessageText, and a
 * typing placeholder is removed two seconds later through the main-thread handler. onCreate must
 * run initUI before initData, and initData before any send, because send writes into mAdapter.
 */
package com.oblanix.user.bbtim.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtim.IMTitleBarActivity;
import com.oblanix.bbtim.MessageStore;
import com.oblanix.bbtim.Util.ToastUtils;
import com.oblanix.bbtim.db.MessageRecord;
import com.oblanix.bbtim.camera.PhotoPicker;
import com.oblanix.bbtim.im.ChannelNames;
import com.oblanix.bbtim.im.MessageTypes;
import com.oblanix.bbtim.im.SendStatus;
import com.oblanix.bbtim.im.entity.MessageData;
import com.oblanix.bbtim.pikerview.OnDismissListener;
import com.oblanix.bbtim.pikerview.PikerView;
import com.oblanix.bbtim.pikerview.PikerView.OnPikerItemChangedListener;
import com.oblanix.bbtim.pikerview.TimePickerView;
import com.oblanix.bbtim.pikerview.TimePickerView.OnTimeSelectListener;
import com.oblanix.bbtim.pikerview.TimePickerView.Type;
import com.oblanix.bbtim.request.MessageApi;
import com.oblanix.bbtim.testim.IMMenuPop;
import com.oblanix.bbtim.testim.ImCountedLabel;
import com.oblanix.bbtim.testim.ImDateUtil;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.bbtim.ImAddPop;
import com.oblanix.user.bbtim.adapter.ImListAdapter;
import com.oblanix.user.bbtim.adapter.ImListAdapter.ListItemClick;
import com.oblanix.user.common.DeepLinkHandler;
import com.oblanix.user.common.Logger;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.dialog.RecordDialog;
import com.oblanix.user.ui.dialog.ShowImgDialog;
import com.oblanix.user.ui.view.AudioTExtView;
import com.oblanix.user.ui.view.AudioTExtView.OnIMFinishedRecordListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

@SuppressLint("NewApi")
public class ConversationActivity extends IMTitleBarActivity implements
		OnRefreshListener, OnLayoutChangeListener, OnScrollListener {
	/**
	 * Also used as the Volley request tag for audio uploads, so onDestroy can cancel those pending
	 * requests by this tag.
	 */
	private static final String TAG = "ConversationActivity";
	private final String Tag =TAG;

	/**
	 * Both menu entries in IMenuItemClick start their activities with this same request code.
	 */
	public static final int ConversationActivityRequestCode = 10001;
	public static final int ConversationActivityResultCode = 20001;
	/**
	 * Checked together with RESULT_OK in onActivityResult to read the picked contact's name and
	 * phone number.
	 */
	public static final int ConversationActivityRequestCodeContacts = 10011;
	/**
	 * Paired with MAPRESULTCODE in onActivityResult; the "add" and "adddetail" extras are then
	 * sent as one text message.
	 */
	public static final int ConversationActivityRequestCodeLocation = 10021;
	public static int MAPREQUESTCODE1 = 1000;
	public static int MAPREQUESTCODE2 = 1002;

	public static int MAPRESULTCODE = 1001;

	private EditText et_area;
	private TextView btn_send;
	private FrameLayout l_input;
	private ImAddPop imAddPop;
	private IMMenuPop imMenuPop;
	private TextView btn_add;
	private ListView mListView;
	SwipeRefreshLayout l_refresh;
	private FrameLayout l_gray;
	/**
	 * Set in onCreate to one third of the display height; onLayoutChange treats a bottom-edge drop
	 * larger than this as the soft keyboard opening. For a 1920 px display it is 640.
	 */
	int keyHeight;
	ViewTreeObserver vto;
	private FrameLayout l_edittext;
	private ImListAdapter mAdapter;

	/**
	 * Set by disPlayCurView and read by showCurView, which decides between opening the picker for
	 * curTag and restoring the text input row.
	 */
	boolean isChange = false;
	/**
	 * Written when list scrolling goes idle; holds the first visible position.
	 */
	int position;
	int top;
	TimePickerView pvTime;
	PikerView pikerView;
	private RelativeLayout l_all;

	private Context mContext;

	private AudioTExtView btn_record;

	String path;

	String ordio_url;
	String ordio_path;
	String thumb_path;

	ShowImgDialog showImgDialog;

	private enum ViewTag {
		TIME, ROOM,
	}

	/**
	 * Picker that disPlayCurView should open; showCurView resets it to null when the text input
	 * row comes back.
	 */
	ViewTag curTag;

	private Typeface typeface;

	// test data
	private String[] msgArray = new String[] { "王妈妈还有什么吩咐...",
			"王妈妈还有什么吩咐...", "还有，明天早上记得跑操啊，不来的！", "德育分是什么？扣了会怎么样？",
			"德育分会影响奖学金评比，严重的话，会影响毕业", "哇！学院那么不人道？哇！",
			"你要是你不听话，我当场让你不能毕业！", "王妈妈，我知错了(- -我错在哪了...)", };
	private String[] dataArray = new String[] { "2016-06-01 18:00:00",
			"2016-06-01 18:10:00", "2016-06-01 18:11:00",
			"2016-06-01 18:20:00", "2016-06-01 18:30:00",
			"2016-06-01 18:35:00", "2016-06-01 18:40:00",
			"2016-06-01 18:50:00", };

	private static final int COUNT =8;

	/**
	 * One placeholder object reused for every typing notice, so addItem and removeItem always work
	 * on the same instance; hasTyping records whether it may currently be in the list.
	 */
	MessageData typingMessage;
	private boolean hasTyping = false;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.im_conversation_activity);
		keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
		// Icon font loaded from assets; it is applied to the add and record buttons so their text
		// renders as glyphs.
		typeface=Typeface.createFromAsset(getAssets(), "iconfont"+File.separator+"iconfont.ttf");
		mContext = this;
		// initUI must run before initData, because initData sets its adapter on the mListView that
		// initUI looks up.
		initUI();
		initData();
		// Registers this conversation as the current one with the IM helper, when that helper
		// exists.
		if (KMApplication.getInstance().getImHelper() != null) {
			KMApplication.getInstance().getImHelper().getConversationManager()
					.setCurrentConversation(mConversationId);
		}

		// A "title" extra is sent at once as a text message, which works only because initData has
		// already created mAdapter.
		if(getIntent().hasExtra("title")){
			send(getIntent().getStringExtra("title"));
		}

		Logger.logDebug(TAG, "onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();

		Logger.logDebug(TAG, "onStart");

	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.logDebug(TAG, "onResume");

	}
	/**
	 * Shared by both popups: whichever is dismissed hides the gray overlay that was shown when it
	 * opened.
	 */
	PopupWindow.OnDismissListener dismissListener =new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			l_gray.setVisibility(View.GONE);

		}
	};

	private void initUI() {
		imAddPop = new ImAddPop(this);
		imAddPop.setOnDismissListener(dismissListener);

		imMenuPop=new IMMenuPop(this,IMenuItemClick);
		imMenuPop.setOnDismissListener(dismissListener);

		btn_add = (TextView) findViewById(R.id.tv_add);
		btn_add.setTypeface(typeface);
		btn_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The overlay is shown before the popup opens and the keyboard is hidden so it
				// does not cover the popup.
				l_gray.setVisibility(View.VISIBLE);
				imAddPop.MyshowAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
				dismissKeyBoard();
			}
		});

		btn_send = (TextView) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty input is ignored. Clearing the field after sending fires afterTextChanged,
				// which swaps the record button back in.
				if (!TextUtils.isEmpty(et_area.getText().toString())) {
					send(et_area.getText().toString());
					et_area.setText("");
				}

			}
		});

		l_gray = (FrameLayout) findViewById(R.id.l_gray);
		l_refresh = (SwipeRefreshLayout) findViewById(R.id.L_refresh);
		l_all = (RelativeLayout) findViewById(R.id.l_all_relative);
		l_all.addOnLayoutChangeListener(this);
		et_area = (EditText) findViewById(R.id.et_area);
		l_edittext = (FrameLayout) findViewById(R.id.l_edittext);
		l_input = (FrameLayout) findViewById(R.id.l_input);
		mListView = (ListView) findViewById(R.id.l_list);

		btn_record = (AudioTExtView) findViewById(R.id.btn_record);
		btn_record.setTypeface(typeface);
		btn_record.setTextSize(20);
		RecordCallback callback=new RecordCallback();
		btn_record.setPathEanable(false);
		btn_record.setOnFinishedRecordListener(callback);
		// One RecordCallback serves as both the finish listener and the volume listener; it
		// updates the RecordDialog passed in here.
		btn_record.setOnVolumeChangeListener(new RecordDialog(this),callback);

		et_area.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only one of the send and record buttons is visible at a time: send when the
				// field has text, record when it is empty.
				if (!TextUtils.isEmpty(et_area.getText().toString())) {
					btn_send.setVisibility(View.VISIBLE);
					btn_record.setVisibility(View.GONE);
				} else {
					btn_record.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
				}
			}
		});

		// Three counted labels feed the PikerView; the text it produces through itemSend is sent
		// as an ordinary text message.
		List<ImCountedLabel> labels = new ArrayList<ImCountedLabel>();
		ImCountedLabel roomLabel = new ImCountedLabel("房间数目", 1, 10);
		ImCountedLabel manLabel = new ImCountedLabel("成人", 1, 10);
		ImCountedLabel childLabel = new ImCountedLabel("儿童", 0, 10);

		labels.add(roomLabel);
		labels.add(manLabel);
		labels.add(childLabel);
		pikerView = new PikerView(this, l_input, labels,
				new OnPikerItemChangedListener() {

					@Override
					public void itemChange(String item) {

					}

					@Override
					public void itemSend(String text) {
						send(text);
					}

					@Override
					public void cancel() {

					}
				});
		// Month, day, hour and minute picker that uses the four unit strings; the text it returns
		// through onTimeSend is sent like typed input.
		pvTime = new TimePickerView(this, Type.MONTH_DAY_HOUR_MIN, l_input,
				true, new String[] { getString(R.string.pickerview_month),
						getString(R.string.pickerview_day),
						getString(R.string.pickerview_hours),
						getString(R.string.pickerview_minutes) });
		// 时间选择后回调
		pvTime.setOnTimeSelectListener(new OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
			}

			@Override
			public void onTimeSend(String text) {
				send(text);
			}

			@Override
			public void cancel() {

			}
		});

		// Both pickers share one dismiss callback, so closing either one calls showCurView. That
		// call either opens the pending picker or restores the input row.
		DismissCallback dissmissCallback = new DismissCallback();
		pikerView.setOnDismissListener(dissmissCallback);
		pvTime.setOnDismissListener(dissmissCallback);

		// Pull-to-refresh loads older messages; onScroll enables it only while the first list item
		// is visible.
		l_refresh.setOnRefreshListener(this);
		l_refresh.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light);

		mListView.setOnScrollListener(this);
		// Hides the keyboard for touch action code 2 and returns false, so the ListView still
		// receives the event and scrolls.
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == 2) {
					dismissKeyBoard();
				}
				return false;

			}
		});
	}
	/**
	 * The clicked view's tag must be an Integer. Tag 1 opens ImPageSelectActivity and tag 2 opens
	 * ImEditActivity. The popup is dismissed for every tag, including unmatched ones.
	 */
	OnClickListener IMenuItemClick=new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch ((int) v.getTag()) {
			case 1:
				Intent intent =new Intent(ConversationActivity.this,ImPageSelectActivity.class);
				startActivityForResult(intent, ConversationActivityRequestCode);
				break;
			case 2:
				Intent intent2 =new Intent(ConversationActivity.this,ImEditActivity.class);
				startActivityForResult(intent2, ConversationActivityRequestCode);
				break;
			}
			imMenuPop.dismiss();
		}
	};

	/**
	 * Routes a picker's dismissal back to showCurView so switching pickers happens in two steps:
	 * close, then open.
	 */
	private class DismissCallback implements OnDismissListener {
		@Override
		public void onDismiss(Object o) {
			showCurView();
		}
	}

	private void dismissKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Hides the keyboard and input row and sets isChange. If the other picker is showing, it is
	 * dismissed and its DismissCallback later opens curTag's picker. Example: pvTime shows and
	 * curTag is ROOM, so pvTime.dismiss leads to showCurView, which calls pikerView.show.
	 * Otherwise showCurView runs directly.
	 */
	private void disPlayCurView() {
		dismissKeyBoard();
		l_edittext.setVisibility(View.GONE);
		isChange = true;
		if (pvTime.isShowing() && curTag != ViewTag.TIME) {
			pvTime.dismiss();
		} else if (pikerView.isShowing() && curTag != ViewTag.ROOM) {
			pikerView.dismiss();
		} else {
			showCurView();
		}
	}

	/**
	 * When isChange is set, curTag must be non-null, because a switch on a null enum throws a
	 * NullPointerException. When isChange is not set, this is a plain dismissal, and the input row
	 * returns.
	 */
	private void showCurView() {
		if (isChange) {
			switch (curTag) {
			case ROOM:
				pikerView.show();
				break;

			case TIME:
				pvTime.show();
				break;
			}
			isChange = false;
		} else {
			curTag = null;
			l_edittext.setVisibility(View.VISIBLE);

		}
		mAdapter.notifyDataSetChanged();
		// Scrolling to getCount keeps the newest message in view after the layout changes.
		mListView.smoothScrollToPosition(mListView.getCount());
	}

	/**
	 * Builds the initial list from findLatestMessages. A record whose JSON body fails to parse is
	 * logged and skipped. setLastMessageTime runs for every parsed record, so it ends with the
	 * last one in store order.
	 */
	@Override
	public void initData() {
		List<MessageData> arry = new ArrayList<MessageData>();
		MessageStore messageStore =MessageStore.getInstance(getApplicationContext(), getLoginId());
		List<MessageRecord> ret = messageStore.findLatestMessages(mConversationId);

		for(MessageRecord record :ret){
			try {
				MessageData data =MessageData.parse(new JSONObject(record.getJsonBody()));
				arry.add(data);
				setLastMessageTime(data.getAddtime());
			} catch (JSONException e) {
				Log.d("bbt_im", "json change err!");
			}
		}

		mAdapter = new ImListAdapter(this, getClientId(), arry,
				new ListItemClick() {

					@Override
					public void listItemClick(int pos) {
						// Only photo items with a non-empty image URL open the viewer. The dialog
						// is created once and reused, and its images are replaced with the tapped
						// item's URL before each show.
						MessageData data =mAdapter.getDdataList().get(pos);
						if (data
								.getBody()
								.getType()
								.equalsIgnoreCase(
										MessageTypes.MSG_TYPE_PHOTO)
								&& !TextUtils.isEmpty(data.getBody()
										.getImg_url())) {
							if (showImgDialog == null) {
								showImgDialog = new ShowImgDialog(
										ConversationActivity.this,
										new String[] { data.getBody()
												.getImg_url() });
							}
							showImgDialog.setDataUpdate(new String[] { data
									.getBody().getImg_url() });
							showImgDialog.show();
						}

					}

					@Override
					public void reSend(int pos) {
						MessageData data =mAdapter.getDdataList().get(pos);
						if (data
								.getBody()
								.getType()
								.equalsIgnoreCase(
										MessageTypes.MSG_TYPE_PHOTO)) {
							reSendImg(data);
						} else if (data
								.getBody()
								.getType()
								.equalsIgnoreCase(
										MessageTypes.MSG_TYPE_MESSAGE)) {
							reSendMsg(data);
						}else if (data
								.getBody()
								.getType()
								.equalsIgnoreCase(
										MessageTypes.MSG_TYPE_RECORD)) {
							reSendRecord(data);
						}
						mAdapter.getDdataList().get(pos).setSendStatues(SendStatus.SENDING);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void urlClick(String url) {
						// Links tapped inside a message are handed to DeepLinkHandler, which is
						// given this activity as context.
						DeepLinkHandler handler = new DeepLinkHandler(
								"ConversationActivity",
								ConversationActivity.this);
						handler.openLink(url);
					}
				});
		mListView.setAdapter(mAdapter);

		mAdapter.notifyDataSetChanged();
		mListView.smoothScrollToPosition(mListView.getCount());
	}

	@Override
	public void updateData() {
		super.updateData();
		List<MessageData> arry = new ArrayList<MessageData>();
		MessageStore messageStore =MessageStore.getInstance(getApplicationContext(), getLoginId());
		List<MessageRecord> ret = messageStore.findLatestMessages(mConversationId);
		for (MessageRecord messageRecord : ret) {
			MessageData data;
			try {
				data = MessageData.parse(new JSONObject(messageRecord.getJsonBody()));
				arry.add(data);
				setLastMessageTime(data.getAddtime());
			} catch (JSONException e) {
				Log.d("bbt_im", "json change err!");
			}
		}

		mAdapter.update(arry);
	}

	/**
	 * A one-shot Timer fires on its own thread after 2000 ms. It posts what=1 to handler, so the
	 * adapter change happens on the main thread, and then cancels itself to release the timer
	 * thread.
	 */
	private void timeSheduleTypigMsg() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
				timer.cancel();
			}
		}, 2000);
	}

	/**
	 * Message 1 removes the typing placeholder and clears hasTyping; other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAdapter.removeItem(typingMessage);
				hasTyping = false;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Creates a text item from "myself" and shows it immediately. The item is added even when
	 * content is empty, but only non-empty content is passed to sendMessage.
	 */
	private void send(String content) {
		MessageData data = new MessageData(content,
				MessageTypes.MSG_TYPE_MESSAGE, MessageTypes.MSG_TYPE_TEXT, "myself");

		mAdapter.addItem(data);
		mListView.smoothScrollToPosition(mListView.getCount());

		if (content.length() > 0) {
			sendMessage(data, content);
		}
	}

	private void reSendMsg(MessageData data) {
		String content = data.getBody().getText();
		// Only non-empty text is resent; an empty body leaves the item's status unchanged.
		if (content.length() > 0) {
			data.setSendStatues(SendStatus.SENDING);
			sendMessage(data, content);
		}
	}

	/**
	 * Shows a voice item whose text is the formatted duration and returns it, so the caller can
	 * attach the local file path and start the upload.
	 */
	private MessageData sendRecord(String duration){
		MessageData data = new MessageData(duration,MessageTypes.MSG_TYPE_RECORD,MessageTypes.MSG_TYPE_RECORD_ALT,"myself");
		mAdapter.addItem(data);
		mListView.smoothScrollToPosition(mListView.getCount());
		return data;
	}

	private void reSendRecord(MessageData data){
		data.setSendStatues(SendStatus.SENDING);
		// Uploads the stored local file again. The success listener reuses the body text as the
		// duration, and the error listener marks the item failed through addTemp.
		KMApplication
				.getInstance()
				.uploadAudio(TAG, mContext, new File(data.getLocalRecordUrl()), reqSuccessListenerAudio(data,data.getBody().getText(), data.getLocalRecordUrl()), reqErrorListener(data));
	}

	/**
	 * Finds the item with indexOf, so data must already be in the list, or get(-1) throws. It
	 * stamps the current time, uses that time as temp_id and as the record id, and stores the item
	 * as SUCCESS under the csbot-prefixed conversation id.
	 */
	private void sendRecordSuccess(MessageData data,String localRecord,String url){
		int pos = mAdapter.getDdataList().indexOf(data);
		data.setAddtime(System.currentTimeMillis());
		data.setSendStatues(SendStatus.SUCCESS);
		mAdapter.getDdataList().get(pos).setSendStatues(SendStatus.SUCCESS);
		mAdapter.getDdataList().get(pos).setLocalRecordUrl(localRecord);
		mAdapter.getDdataList().get(pos).getBody().setText(url);
		mAdapter.getDdataList().get(pos).setAddtime(data.getAddtime());
		mAdapter.getDdataList().get(pos).setTemp_id(String.valueOf(data.getAddtime()));
		String conversationid =ChannelNames.withCsbotPrefix(getLoginId());
		MessageStore.getInstance(getApplicationContext(), getLoginId()).saveMessage(String.valueOf(data.getAddtime()),
				conversationid, getClientId(),
				"", data.getAddtime(),
				getItemJsonString(data,MessageTypes.MSG_TYPE_RECORD, conversationid),
				data.getTemp_id(), SendStatus.SUCCESS);
		mAdapter.notifyDataSetChanged();
	}

	private class RecordCallback implements OnIMFinishedRecordListener,
			AudioTExtView.OnIMVolumeChangeListener {

		@Override
		public void onCancleRecord() {
		}

		@Override
		public void onFinishedRecord(String audioPath, int recordTime) {
			// An empty path means no file was produced, and nothing is sent.
			if (!TextUtils.isEmpty(audioPath)) {

				// Formats whole seconds as minutes and seconds. UTC keeps the local time-zone
				// offset out of the output. For example, 75 becomes 75000 ms and then 01’15”.
				SimpleDateFormat format=new SimpleDateFormat("mm’ss”");
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				String time=format.format(recordTime*1000L);
				// The item is shown before the upload starts; the upload callbacks then update
				// this same object.
				MessageData messageData=sendRecord(time);
				messageData.setLocalRecordUrl(audioPath);
				KMApplication
				.getInstance()
				.uploadAudio(TAG, mContext, new File(audioPath), reqSuccessListenerAudio(messageData,time, audioPath), reqErrorListener(messageData));

			}
		}

		@Override
		public void onTouchChange(boolean isNear, RecordDialog audioView) {
			audioView.changIcon(isNear);
		}

		@Override
		public void onVolumeChange(int volume, RecordDialog audioView) {
			audioView.setVolum(volume);
		}

		@Override
		public void isShort() {
			ToastUtils.showToastResource(ConversationActivity.this,
					R.string.voice_memo_too_short, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms are skipped, because they occur before the first layout. Example: with
		// keyHeight 640, a bottom moving from 1800 to 1000 shrinks by 800, so the list scrolls to
		// the newest message above the keyboard.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			mListView.smoothScrollToPosition(mListView.getCount());
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom > keyHeight)) {
		}
	}

	@Override
	public void onRefresh() {
		// The spinner is shown at once. The load runs 1500 ms later on the main thread, and then
		// the spinner stops and a toast confirms.
		l_refresh.setRefreshing(true);
		( new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				testRefreshLoad();
				l_refresh.setRefreshing(false);

				Toast.makeText(getApplicationContext() ,
						"Refresh done!" , Toast.LENGTH_SHORT).show( );
			} } , 1500);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// 保存当前的位置
			position = mListView.getFirstVisiblePosition();
			View firstVisView = mListView.getChildAt(0);
			if (null != firstVisView) {
				firstVisView.getTop();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pull-to-refresh is allowed only when the top item is visible, so a downward swipe
		// elsewhere scrolls the list instead.
		if (firstVisibleItem == 0) {
			l_refresh.setEnabled(true);
		} else {
			l_refresh.setEnabled(false);
		}
	}

	/**
	 * Queries the store with the adapter's getLastAddTime, the csbot-prefixed channel, a count of
	 * 10 and true. Parsed results are prepended, and setSelection keeps the old first row in
	 * place. Example: 20 rows plus 10 loaded gives 30, and selection 30-20=10 is the former first
	 * row.
	 */
	private void testRefreshLoad(){
		List<MessageData> item1 = new ArrayList<MessageData>();
		MessageStore messageStore =MessageStore.getInstance(getApplicationContext(), getLoginId());
		List<MessageRecord> ret = messageStore.findRecentMessages(mAdapter.getLastAddTime(), ChannelNames.withCsbotPrefix(getLoginId()),10, true);
		for (MessageRecord messageRecord : ret) {
			MessageData data;
			try {
				data = MessageData.parse(new JSONObject(messageRecord.getJsonBody()));
				item1.add(data);
				setLastMessageTime(data.getAddtime());
			} catch (JSONException e) {
				Log.d("bbt_im", "json change err!");
			}
		}
		if(item1.size()>0){
			int len =mAdapter.getCount();
			mAdapter.getDdataList().addAll(0, item1);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mAdapter.getCount()-len);
		}
	}

	@Override
	public void handleMessageText(String id,final MessageData data) {
		super.handleMessageText(id, data);
		// A typing control message shows the placeholder. A removal is scheduled only when addItem
		// reports that it was added, so repeated typing notices do not stack timers while the
		// placeholder is shown.
		if (data.getBody().getType().equalsIgnoreCase(MessageTypes.MSG_TYPE_CONTROL)&&data.getBody().getSubtype().equalsIgnoreCase(MessageTypes.MSG_TYPE_TYPING)) {
                hasTyping=true;
			if(typingMessage==null){
				typingMessage =new MessageData("", MessageTypes.MSG_TYPE_CONTROL, MessageTypes.MSG_TYPE_TYPING,
						"other");
			}
			if(mAdapter.addItem(typingMessage)){
				mListView.smoothScrollToPosition(mListView.getCount());
				timeSheduleTypigMsg();
			}

		} else {
			// Messages whose sender equals this client id are not added, because they were already
			// added locally when sent. A real message from the other side also removes any typing
			// placeholder.
			if (!getClientId().equals(data.getFrom())) {
				mAdapter.addItem(data);
				if(hasTyping){
					mAdapter.removeItem(typingMessage);
				}
			}
			mListView.smoothScrollToPosition(mListView.getCount());
		}
	}

	@Override
	public void OnMoreClick() {

		// Shows the overlay and the menu popup and hides the keyboard, then lets the title bar
		// base class run its own handling.
		l_gray.setVisibility(View.VISIBLE);
		imMenuPop.MyshowAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		dismissKeyBoard();
		super.OnMoreClick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		Logger.logDebug(TAG, "onActivityResult");

		// Each branch below is checked on its own. The data extras are read only after the result
		// code matches, because && short-circuits.
		if ((resultCode == 20002)
				&& (data.hasExtra("cityname"))) {
			String s = data.getStringExtra("cityname");
			send(s);
		}
		if(resultCode == Activity.RESULT_OK
				&& requestCode == ConversationActivityRequestCodeContacts){
			String phoneNum = null;
			String contactName = null;
			ContentResolver cr = getContentResolver();
			// Reads only the first row of the returned contact URI and sends "name:phone"; the
			// cursor is closed whether or not a row exists.
			Cursor cursor = cr.query(data.getData(), null, null, null, null);
			if(cursor.moveToFirst()){
				phoneNum = ImDateUtil.getContactPhone(cursor,ConversationActivity.this);
				contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				String name_phone = String.format("%s:%s", contactName,phoneNum);
				send(name_phone);
			}
			cursor.close();
		}

		if(resultCode==MAPRESULTCODE&&requestCode==ConversationActivityRequestCodeLocation){
			String local = data.getStringExtra("add")+data.getStringExtra("adddetail");
			send(local);
		}
		
		// Request codes 0 and 1 go to PhotoPicker. A null file returns early, so
		// super.onActivityResult is not reached in that case.
		if(requestCode == 1 || requestCode == 0)
		{
			File photo = PhotoPicker.resolvePickedFile(this, requestCode, resultCode, data);
			if(photo==null)
			{
				return;
			}
			path =photo.getAbsolutePath();
			thumb_path =PhotoPicker.getThumbPath();
			uploadImg(path);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a photo item that holds the local path, then uploads the file with the session token.
	 * The callbacks are bound to this item so they update it in place.
	 */
	private void uploadImg(String path) {
		MessageData data = new MessageData(path,
				MessageTypes.MSG_TYPE_PHOTO, "myself");
		mAdapter.addItem(data);
		mListView.smoothScrollToPosition(mListView.getCount());
		MessageApi.uploadUserPhoto(KMApplication.getInstance().getToken(), this,
				new File(path), uploadSuccessListener(data),
				uploadErrorListener(data));
	}

	private void reSendImg(MessageData data) {
		// Status goes to SENDING before the local image file is uploaded again through the same
		// callbacks as the first attempt.
		data.setSendStatues(SendStatus.SENDING);
		MessageApi.uploadUserPhoto(KMApplication.getInstance().getToken(), this,
				new File(data.getLocalImgUrl()), uploadSuccessListener(data),
				uploadErrorListener(data));

	}

	/**
	 * 获取上传图片成功回调接口
	 */
	public Response.Listener<JSONObject> uploadSuccessListener(
			final MessageData data) {
		// Error code 0 stores the returned URL on the body and hands the item to sendImg. Any
		// other code, or a missing field, marks the item failed. A null response changes nothing.
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					if (response != null) {
						if (response.getInt("error") == 0) {
							JSONObject info = response.getJSONObject("data");
							String image = info.getString("url");
							data.getBody().setImg_url(image);

							sendImg(data, image);
						} else {
							addTemp(data);
							ToastUtils.showToastOnce(ConversationActivity.this, "发送失败");
						}
					}
				} catch (JSONException e) {
					addTemp(data);
					ToastUtils.showToastOnce(ConversationActivity.this, "发送失败");
					e.printStackTrace();
				}
			}
		};
	}


	/**
	 * 获取上传图片失败回调接口
	 */
	public Response.ErrorListener uploadErrorListener(final MessageData data) {
		// A transport failure marks the item failed and shows Volley's error message as a toast.
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				addTemp(data);
				ToastUtils.showToastOnce(ConversationActivity.this, error.getMessage());

			}
		};
	}

	/**
	 * An addtime of 0 means the item was never stored. It gets a timestamp and a temp id, and
	 * isTemp=false, which makes sendError save it as FAILED. An item that already has a time was
	 * stored before and is only re-marked.
	 */
	private void addTemp(MessageData data) {
		boolean isTemp = true;
		if (data.getAddtime() == 0) {
			isTemp = false;
			data.setAddtime(System.currentTimeMillis());
			data.setTemp_id(String.valueOf(System.currentTimeMillis()));
		}
		data.setSendStatues(SendStatus.FAILED);
		sendError(data, data.getBody().getType(), isTemp );
	}

	@Override
	protected void sendSuccess(MessageData data, String type, boolean isTemp) {
		Logger.logDebug(TAG, "sendSuccess");
		int pos = mAdapter.getDdataList().indexOf(data);
		if (pos != -1) {
			mAdapter.getDdataList().get(pos).setSendStatues(SendStatus.SUCCESS);
			mAdapter.getDdataList().get(pos).setAddtime(data.getAddtime());
			mAdapter.getDdataList().get(pos).setId(data.getId());
			mAdapter.notifyDataSetChanged();
			if (isTemp) {
				MessageStore.getInstance(getApplicationContext(), getLoginId()).deleteMessagesByType(data.getTemp_id());
			}
		}
	}

	@Override
	/**
	 *发送数据失败
     */
	protected void sendError(MessageData data, String type, boolean needSave) {
		Logger.logDebug(TAG, "sendError");
		int pos = mAdapter.getDdataList().indexOf(data);
		if (pos != -1) {
			mAdapter.getDdataList().get(pos).setSendStatues(data.getSendStatues());
			if (!needSave) {
				mAdapter.getDdataList().get(pos).setAddtime(data.getAddtime());
				mAdapter.getDdataList().get(pos).setTemp_id(data.getTemp_id());
				String conversationid =ChannelNames.withCsbotPrefix(getLoginId());
				MessageStore.getInstance(getApplicationContext(), getLoginId()).saveMessage(String.valueOf(data.getAddtime()),
						conversationid, getClientId(),
						"", data.getAddtime(),
						getItemJsonString(data,type, conversationid),
						data.getTemp_id(), SendStatus.FAILED);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Serializes an item into the shape stored in MessageStore: temp id, status, time,
	 * conversation, sender and a nested message holding type and text, plus a local image or
	 * record path for those types. On an exception, whatever was written so far is returned.
	 */
	private String getItemJsonString(MessageData data,String type,String conversationid){
		JSONStringer jsonStringer =new JSONStringer();
		JSONObject message =new JSONObject();
		try {
			message.put("type", data.getBody().getType());
			message.put("text", data.getBody().getText());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			jsonStringer.object();
			jsonStringer.key("temp_id").value(data.getTemp_id());
			jsonStringer.key("send_statue").value(data.getSendStatues());
			jsonStringer.key("addtime").value(data.getAddtime());
			jsonStringer.key("conversation_id").value(conversationid);
			jsonStringer.key("from").value(getClientId());
			jsonStringer.key("message").value(message);
			if(type.equals(MessageTypes.MSG_TYPE_PHOTO)){
				jsonStringer.key("local_img").value(data.getLocalImgUrl());
            }
			if (type.equals(MessageTypes.MSG_TYPE_RECORD)) {
				jsonStringer.key("local_record").value(data.getLocalRecordUrl());
			}
			jsonStringer.endObject();
			System.out.println(jsonStringer.toString()+"}");
		}catch (Exception e){
			e.printStackTrace();
		}
		return jsonStringer.toString();

	}

	/**
	 * Error code 0 keeps the returned URL in ordio_url and on the body, then hands the item to
	 * sendAudio. Any other code marks the item failed and passes the response to
	 * ResponseErrorHandler, and so does a parse error, except that it skips the handler.
	 */
	public Response.Listener<org.json.JSONObject> reqSuccessListenerAudio(final MessageData data,final String text,final String localRecord) {
		return new Response.Listener<org.json.JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getInt("error")== 0) {
						ordio_url =response.getJSONObject("data").getString("url");
						data.getBody().setAudioUrl(ordio_url);
						sendAudio(data, ordio_url);
						ToastUtils.showToastOnce(ConversationActivity.this, "录音上传成功");
					}else {
						addTemp(data);
						ResponseErrorHandler.handleError(response,ConversationActivity.this,true);
					}
				} catch (JSONException e) {
					addTemp(data);
					e.printStackTrace();
				} 
			}
		};
	}

	/**
	 * Used for audio uploads: a network failure marks the item failed and shows a generic network
	 * error string.
	 */
	public Response.ErrorListener reqErrorListener(final MessageData data) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				addTemp(data);
				ToastUtils.showToastOnce(ConversationActivity.this,getResources().getString(R.string.network_error1));
			}
		};
	}

	@Override
	public void OnclickBack() {
		// Stops any voice playback from the list before leaving through the title bar's back
		// control.
		if(mAdapter!=null){
			mAdapter.getAudioPlayer().stop();
		}
		super.OnclickBack();
	}
	
	@Override
	public void onBackPressed() {
		// Playback is stopped on the system back key as well.
		if(mAdapter!=null){
			mAdapter.getAudioPlayer().stop();
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels pending Volley requests tagged with TAG, so their callbacks do not touch this
		// screen after it is destroyed.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
		super.onDestroy();
	}
}
