/*
 * Backs a chat message list. getItemViewType sorts each MessageData into one of six row kinds by
 * sender, temp id, body type and subtype, and getView inflates or reuses the matching holder and
 * then binds it. Every row handler reaches the message through the shared data list, using a
 * position stored in a view tag, so each change to that list is followed by notifyDataSetChanged.
 * Item, URL and resend clicks go out through ListItemClick. Long clicks open an ImPopLonclick
 * whose delete goes through delItem, either locally or via MessageApi and reqDelSuccessListener.
 * Voice messages are downloaded into savePath and then toggled on the one shared RecordButtonUtil.
 */
package com.oblanix.user.bbtim.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.oblanix.bbtim.MessageStore;
import com.oblanix.bbtim.Util.ToastUtils;
import com.oblanix.bbtim.camera.BitmapUtil;
import com.oblanix.bbtim.im.MessageTypes;
import com.oblanix.bbtim.im.SendStatus;
import com.oblanix.bbtim.im.entity.MessageData;
import com.oblanix.bbtim.request.ImageViewListener;
import com.oblanix.bbtim.request.MessageApi;
import com.oblanix.bbtim.request.RequestManager;
import com.oblanix.bbtim.testim.ImDateUtil;
import com.oblanix.bbtim.testim.ImImageView;
import com.oblanix.bbtim.testim.ImPopLonclick;
import com.oblanix.bbtim.testim.MyScrollWebView;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.bbtim.activity.ConversationActivity;
import com.oblanix.user.common.RecordButtonUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own OnClickListener so that photo rows can share one listener, which reports
 * the Integer position kept in the clicked container's tag.
 */
