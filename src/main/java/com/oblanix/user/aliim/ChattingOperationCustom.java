/*
 * Customizes the IM SDK chatting page by overriding its callbacks. Message URLs open through
 * DeepLinkHandler, and JSON "menu" messages and recognized URLs render as cards built by
 * CardViewBuilder. Long clicks on message subtypes 1 and 4 show a delete menu, and subtype 2 shows
 * an earpiece/speaker toggle. The toggle writes a static flag that useInCallMode reports back to
 * the SDK, so one choice is shared by every instance in the process. getShowName builds dialog
 * titles from the kit's profile callbacks, the contact manager and finally the raw user id, while
 * reply-bar items fill the input box with a hint chosen by item id.
 */
package com.oblanix.user.aliim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.ui.common.clipboard.ClipboardEditText;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.DeepLinkHandler;
import com.oblanix.user.common.Logger;

import org.json.JSONObject;

public class ChattingOperationCustom extends IMChattingPageOperateion{

	public ChattingOperationCustom(Pointcut pointcut) {
		super(pointcut);
	}
	
	/**
	 * Static, so the mode chosen in one chat's long-click dialog carries into every chat page; it
	 * stays false until the first toggle.
	 */
	private static boolean mUserInCallMode = false;
	/**
	 * Ids 1 to 13 are compared with ReplyBarItem.getItemId in onReplyBarItemClick, and each one
	 * selects a single hint string.
	 */
	private static final int ITEM_ID_1 = 1;
	private static final int ITEM_ID_2 = 2;
	private static final int ITEM_ID_3 = 3;
	private static final int ITEM_ID_4 = 4;
	private static final int ITEM_ID_5 = 5;
	private static final int ITEM_ID_6 = 6;
	private static final int ITEM_ID_7 = 7;
	private static final int ITEM_ID_8 = 8;
	private static final int ITEM_ID_9 = 9;
	private static final int ITEM_ID_10 = 10;
	private static final int ITEM_ID_11 = 11;
    private static final int ITEM_ID_12 = 12;
    private static final int ITEM_ID_13 = 13;

	/**
	 * Read once when the instance is built, so it holds whatever kit LoginHelper2 had at that
	 * moment; getShowName uses it for every profile lookup.
	 */
	YWIMKit mIMKit = LoginHelper2.getInstance().getIMKit();

	/**
	 * 在用户点击消息里面的url时会触发此接口，一般用于跳转H5页面或者做某些特定的页面跳转
	 */
	@Override
	public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation){
		// The whole link is handed to DeepLinkHandler with the fragment's activity, whatever its
		// scheme.
		DeepLinkHandler webHandler = new DeepLinkHandler("", fragment.getActivity());
		webHandler.openLink(url);
		// Returning true reports the click as consumed here.
		return true;
	}

	@Override
	public void onGeoMessageLongClick(Fragment fragment, YWMessage message) {

	}

	@Override
	public void onGeoMessageClick(Fragment fragment, YWMessage message) {

	}

    @Override
    public int getFastReplyResId(YWConversation conversation) {
        return -1;
    }

    @Override
    public boolean onFastReplyClick(Fragment fragment, YWConversation conversation) {
        return false;
    }
	
	/**
	 * 输入条msgReplyBar上RecordButton的图标 如果没有录音需求，建议返回0，并且不需要对getRecordItemsResId做实现
	 * @param conversation
	 * @return
	 */
	@Override
	public int getRecordResId(YWConversation conversation){
		return 0;
	}

	/**
	 * 自定义录制语音按钮，长按开始录音，松开结束录音
	 * @param conversation
	 * @return 返回false使用默认的按钮实现，返回true使用开发者自定义的按钮实现
	 */
	@Override
	public boolean onRecordItemClick(Fragment fragment, YWConversation conversation) {
		return false;
	}

	/**
	 * 不使用自定义的消息View，始终返回null
	 * @param message
	 * @return
	 */
	@Override
	public View getCustomMessageView(final Fragment fragment, final YWMessage message) {
		return null;
	}


	/**
	 * 根据消息类型自定义消息item的布局文件，所以消息item都会调用该接口
	 * 可以return换肤后的item布局，若不需要自定义，return null 即可
	 */
	@Override
	public View getCustomMessageViewWithoutHead(final Fragment fragment, YWMessage ywMessage, final YWConversation ywConversation) {
		View view = null;
        try {
			// The text body is parsed as a JSON object with "type" and "url" keys; plain text
			// makes the JSONObject constructor throw, and the empty catch then leaves view null so
			// the SDK draws its default item.
			String realUrl = ywMessage.getMessageBody().getContent();
			String templateType ;
			JSONObject jsonObject = new JSONObject(realUrl);
			templateType = jsonObject.optString("type", "");
			String url = jsonObject.optString("url","");
			// Only type "menu" reaches the card builder, and a missing type defaults to "" and
			// falls through. For example, {"type":"menu","url":U} gives a card only when
			// builder.isMagicUrl(U) is true.
			if (templateType.equals("menu")){
				CardViewBuilder builder = new CardViewBuilder(ywConversation, fragment.getActivity());
				Logger.logDebug("getCustomUrlView status:" + ywMessage.getMsgReadStatus());
				if (builder.isMagicUrl(url))
					view = builder.loadCard(url,ywMessage.getTimeInMillisecond()); //返回卡片
			}
        } catch (Exception e) {
        }
		// Null means this message gets no custom layout.
		return view;
	}

	/**
	 * 长按自定义消息的回调方法
	 *  对应消息类型 YWCustomMessageBody
	 * @param fragment
	 * @param message
	 */
	@Override
	public void onCustomMessageLongClick(Fragment fragment, YWMessage message) {
	}

	/**
	 * 点击自定义消息的回调方法
	 *  对应消息类型 YWCustomMessageBody
	 * @param fragment
	 * @param message
	 */
	@Override
	public void onCustomMessageClick(Fragment fragment, YWMessage message) {
	}

	/**
	 * 点击消息的回调方法 当前是仅对文本消息 进行点击回调 如需处理自定义消息，参见onCustomMessageClick
	 * @param fragment
	 * @param message
	 * @return 返回true表示开发者想要消费这个事件，false代表不消费这个事件，由SDK去处理
	 */
	@Override
	public boolean onMessageClick(Fragment fragment, YWMessage message) {
		return false;
	}

	private YWMessage createLocalTxtMsg(String text){
		YWMessage message = YWMessageChannel.createTextMessage(text);
		if(message != null){
			((Message)message).setFrom("local");
		}
		return message;
	}

	/**
	 * 长按消息的回调方法
	 * 子类型为1或4时弹出删除菜单，子类型为2时切换听筒/扬声器模式
	 * @param fragment
	 * @param message
	 * @return 返回true表示自己处理长按事件，false代表交由SDK处理
	 */
	@Override
	public boolean onMessageLongClick(Fragment fragment, final YWMessage message) {
		// Starts true, and only the final fallback branch clears it, so other subtypes go to the
		// SDK's own long-click handling.
		boolean ishandled = true;
		String cancel = fragment.getActivity().getString(R.string.cancel);
		final Activity activity = fragment.getActivity();
		// This can be null when the conversation service does not know the id; the title then
		// becomes "" and the delete item shows a failure toast instead of deleting.
		final YWConversation conversation = LoginHelper2.getInstance().getIMKit().getConversationService()
				.getConversationByConversationId(message.getConversationId());
		// Subtypes 1 and 4 get a one-item menu whose only action deletes the message.
		if (message.getSubType() == 1 || message.getSubType() == 4) {
			final Dialog dialog = new WxAlertDialog.Builder(fragment.getActivity())
					.setTitle(getShowName(conversation))
					.setItems(new String[] {"删除"}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (conversation != null){
								// Deletion goes through the conversation's message loader.
								conversation.getMessageLoader().deleteMessage(message);
							}else{
								IMNotificationUtils.getInstance().showToast(activity, "删除失败，请稍后重试");
							}
						}
					}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
			dialog.show();
		} else if (message.getSubType() == 2) {
			// The label names the mode to switch to, taken from the flag at the moment the dialog
			// opens.
			String[] items = new String[1];
			if (mUserInCallMode) {
				items[0] = "使用扬声器模式";
			} else {
				items[0] = "使用听筒模式";
			}
			Dialog dialog = new WxAlertDialog.Builder(fragment.getActivity()).setTitle(getShowName(conversation)).setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Flips the shared flag; useInCallMode returns the new value from then on.
					if (mUserInCallMode) {
						mUserInCallMode = false;
					} else {
						mUserInCallMode = true;
					}
				}
			}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create();
			dialog.show();
		} else {
			// Any other subtype returns false without showing a dialog.
			ishandled = false;
		}
		return ishandled;
	}

	/**
	 * Tribe conversations return the tribe name. P2P ones try a profile callback, then the IM core
	 * contact manager, then the bare user id. A null conversation gives "".
	 */
	public String getShowName(YWConversation conversation) {
		if (conversation == null) {
			return "";
		} else if (conversation.getConversationType() == YWConversationType.Tribe) {
			return ((YWTribeConversationBody) conversation.getConversationBody())
					.getTribe().getTribeName();
		} else {
			IYWContact contact = ((YWP2PConversationBody) conversation
					.getConversationBody()).getContact();
			String userId = contact.getUserId();
			String appKey = contact.getAppKey();
			// 优先通过Profile回调获取显示名称
			IYWCrossContactProfileCallback crossCallback = mIMKit.getCrossProfileCallback();
			// When a cross-app callback is set, the plain profile callback is skipped even if the
			// cross one finds nothing, and lookup moves straight to the contact manager.
			if (crossCallback != null) {
				IYWContact finalContact = crossCallback.onFetchContactInfo(userId, appKey);
				// A contact with an empty show name counts as a miss, so the next source is tried.
				if (finalContact != null && !TextUtils.isEmpty(finalContact.getShowName())) {
					return finalContact.getShowName();
				}
			} else {
				IYWContactProfileCallback callback = mIMKit.getProfileCallback();
				if (callback != null) {
					IYWContact finalContact = callback.onFetchContactInfo(userId);
					if (finalContact != null && !TextUtils.isEmpty(finalContact.getShowName())) {
						return finalContact.getShowName();
					}
				}
			}
			IYWContact finalContact = mIMKit.getIMCore().getContactManager().getWXIMContact(userId);
			if (finalContact != null && !TextUtils.isEmpty(finalContact.getShowName())) {
				return finalContact.getShowName();
			}
			// Last resort when no source gave a non-empty name.
			return userId;
		}
	}


	@Override
	public GoodsInfo getGoodsInfoFromUrl(Fragment fragment, YWMessage message,
			String url, YWConversation conversation) {
		return null;
	}

	@Override
	public View getCustomUrlView(Fragment fragment, YWMessage message, String url, YWConversation conversation) {

        // A new builder is made for each call, bound to this conversation and activity.
        CardViewBuilder builder = new CardViewBuilder(conversation, fragment.getActivity());

            Logger.logDebug("getCustomUrlView status:" + message.getMsgReadStatus());
		// Only URLs the builder recognizes become cards, built with the message time in
		// milliseconds; other URLs get null, which leaves the default rendering.
		if (builder.isMagicUrl(url)){
			return builder.loadCard(url,message.getTimeInMillisecond()); //返回卡片
		}

        return null;
    }


	/**
	 * @param fragment
	 * @param message
	 * @return true：表示扬声器模式，false：表示听筒模式
	 */
	@Override
	public boolean useInCallMode(Fragment fragment, YWMessage message) {
		// Reports the static flag that onMessageLongClick toggles.
		return mUserInCallMode;
	}

    @Override
	public String messageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation) {
        // Offers the launching intent's "title" extra as the text to send, and returns null when
        // the extra is absent.
        if (fragment.getActivity().getIntent().hasExtra("title")) {
            return fragment.getActivity().getIntent().getStringExtra("title");
        } else {
            return null;
        }
    }

    /**
     * 将所点菜单项对应的提示文字填入输入框
     * @param fragment
     * @param ywConversation
     */
	@Override
	public void onReplyBarItemClick(Fragment fragment, ReplyBarItem item, YWConversation ywConversation) {
        // Stays empty for ids outside 1 to 13, so such an item clears the input box.
        String funcstr = "";
        // Strings come from the application context, not from the fragment's activity.
        Context context = KMApplication.getInstance();
        if (item.getItemId() == ITEM_ID_1)
        {
            funcstr = context.getString(R.string.imhint_car_booking);
        } else if (item.getItemId() == ITEM_ID_2) {
            funcstr = context.getString(R.string.imhint_ticket_booking);
        } else if (item.getItemId() == ITEM_ID_3) {
            funcstr = context.getString(R.string.imhint_hotel);
        } else if (item.getItemId() == ITEM_ID_4) {
            funcstr = context.getString(R.string.imhint_food_delivery);
        } else if (item.getItemId() == ITEM_ID_5) {
            funcstr = context.getString(R.string.imhint_restaurant_reservation);
        } else if (item.getItemId() == ITEM_ID_6) {
            funcstr = context.getString(R.string.imhint_queue);
        } else if (item.getItemId() == ITEM_ID_7) {
            funcstr = context.getString(R.string.imhint_golf);
        } else if (item.getItemId() == ITEM_ID_8) {
            funcstr = context.getString(R.string.imhint_order_flower);
        } else if (item.getItemId() == ITEM_ID_9) {
            funcstr = context.getString(R.string.imhint_cake);
        } else if (item.getItemId() == ITEM_ID_10) {
            funcstr = context.getString(R.string.imhint_translation);
        } else if (item.getItemId() == ITEM_ID_11) {
            funcstr = context.getString(R.string.imhint_information);
        } else if (item.getItemId() == ITEM_ID_12) {
            funcstr = context.getString(R.string.imhint_popular);
        } else if (item.getItemId() == ITEM_ID_13) {
            funcstr = context.getString(R.string.imhint_jet);
        }
        //插入EditText输入框里
        ClipboardEditText editText = (ClipboardEditText)fragment.getActivity().findViewById(R.id.chat_inputtext);
        editText.setText(funcstr);
        // Puts the cursor after the inserted hint; a 12-character hint leaves it at index 12, so
        // typing appends to the hint.
        Selection.setSelection(editText.getText(), funcstr.length());
	}

}