@SuppressLint("SimpleDateFormat")
public class ImListAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Overwritten by every h5Set call, so it only ever holds the settings of the web row bound
	 * most recently.
	 */
	private WebSettings webSettings;

	/**
	 * ListView files recycled rows by these values, so they must stay in the range 0 to ITEMCOUNT
	 * - 1; the six constants fill 0 to 5.
	 */
	public interface IMsgViewType {
		int MSG_COMING = 0;
		int MSG_SELF = 1;
		int MSG_H5 = 2;
		int MSG_COMING_card = 3;
		int MSG_SELF_card = 4;
		int MSG_COMING_TYPING = 5;
	}

	/**
	 * Must match the number of IMsgViewType constants, because a view type at or above this count
	 * is outside the range ListView's recycler expects.
	 */
	private static final int ITEMCOUNT = 6;
	private List<MessageData> data;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Compared case-insensitively with each message's sender to tell own messages from incoming
	 * ones.
	 */
	private String mClientId;
	/**
	 * Loaded lazily by the first card row that is bound, then reused for every later card row.
	 */
	private Typeface typeface;
	ListItemClick onclick;
	/**
	 * Replaced by a new popup on every long click.
	 */
	private ImPopLonclick imPopLonclick;

	/**
	 * A field initializer, so it runs before the constructor body and reads the storage state just
	 * once, when the adapter is built.
	 */
	private String storageState = Environment.getExternalStorageState();
	private RecordButtonUtil playUtil;
	/**
	 * Set only when external storage is mounted at construction time; downloaded audio files are
	 * written here.
	 */
	private String savePath;

	/**
	 * Returns the same player instance that every audio row's click toggles.
	 */
	public RecordButtonUtil getAudioPlayer() {
		return playUtil;
	}

	/**
	 * The list is kept by reference, so items the adapter adds or removes show up in the caller's
	 * list as well.
	 */
	public ImListAdapter(Context context, String clientId, List<MessageData> data, ListItemClick onclick) {
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
		this.mClientId = clientId;
		this.onclick = onclick;
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bbt/Audio/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		// The listener given here has empty methods; row animations are driven by the
		// AudioPlayListener passed with each togglePlay call.
		playUtil = new RecordButtonUtil(new RecordButtonUtil.OnPlayListener() {
			@Override
			public void starPlay() {

			}

			@Override
			public void stopPlay() {

			}
		});
	}

	/**
	 * Reads index 0, the first entry; on an empty list List.get throws IndexOutOfBoundsException.
	 */
	public long getLastAddTime() {
		return data.get(0).getAddtime();
	}

	@Override
	public int getCount() {

		return data.size();
	}

	/**
	 * Replaces the reference rather than copying, so from here on the adapter works on src and no
	 * longer changes the old list.
	 */
	public void update(List<MessageData> src) {
		this.data = src;
		notifyDataSetChanged();
	}

	public List<MessageData> getDdataList() {
		return data;

	}


	/**
	 * Duplicates are detected through contains, meaning MessageData.equals; a new item is appended
	 * at the end. Returns true only when the list actually changed; null gives false.
	 */
	public boolean addItem(MessageData item) {
		boolean add = false;
		if (item != null && !data.contains(item)) {
			data.add(item);
			notifyDataSetChanged();
			add = true;
		}
		return add;
	}

	/**
	 * remove(Object) drops only the first equal entry; returns false for null or for an item not
	 * in the list.
	 */
	public boolean removeItem(MessageData item) {
		boolean add = false;
		if (item != null && data.contains(item)) {
			data.remove(item);
			notifyDataSetChanged();
			add = true;
		}
		return add;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The id is just the position, so ids shift whenever an item before it is added or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	/**
	 * getView calls this twice for each row. Traced results: a card with HTML subtype always gives
	 * MSG_H5; a control message with typing subtype always gives MSG_COMING_TYPING; a text message
	 * whose sender equals mClientId gives MSG_SELF.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		MessageData item = data.get(position);
		String s = item.getBody().getType();
		String subType = item.getBody().getSubtype();
		boolean self = item.getFrom().equalsIgnoreCase(mClientId);

		// This branch is checked first, so a "myself" sender or a non-empty temp id forces the
		// self layout even for card or control bodies.
		if (item.getFrom().equalsIgnoreCase("myself") || !TextUtils.isEmpty(item.getTemp_id())) {
			type = IMsgViewType.MSG_SELF;

		} else if (s.equalsIgnoreCase(MessageTypes.MSG_TYPE_MESSAGE) || s.equalsIgnoreCase(MessageTypes.MSG_TYPE_PHOTO) || s.equalsIgnoreCase(MessageTypes.MSG_TYPE_LOCATION)) {
			type = self ? IMsgViewType.MSG_SELF : IMsgViewType.MSG_COMING;
		} else if (s.equalsIgnoreCase(MessageTypes.MSG_TYPE_CARD)) {
			// Within cards, only the native-view subtype gets the card layouts; any other subtype
			// falls back to a plain bubble.
			if (subType.equalsIgnoreCase(MessageTypes.MSG_TYPE_HTML)) {
				type = IMsgViewType.MSG_H5;
			} else if (subType.equalsIgnoreCase(MessageTypes.MSG_TYPE_NATIVE_VIEW)) {
				type = self ? IMsgViewType.MSG_SELF_card : IMsgViewType.MSG_COMING_card;
			} else {
				type = self ? IMsgViewType.MSG_SELF : IMsgViewType.MSG_COMING;
			}
		} else if (s.equalsIgnoreCase(MessageTypes.MSG_TYPE_CONTROL)) {
			if (subType.equalsIgnoreCase(MessageTypes.MSG_TYPE_TYPING)) {
				type = IMsgViewType.MSG_COMING_TYPING;
			} else {
				type = self ? IMsgViewType.MSG_SELF : IMsgViewType.MSG_COMING;
			}
		} else {
			type = self ? IMsgViewType.MSG_SELF : IMsgViewType.MSG_COMING;
		}
		return type;
	}

	/**
	 * Works in two passes. The first switch inflates or reuses the holder for the row's type, and
	 * the second binds data. Only the holder for the chosen case is non-null in the second pass.
	 * Declaring the view type count lets ListView hand back only a convertView of the same type,
	 * which makes the getTag casts match.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComingViewHolder comingHolder = null;
		SelfViewHolder selfHolder = null;
		H5ViewHolder h5Holder = null;
		ComingCardViewHolder comingCardHolder = null;
		SelfCardViewHolder selfCardHolder = null;
		TypingViewHolder typingHolder = null;

		MessageData item = data.get(position);
		switch (getItemViewType(position)) {
		case IMsgViewType.MSG_COMING:
			if (convertView == null) {
				comingHolder = new ComingViewHolder();
				// Inflating with a null parent means the root's layout_* attributes are not
				// applied.
				convertView = mInflater.inflate(R.layout.im_item_one, null);
				comingHolder.container = (FrameLayout) convertView.findViewById(R.id.l_content);
				comingHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
				comingHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
				comingHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
				comingHolder.icon = (ImImageView) convertView.findViewById(R.id.img_icon_one);

				comingHolder.image = (ImImageView) convertView.findViewById(R.id.img_content);
				comingHolder.time = (TextView) convertView.findViewById(R.id.tv_item_time);
				comingHolder.audioIcon = (ImageView) convertView.findViewById(R.id.audio_playing);

				convertView.setTag(comingHolder);
			} else {
				comingHolder = (ComingViewHolder) convertView.getTag();
			}
			// Kept outside the null check so recycled rows are reset to the same state as freshly
			// inflated ones.
			comingHolder.image.setArgChangedDo(0);
			// The icon is set again on every bind because a recycled view may still hold the
			// previous row's image.
			comingHolder.icon.setImageResource(R.drawable.im_robot_icon);
			comingHolder.icon.setArgChangedDo(1);

			break;
		case IMsgViewType.MSG_SELF:
			if (convertView == null) {
				selfHolder = new SelfViewHolder();

				convertView = mInflater.inflate(R.layout.im_item_two, null);
				selfHolder.container = (FrameLayout) convertView.findViewById(R.id.l_content);
				selfHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
				selfHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
				selfHolder.sendingIcon = (ImageView) convertView.findViewById(R.id.img_sending);

				selfHolder.image = (ImImageView) convertView.findViewById(R.id.img_content);
				selfHolder.time = (TextView) convertView.findViewById(R.id.tv_item_time);
				selfHolder.errorIcon = (ImageView) convertView.findViewById(R.id.img_send_erro);
				selfHolder.audioIcon = (ImageView) convertView.findViewById(R.id.audio_playing);

				convertView.setTag(selfHolder);
			} else {
				selfHolder = (SelfViewHolder) convertView.getTag();
			}
			// Same reset as for incoming rows, applied on every bind.
			selfHolder.image.setArgChangedDo(0);
			break;
		case IMsgViewType.MSG_H5:
			if (convertView == null) {
				h5Holder = new H5ViewHolder();
				convertView = mInflater.inflate(R.layout.im_web_inside, null);
				// The web view is created once per inflated row; the page is loaded later, in the
				// binding pass.
				h5Holder.webView = (MyScrollWebView) convertView.findViewById(R.id.l_web);
				convertView.setTag(h5Holder);
			} else {
				h5Holder = (H5ViewHolder) convertView.getTag();
			}
			break;

		case IMsgViewType.MSG_COMING_card:
			if (convertView == null) {
				comingCardHolder = new ComingCardViewHolder();
				convertView = mInflater.inflate(R.layout.im_item_one_card, null);
				comingCardHolder.icon = (ImImageView) convertView.findViewById(R.id.img_icon_card);
				comingCardHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
				comingCardHolder.iconText = (TextView) convertView.findViewById(R.id.tv_icon);

				convertView.setTag(comingCardHolder);
			} else {
				comingCardHolder = (ComingCardViewHolder) convertView.getTag();
			}

			// Reset on each bind, for the same reason as the plain incoming row.
			comingCardHolder.icon.setImageResource(R.drawable.im_robot_icon);
			comingCardHolder.icon.setArgChangedDo(1);
			break;

		case IMsgViewType.MSG_SELF_card:
			if (convertView == null) {
				selfCardHolder = new SelfCardViewHolder();
				convertView = mInflater.inflate(R.layout.im_item_two_card, null);
				selfCardHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
				selfCardHolder.iconText = (TextView) convertView.findViewById(R.id.tv_icon);

				convertView.setTag(selfCardHolder);
			} else {
				selfCardHolder = (SelfCardViewHolder) convertView.getTag();
			}
			break;

		case IMsgViewType.MSG_COMING_TYPING:
			if (convertView == null) {
				typingHolder = new TypingViewHolder();
				convertView = mInflater.inflate(R.layout.im_item_one_typing, null);
				typingHolder.icon = (ImImageView) convertView.findViewById(R.id.img_icon_typing);
				typingHolder.typingView = (ImageView) convertView.findViewById(R.id.img_typing);

				convertView.setTag(typingHolder);
			} else {
				typingHolder = (TypingViewHolder) convertView.getTag();
			}
			// Reset on each bind so recycled typing rows look like new ones.
			typingHolder.icon.setImageResource(R.drawable.im_robot_icon);
			typingHolder.icon.setArgChangedDo(1);

			break;

		default:
			break;
		}

		// Read once here for the binding switch below.
		String subType = item.getBody().getSubtype();
		String type = item.getBody().getType();
		boolean self = item.getFrom().equalsIgnoreCase(mClientId);
		String from = item.getFrom();
		
		
		switch (getItemViewType(position)) {
		case IMsgViewType.MSG_SELF:
			// A recycled self row may still have a spinning send icon. Cancelling it and zeroing
			// the rotation stops a delivered message from showing the spinner left over from an
			// earlier row.
			if (selfHolder.sendingAnimator != null) {
				selfHolder.sendingAnimator.cancel();
				selfHolder.sendingAnimator = null;
				selfHolder.sendingIcon.setRotation(0);
			}
			// True for messages sent by this client that carry no temp id. Rows from "myself" or
			// with a temp id are local messages and take the else branch.
			if (!from.equalsIgnoreCase("myself") && TextUtils.isEmpty(item.getTemp_id())) {
				selfHolder.sendingIcon.setVisibility(View.GONE);
				if (item.getSendStatues() == SendStatus.FAILED) {
					selfHolder.errorIcon.setVisibility(View.VISIBLE);
					setReSendClick(selfHolder.errorIcon, position);
				} else {
					selfHolder.errorIcon.setVisibility(View.GONE);
				}

				// Date header rule. An addtime of 0 hides it. A previous row with addtime 0 hides
				// it. Otherwise it shows on the first row or when the day changes. For example,
				// two messages on the same day show the header only on the first, and a message on
				// the next day shows it again.
				if (item.getAddtime() == 0) {
					selfHolder.date.setVisibility(View.GONE);

				} else {
					if (position > 0 && data.get(position - 1).getAddtime() == 0) {
						selfHolder.date.setVisibility(View.GONE);

					} else if (position == 0 || !ImDateUtil.isSameDay(data.get(position - 1).getAddtime(), item.getAddtime())) {
						String format = ImDateUtil.formatChatTime(context, item.getAddtime());
						selfHolder.date.setText(format);
						selfHolder.date.setVisibility(View.VISIBLE);
					} else {
						selfHolder.date.setVisibility(View.GONE);
					}
				}

				String mainfest = item.getBody().getType();
				// Photo rows hide the text and time and load the picture by URL. The container
				// click goes to this adapter's onClick, which reads the position tag set further
				// down, because a photo is not a record.
				if (mainfest.equalsIgnoreCase(MessageTypes.MSG_TYPE_PHOTO)) {

					selfHolder.time.setVisibility(View.GONE);
					selfHolder.content.setVisibility(View.GONE);
					selfHolder.image.setVisibility(View.VISIBLE);

					String url = item.getBody().getImg_url();
					selfHolder.image.setTag(url);
					RequestManager.loadImage(context, url, new ImageViewListener(selfHolder.image, context));
					selfHolder.container.setOnClickListener(this);

				} else {

					// Text rows show the time of day from addtime under the bubble.
					selfHolder.time.setText(ImDateUtil.formatTimeOfDay(item.getAddtime()));
					selfHolder.time.setVisibility(View.VISIBLE);

					if (item.getBody().isHttp()) {
						// 15 is all four Linkify flags together (web URLs, email, phone, map), the
						// same as Linkify.ALL. LinkMovementMethod makes the resulting spans
						// clickable.
						selfHolder.content.setAutoLinkMask(15);
						selfHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
						// The listener variant of the body text is used so that link clicks can
						// reach onclick.urlClick through UrlClickLister.
						selfHolder.content.setText(item.getBody().getText(UrlClickLister), BufferType.SPANNABLE);
					} else {
						selfHolder.content.setText(item.getBody().getText());
					}
					selfHolder.content.setVisibility(View.VISIBLE);
					selfHolder.image.setVisibility(View.GONE);

				}
				// Record rows get their own click handling. Other rows only need the position tag,
				// and their audio icon is hidden in case the view was recycled from a voice row.
				if (mainfest.equalsIgnoreCase(MessageTypes.MSG_TYPE_RECORD)) {
					setAudioPlaySelf(selfHolder, position, item);
				} else {
					selfHolder.container.setTag(position);
					if (selfHolder.audioIcon != null) {
						selfHolder.audioIcon.setVisibility(View.GONE);
					}
				}
 
				// Mode 0, used for photo and record, opens the popup with empty text; mode 1
				// passes the message text. Text rows with empty text get no long-click listener
				// here.
				if (mainfest.equalsIgnoreCase(MessageTypes.MSG_TYPE_PHOTO) || mainfest.equalsIgnoreCase(MessageTypes.MSG_TYPE_RECORD)) {
					setItemLongClick(selfHolder.container, 0, position);
				} else if (!TextUtils.isEmpty(item.getBody().getText())) {
					setItemLongClick(selfHolder.container, 1, position);
				}

			} else {
				// Local messages start with the spinner visible; the send status below decides
				// whether it stays.
				selfHolder.sendingIcon.setVisibility(View.VISIBLE);
				String mainfest = item.getBody().getType();
				if (mainfest.equalsIgnoreCase(MessageTypes.MSG_TYPE_PHOTO)) {

					selfHolder.time.setVisibility(View.GONE);
					selfHolder.content.setVisibility(View.GONE);
					selfHolder.image.setVisibility(View.VISIBLE);

					// A pending photo is drawn from its local file, because it may not have a
					// server URL yet.
					if (!TextUtils.isEmpty(item.getLocalImgUrl())) {

						selfHolder.image.setImageBitmap(BitmapUtil.decodeFile(new File(item.getLocalImgUrl())));
					}
					selfHolder.date.setVisibility(View.GONE);
					// SUCCESS hides both status icons and turns on click and long click. FAILED
					// shows the error icon with resend. Any other status keeps the spinner
					// turning.
					if (item.getSendStatues() == SendStatus.SUCCESS) {
						selfHolder.container.setTag(position);
						selfHolder.sendingIcon.setVisibility(View.GONE);
						selfHolder.errorIcon.setVisibility(View.GONE);
						setItemLongClick(selfHolder.container, 0, position);
						selfHolder.container.setOnClickListener(this);
					} else if (item.getSendStatues() == SendStatus.FAILED) {
						selfHolder.errorIcon.setVisibility(View.VISIBLE);
						selfHolder.sendingIcon.setVisibility(View.GONE);
						selfHolder.container.setTag(position);
						setItemLongClick(selfHolder.container, 0, position);
						setReSendClick(selfHolder.errorIcon, position);
					} else {
						selfHolder.errorIcon.setVisibility(View.GONE);
						// One full turn every 800 ms at constant speed, repeated without end (-1
						// is ValueAnimator.INFINITE). It is stored in the holder so the next bind
						// of this view can cancel it.
						ObjectAnimator animator = ObjectAnimator.ofFloat(selfHolder.sendingIcon, "rotation", 0, 360);
						animator.setDuration(800);
						animator.setInterpolator(new LinearInterpolator());
						animator.setRepeatCount(-1);
						animator.start();
						selfHolder.sendingAnimator = animator;
					}
				} else {
					// Voice messages show the audio icon here; setAudioPlaySelf, which also wires
					// playback, runs only once the status is SUCCESS or FAILED.
					if (mainfest.equalsIgnoreCase(MessageTypes.MSG_TYPE_RECORD)) {
						selfHolder.audioIcon.setVisibility(View.VISIBLE);
					} else if (selfHolder.audioIcon != null) {
						selfHolder.audioIcon.setVisibility(View.GONE);
					}

					if (item.getBody().isHttp()) {
						selfHolder.content.setAutoLinkMask(15);
						selfHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
						selfHolder.content.setText(item.getBody().getText(UrlClickLister), BufferType.SPANNABLE);
					} else {
						selfHolder.content.setText(item.getBody().getText());
					}
					selfHolder.content.setVisibility(View.VISIBLE);
					selfHolder.image.setVisibility(View.GONE);
					if (item.getSendStatues() == SendStatus.SUCCESS) {
						selfHolder.time.setVisibility(View.VISIBLE);
						selfHolder.time.setText(ImDateUtil.formatTimeOfDay(item.getAddtime()));
						selfHolder.sendingIcon.setVisibility(View.GONE);
						selfHolder.errorIcon.setVisibility(View.GONE);
						selfHolder.container.setTag(position);
						if (mainfest.equalsIgnoreCase(MessageTypes.MSG_TYPE_RECORD)) {
							setItemLongClick(selfHolder.container, 0, position);
							setAudioPlaySelf(selfHolder, position, item);
						} else {
							setItemLongClick(selfHolder.container, 1, position);
						}

						// Same date header rule as for server messages, applied only after the
						// send has succeeded.
						if (position > 0 && (data.get(position - 1).getAddtime() == 0)) {
							selfHolder.date.setVisibility(View.GONE);

						} else if (position == 0 || !ImDateUtil.isSameDay(data.get(position - 1).getAddtime(), item.getAddtime())) {
							String format = ImDateUtil.formatChatTime(context, item.getAddtime());
							selfHolder.date.setText(format);
							selfHolder.date.setVisibility(View.VISIBLE);
						} else {
							selfHolder.date.setVisibility(View.GONE);
						}
					} else if (item.getSendStatues() == SendStatus.FAILED) {
						selfHolder.errorIcon.setVisibility(View.VISIBLE);
						selfHolder.sendingIcon.setVisibility(View.GONE);
						selfHolder.container.setTag(position);
						if (mainfest.equalsIgnoreCase(MessageTypes.MSG_TYPE_RECORD)) {
							setItemLongClick(selfHolder.container, 0, position);
							setAudioPlaySelf(selfHolder, position, item);
						} else {
							setItemLongClick(selfHolder.container, 1, position);
						}
						// Failed messages hide both time and date, whatever their addtime.
						selfHolder.time.setVisibility(View.GONE);
						selfHolder.date.setVisibility(View.GONE);
						setReSendClick(selfHolder.errorIcon, position);
					} else {
						selfHolder.errorIcon.setVisibility(View.GONE);
						ObjectAnimator animator = ObjectAnimator.ofFloat(selfHolder.sendingIcon, "rotation", 0, 360);
						animator.setDuration(800);
						animator.setInterpolator(new LinearInterpolator());
						animator.setRepeatCount(-1);
						animator.start();
						selfHolder.sendingAnimator = animator;
						// While sending, no time or date is shown, because addtime is not used
						// until the send ends.
						selfHolder.time.setVisibility(View.GONE);
						selfHolder.date.setVisibility(View.GONE);
					}

				}
			}
			break;
		case IMsgViewType.MSG_COMING:

			// The header shows the raw sender id.
			comingHolder.name.setText(item.getFrom());
			if (item.getAddtime() == 0) {
				comingHolder.date.setVisibility(View.GONE);
			} else {
				if (position > 0 && (data.get(position - 1).getAddtime() == 0)) {
					comingHolder.date.setVisibility(View.GONE);

				} else if (position == 0 || !ImDateUtil.isSameDay(data.get(position - 1).getAddtime(), item.getAddtime())) {
					String format = ImDateUtil.formatChatTime(context, item.getAddtime());
					comingHolder.date.setText(format);
					comingHolder.date.setVisibility(View.VISIBLE);
				} else {
					comingHolder.date.setVisibility(View.GONE);
				}
			}

			String manifest = item.getBody().getType();
			if (manifest.equalsIgnoreCase(MessageTypes.MSG_TYPE_PHOTO)) {

				comingHolder.time.setVisibility(View.GONE);
				comingHolder.content.setVisibility(View.GONE);
				comingHolder.image.setVisibility(View.VISIBLE);

				String url = item.getBody().getImg_url();
				comingHolder.image.setTag(url);
				RequestManager.loadImage(context, url, new ImageViewListener(comingHolder.image, context));
				comingHolder.container.setOnClickListener(this);

			} else {
				comingHolder.time.setText(ImDateUtil.formatTimeOfDay(item.getAddtime()));
				comingHolder.time.setVisibility(View.VISIBLE);
				if (item.getBody().isHttp()) {
					// 添加链接
					comingHolder.content.setAutoLinkMask(15);
					comingHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
					comingHolder.content.setText(item.getBody().getText(UrlClickLister), BufferType.SPANNABLE);

				} else {
					comingHolder.content.setText(item.getBody().getText());
				}
				comingHolder.content.setVisibility(View.VISIBLE);
				comingHolder.image.setVisibility(View.GONE);
				// Clears any photo click left on a recycled view. For record rows,
				// setAudioPlayComing runs after this line, so its listener wins.
				comingHolder.container.setOnClickListener(null);
			}
			if (manifest.equalsIgnoreCase(MessageTypes.MSG_TYPE_RECORD)) {
				setAudioPlayComing(comingHolder, position, item);
			} else {
				comingHolder.container.setTag(position);
				if (comingHolder.audioIcon != null) {
					comingHolder.audioIcon.setVisibility(View.GONE);
				}
			}

			// Only plain text messages with text get a long click (mode 2); incoming photos and
			// records get none.
			if (manifest.equalsIgnoreCase(MessageTypes.MSG_TYPE_MESSAGE) && !TextUtils.isEmpty(item.getBody().getText())) {
				setItemLongClick(comingHolder.container, 2, position);
			}
			break;

		case IMsgViewType.MSG_H5:
			// Every H5 row loads the same bundled asset page, whatever the message content.
			h5Holder.webView.loadUrl("file:///android_asset/testHtmlT/04-scroll-container.html");
			h5Set(h5Holder.webView);
			break;

		case IMsgViewType.MSG_SELF_card:
			if (typeface == null) {
				// Loaded from assets/iconfont/iconfont.ttf; the icon field below is a glyph string
				// drawn in this font.
				typeface = Typeface.createFromAsset(context.getAssets(), "iconfont" + File.separator + "iconfont.ttf");
			}
			selfCardHolder.iconText.setTypeface(typeface);

			selfCardHolder.iconText.setText(item.getBody().getIcon());
			if (item.getBody().isHttp()) {
				selfCardHolder.content.setAutoLinkMask(15);
				selfCardHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
				selfCardHolder.content.setText(item.getBody().getText(UrlClickLister), BufferType.SPANNABLE);
			} else {
				selfCardHolder.content.setText(item.getBody().getText());
			}

			break;
		case IMsgViewType.MSG_COMING_card:
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), "iconfont" + File.separator + "iconfont.ttf");
			}
			if (data.get(position).getFrom().equalsIgnoreCase(mClientId)) {
			}
			comingCardHolder.iconText.setTypeface(typeface);
			comingCardHolder.iconText.setText(item.getBody().getIcon());
			if (item.getBody().isHttp()) {
				comingCardHolder.content.setAutoLinkMask(15);
				comingCardHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
				comingCardHolder.content.setText(item.getBody().getText(UrlClickLister), BufferType.SPANNABLE);
			} else {
				comingCardHolder.content.setText(item.getBody().getText());
			}
			break;

		case IMsgViewType.MSG_COMING_TYPING:
			// The row's background must be an AnimationDrawable, or the cast throws
			// ClassCastException.
			if (subType.equalsIgnoreCase(MessageTypes.MSG_TYPE_TYPING)) {
				AnimationDrawable animDrawable = (AnimationDrawable) typingHolder.typingView.getBackground();
				animDrawable.start();

			}
			break;

		default:
			break;
		}

		return convertView;
	}
	/**
	 * If there is no local file yet but a remote URL exists, the download starts right away and
	 * the text is filled in when it finishes. Otherwise the body text, the stored duration, is
	 * shown. The click handler reads the item again at click time: it downloads if there is still
	 * no local file, or toggles playback on the shared player if there is.
	 */
	private void setAudioPlaySelf(SelfViewHolder selfHolder, int position, MessageData item) {

		if (TextUtils.isEmpty(item.getLocalRecordUrl()) && !TextUtils.isEmpty(item.getBody().getAudioUrl())) {
			downAudio(selfHolder.content, position, item.getBody().getAudioUrl());
		} else {
			selfHolder.content.setText(item.getBody().getText());
		}
		selfHolder.audioIcon.setVisibility(View.VISIBLE);

		// 设置点击事件
		selfHolder.container.setTag(position);
		// A new listener on each bind replaces the one a recycled view carried from an earlier
		// row.
		selfHolder.container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The position is read from the tag when the click happens, not captured at bind
				// time, so a recycled container plays the item it currently shows.
				int pos = (Integer) v.getTag();
				MessageData item = data.get(pos);
				if (TextUtils.isEmpty(data.get(pos).getLocalRecordUrl())) {
					if (!TextUtils.isEmpty(item.getBody().getAudioUrl())) {
						TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
						downAudio(tv_content, pos, item.getBody().getAudioUrl());
					}
				} else {

					// Passing this row's animation view makes the start and stop callbacks animate
					// the row that was tapped.
					ImageView animationView = (ImageView) v.findViewById(R.id.audio_playing);
					playUtil.togglePlay(data.get(pos).getLocalRecordUrl(), new AudioPlayListener(animationView));
				}
			}
		});

	}

	/**
	 * Same flow as setAudioPlaySelf, for incoming voice rows.
	 */
	private void setAudioPlayComing(ComingViewHolder comingHolder, int position, MessageData item) {

		if (TextUtils.isEmpty(item.getLocalRecordUrl()) && !TextUtils.isEmpty(item.getBody().getAudioUrl())) {
			downAudio(comingHolder.content, position, item.getBody().getAudioUrl());
		} else {
			comingHolder.content.setText(item.getBody().getText());
		}
		comingHolder.audioIcon.setVisibility(View.VISIBLE);

		// 设置点击事件
		comingHolder.container.setTag(position);
		comingHolder.container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				int pos = (Integer) v.getTag();
				MessageData item = data.get(pos);
				if (TextUtils.isEmpty(data.get(pos).getLocalRecordUrl())) {
					if (!TextUtils.isEmpty(item.getBody().getAudioUrl())) {
						TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
						downAudio(tv_content, pos, item.getBody().getAudioUrl());
					}
				} else {
					ImageView animationView = (ImageView) v.findViewById(R.id.audio_playing);
					playUtil.togglePlay(data.get(pos).getLocalRecordUrl(), new AudioPlayListener(animationView));
				}
			}
		});

	}

	/**
	 * The file name is the part after the last "/". For "a/b/v1.amr" that is "v1.amr"; a URL
	 * ending in "/" gives an empty name and a generated one is used; a URL with no "/" is used
	 * whole. An empty URL shows a toast and nothing is downloaded.
	 */
	private void downAudio(TextView textView, int position, String url) {
		if (url.length() == 0) {
			ToastUtils.showToastOnce(context, context.getString(R.string.audio_file_not_found));
			return;
		}
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		if (fileName.length() == 0) {
			fileName = BitmapUtil.createFileName();
		}
		fileName = savePath + fileName;
		// Success and failure come back through the two listeners; the local path is passed along
		// so it can be recorded once the file exists.
		KMApplication.getInstance().downLoadFile(url, fileName, reqDownloadSuccessListener(textView, position, fileName),
				reqErrorListener());
	}

	/**
	 * The response string is used as the path for formatDurationCn. Position and localPath are
	 * captured when the request starts.
	 */
	public Listener<String> reqDownloadSuccessListener(final TextView textView, final int position, final String localPath) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				setDownloadedText(response);
			}

			public void setDownloadedText(String path) {
				String duration;
				try {
					duration = playUtil.formatDurationCn(path);
					// Writing the duration into the body text and setting localRecordUrl means
					// later binds show the duration and later clicks play instead of downloading.
					data.get(position).getBody().setText(duration);
					data.get(position).setLocalRecordUrl(localPath);
					textView.setText(duration);
				} catch (IOException e) {
					// On IOException the item keeps an empty local path, so the next click on the
					// row starts the download again.
					e.printStackTrace();
				}

			}
		};
	}
	
	/**
	 * The view's background must be an AnimationDrawable. Stopping selects frame 0 first, so the
	 * icon rests on its first frame.
	 */
	private class AudioPlayListener implements RecordButtonUtil.OnPlayListener {
		ImageView animationView;

		public AudioPlayListener(ImageView v) {
			animationView = v;
		}

		@Override
		public void stopPlay() {
			((AnimationDrawable) animationView.getBackground()).selectDrawable(0);
			((AnimationDrawable) animationView.getBackground()).stop();
		}

		@Override
		public void starPlay() {

			((AnimationDrawable) animationView.getBackground()).start();

		}
	}

	/**
	 * Turns on JavaScript and zoom support without on-screen zoom controls. The WebViewClient
	 * loads each navigated URL in the same WebView and returns true, so navigation never leaves
	 * the row for another app.
	 */
	@SuppressLint("NewApi")
	private void h5Set(WebView webView) {
		webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		setNeedCache(webSettings);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// default handling cancels the load on certificate errors
				super.onReceivedSslError(view, handler, error);
			}

		});
	}

	/**
	 * LOAD_DEFAULT lets the WebView choose between cache and network. DOM storage, database and
	 * the app cache are turned on, with the app cache in the application's cache directory and
	 * capped at 1024 * 1024 * 5 = 5,242,880 bytes.
	 */
	private void setNeedCache(WebSettings webSettings) {

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
		webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

	}

	/**
	 * Holds the views found once at inflation, so recycled rows skip the findViewById calls.
	 */
	class ComingViewHolder {
		FrameLayout container;
		TextView name;
		TextView date;
		TextView content;
		TextView time;
		ImImageView icon;
		ImImageView image;
		ImageView audioIcon;
	}

	class SelfViewHolder {
		FrameLayout container;
		TextView date;
		TextView content;
		TextView time;
		ImageView sendingIcon;
		ImageView errorIcon;
		ImImageView image;
		ImageView audioIcon;
		/**
		 * The running spinner for this view, kept so the next bind can cancel it; null when
		 * nothing is spinning.
		 */
		ObjectAnimator sendingAnimator;
	}

	class H5ViewHolder {
		MyScrollWebView webView;
	}

	class ComingCardViewHolder {
		ImImageView icon;
		TextView content;
		TextView iconText;
	}

	class SelfCardViewHolder {
		TextView content;
		TextView iconText;

	}

	class TypingViewHolder {
		ImImageView icon;
		ImageView typingView;
	}

	/**
	 * Callbacks for the host. urlClick gets the URL from the clicked view's tag; listItemClick and
	 * reSend get the row position.
	 */
	public interface ListItemClick {
		public void urlClick(String url);

		public void listItemClick(int position);

		public void reSend(int position);
	}

	/**
	 * Used by photo containers, whose tag is always the Integer position by the time they can be
	 * clicked.
	 */
	@Override
	public void onClick(View view) {
		onclick.listItemClick((Integer) view.getTag());
	}

	/**
	 * Expects the clicked view's tag to be a String URL; any other tag type would throw
	 * ClassCastException.
	 */
	OnClickListener UrlClickLister = new OnClickListener() {
		@Override
		public void onClick(View view) {
			onclick.urlClick((String) view.getTag());
		}
	};

	
	/**
	 * Items with an empty id are removed from the local store and from the list at once. Items
	 * with an id are deleted through MessageApi first, and the list changes only in
	 * reqDelSuccessListener. Both paths cast context to ConversationActivity, so the adapter must
	 * be built with that activity.
	 */
	private void delItem(int position) {
		if (TextUtils.isEmpty(data.get(position).getId())) {
			MessageStore messageStore = MessageStore.getInstance(context.getApplicationContext(),
					((ConversationActivity) context).getLoginId());
			// Items with a temp id are removed by type using that temp id; others are removed by
			// their id.
			if (TextUtils.isEmpty(data.get(position).getTemp_id())) {
				messageStore.deleteMessage(data.get(position).getId());
			} else {
				messageStore.deleteMessagesByType(data.get(position).getTemp_id());
			}
			data.remove(position);
			notifyDataSetChanged();
		} else {
			MessageApi.deleteMessage(context, ((ConversationActivity) context).getClientId(), KMApplication.getInstance().getToken(),
					data.get(position).getId(), reqDelSuccessListener(position), reqErrorListener());
		}

	}

	/**
	 * Any request error is shown as a toast with the error's message.
	 */
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showToastOnce(context, error.getMessage());
			}
		};
	}

	/**
	 * The item is captured now and later removed by object rather than by position, so rows that
	 * shift while the request runs do not cause the wrong row to be removed.
	 */
	public Listener<JSONObject> reqDelSuccessListener(final int position) {
		final MessageData item = data.get(position);
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleDeleteResponse(response);
			}

			public void handleDeleteResponse(JSONObject response) {
				try {
					// An "error" value of 0 means the deletion succeeded; any other value leaves
					// the list as it is. A missing key throws JSONException, which is shown as a
					// toast.
					int error = response.getInt("error");
					if (error == 0) {
						MessageStore messageStore = MessageStore.getInstance(context.getApplicationContext(),
								((ConversationActivity) context).getLoginId());
						if (TextUtils.isEmpty(item.getTemp_id())) {
							// The row leaves the list only when the local store reports that its
							// deletion succeeded.
							if (messageStore.deleteMessage(item.getId())) {
								data.remove(item);
								notifyDataSetChanged();
							}

						} else {
							if (messageStore.deleteMessagesByType(item.getTemp_id())) {
								data.remove(item);
								notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {
					ToastUtils.showToastOnce(context, e.getMessage());
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * The position is stored in the view's tag and read again at click time, so the value current
	 * for the row is used.
	 */
	private void setReSendClick(View view, int position) {
		view.setTag(position);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onclick.reSend((Integer) view.getTag());
			}
		});
	}

	/**
	 * A new popup is built on each long press. Mode 0 passes empty text, while modes 1 and 2 pass
	 * the message text. Returning true consumes the long press, so no click fires after it. Delete
	 * in the popup goes to delItem with the position passed here.
	 */
	private void setItemLongClick(View view, final int mode, int position) {
		view.setTag(position);
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				int position = (Integer) view.getTag();
				imPopLonclick = new ImPopLonclick(mode, context, new ImPopLonclick.PopDelClick() {
					@Override
					public void onDelClick(int position) {
						delItem(position);
					}

				});
				switch (mode) {
				case 0:
					imPopLonclick.imShowAtLocation(view, "", position);
					break;
				case 1:
					imPopLonclick.imShowAtLocation(view, data.get(position).getBody().getText(), position);
					break;
				case 2:
					imPopLonclick.imShowAtLocation(view, data.get(position).getBody().getText(), position);
					break;
				default:
					break;
				}

				return true;
			}
		});
	}
}
