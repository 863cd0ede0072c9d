/*
 * Manages one chat channel subscription on a shared Pusher connection and exposes it through a
 * binder interface. The constructor turns a conversation type and a login or order id into a
 * conversation id and a channel name. `subcribe` opens either a presence channel or a private
 * channel, chosen by whether the channel name contains "presence", and stores it in `mChannel`.
 * `addListener` and `sendFingerTyping` cast and use `mChannel`, so `subcribe` (or `create`) must
 * run first. History comes from the remote `MessageApi`, whose rows are replayed to the registered
 * message listener, or from the local `MessageStore`; `addMessage` saves an incoming message
 * there.
 */
package com.oblanix.bbtim.im.service;

import android.os.RemoteException;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtim.IConversation;
import com.oblanix.bbtim.IHttpCommonListener;
import com.oblanix.bbtim.IMessageListener;
import com.oblanix.bbtim.ISubcribeListener;
import com.oblanix.bbtim.MessageStore;
import com.oblanix.bbtim.SessionInfo;
import com.oblanix.bbtim.im.ChannelNames;
import com.oblanix.bbtim.im.SendStatus;
import com.oblanix.bbtim.im.entity.MessageData;
import com.oblanix.bbtim.request.MessageApi;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation extends IConversation.Stub{
	/**
	 * These are the Pusher event names that the add*Listener methods bind; "client-message" is
	 * also the event that `sendFingerTyping` triggers.
	 */
	private   final String EVENT_MESSAGE ="message";
	private   final String EVENT_FINGERPRINT ="client-message";
	private   final String EVENT_NOTIFICATION ="notification";
	private static final int HISTORY_MAX_SIZE = 50;
	private IMService mService;
	private String mConversationId; //会话ＩＤ
	private String mChannelName; //订阅PUSHER来回的CHANNEL（包含前缀）
	private IMessageListener mMessageListener;
	private String mClientId; //来回发送的CLIENT,此为登陆学员的CLIENT.
	private String mLoginId; //订阅PUSHER的会话的ID
	private ISubcribeListener mSubcribeListener;
	/**
	 * This flag turns true on the first `onSubscriptionSucceeded`; a later success while it is
	 * true reports error code 1 instead of `onSuccess`. `subcribe` resets it from the channel's
	 * current state, and `remove` clears it.
	 */
	private boolean mIsSubscribed;
	private PusherConnection mPusherConnection;
	IHttpCommonListener  mHttpCommonListener = new HttpCommonListener();
	
	private Channel mChannel;
	
	/**
	 * Types 1 and 4 build both ids from `loginId` and type 2 builds both from `orderId`. Type 3
	 * uses `loginId` for the id but a fixed shared channel. Any other type leaves both ids null,
	 * and `subcribe` then fails with a `NullPointerException` on `mChannelName.contains`.
	 */
	public Conversation(IMService service ,String loginId,String orderId,int conversationType,PusherConnection connection){
		mLoginId = loginId;
		mPusherConnection = connection;
		// This client id is sent as the sender in typing events and passed to the remote history
		// request.
		mClientId = ChannelNames.withBbtouPrefix(loginId);  //来回发送中的CLIENT
		if(conversationType==1){
			mConversationId = ChannelNames.withCsbotPrefix(mLoginId); //会话ＩＤ
			mChannelName = ChannelNames.withPresenceCsbotPrefix(mLoginId); //订阅TOPIC,此LOGINID为对应的学员ＩＤ
		}else if(conversationType==2){
			mConversationId = ChannelNames.withOrderPrefix(orderId); //会话ＩＤ
			mChannelName = ChannelNames.withPresenceOrderPrefix(orderId); //订阅TOPIC
		}else if(conversationType==4){
			mConversationId = ChannelNames.withNotifyUserPrefix(mLoginId); //通知的会话ＩＤ
			mChannelName = ChannelNames.withPrivateNotifPrefix(mLoginId); //订阅TOPIC,此LOGINID为对应的学员ＩＤ
		} else if(conversationType==3){
			mConversationId = ChannelNames.withNotifyPrefix(mLoginId); //通知的会话ＩＤ
			mChannelName = ChannelNames.getBbtParrotChannel(); //订阅TOPIC
		}
		this.mService = service;
		this.mIsSubscribed = false;
	}
	

	@Override public void create(ISubcribeListener listener) {
		 this.subcribe(listener);
		 
	}

	@Override public boolean isOpen() {

		// This returns false until `subcribe` has stored a channel.
		return mChannel!=null?mChannel.isSubscribed():false;
	}

	/**
	 * Clearing `mMessageListener` lets a later `addMessageListener` register again. `mChannel` is
	 * kept, so `isOpen` afterwards reports that object's own subscription state.
	 */
	@Override public void remove() {
		Log.d("BBT_IM", "remove/unsubscribe conversation 11: " + mChannelName);
		this.mMessageListener =null;
		this.mIsSubscribed = false;
		mPusherConnection.getPusher().unsubscribe(mChannelName);
	}
	/**
	 * Seeding the flag from an existing channel means that subscribing again while already
	 * subscribed reports "subscription repetition" (code 1) rather than a second `onSuccess`.
	 */
	public void subcribe(final ISubcribeListener listener){
	    if(mChannel==null)
			this.mIsSubscribed = false;
		else 
			this.mIsSubscribed =mChannel.isSubscribed();
		
		Log.d("BBT_IM", "subscribe conversation : " + mChannelName);
		// `addListener` uses the same substring test, so its cast always matches the channel type
		// chosen here.
		if(mChannelName.contains("presence")){
			mChannel = mPusherConnection.getPusher().subscribePresence(mChannelName, new PresenceChannelEventListener()
			{
	
	
				
				// The presence membership callbacks only log and do not reach any listener.
				@Override public void onUsersInformationReceived(String channelName, Set<User> users)
				{
					Log.d("BBT_IM", "onUsersInformationReceived !"+" "+" issubcribed:"+mChannel.isSubscribed());
				
				}
	
				@Override public void userSubscribed(String channelName, User user)
				{
					Log.d("BBT_IM", "userSubscribed !");
				}
	
				@Override public void userUnsubscribed(String channelName, User user)
				{
					Log.d("BBT_IM", "userUnsubscribed !");
				}
	
				// An authentication failure reaches the caller as error code 0; a
				// `RemoteException` from a dead client is only logged.
				@Override public void onAuthenticationFailure(String message, Exception e)
				{
					
					try
					{
						listener.onError(0, "authenication failure");
					}
					catch (RemoteException e1)
					{
						Log.e("BBT_IM",e1.toString());
					}
					Log.d("BBT_IM", "onAuthenticationFailure !"+message+"-- "+e.toString());
				}
	
				@Override public void onSubscriptionSucceeded(String channelName)
				{
					try
					{
						if(!mIsSubscribed){
							listener.onSuccess();
							mIsSubscribed = true;
						}else{
							listener.onError(1, "subscription repetition");
						}
					}
					catch (RemoteException e)
					{
						Log.e("BBT_IM",e.toString());
					}
					Log.d("BBT_IM", "onSubscriptionSucceeded !"+channelName+" "+" issubcribed:"+mChannel.isSubscribed());
				}
	
				
	
				// Events seen by the subscription listener go to `ISubcribeListener` raw, with the
				// channel and event names kept.
				@Override public void onEvent(String channelName, String eventName, String data)
				{
					try
					{
						listener.onEvent(channelName, eventName, data);
						Log.d("BBT_IM", "onEvent message presence!");
					}
					catch (RemoteException e)
					{
						Log.e("BBT_IM",e.toString());
					}
				}
			});
		}else{
			mChannel = mPusherConnection.getPusher().subscribePrivate(mChannelName,new PrivateChannelEventListener()
			{
				@Override public void onAuthenticationFailure(String message, Exception e)
				{
					try
					{
						listener.onError(0, "authentication failure");
					}
					catch (RemoteException e1)
					{
						Log.e("BBT_IM",e1.toString());
					}
				
				}

				@Override public void onSubscriptionSucceeded(String channelName)
				{
					try
					{
						if(!mIsSubscribed){
							listener.onSuccess();
							mIsSubscribed = true;
						}else{
							listener.onError(1, "subscription repetition");
						}
					}
					catch (RemoteException e)
					{
						Log.e("BBT_IM",e.toString());
					}
				}

				@Override public void onEvent(String channelName, String eventName, String data)
				{  
					try
					{
						listener.onEvent(channelName, eventName, data);
						Log.d("BBT_IM", "onEvent message private!");
					}
					catch (RemoteException e)
					{
						Log.e("BBT_IM",e.toString());
					}
				}
			});

		}
	}

	/**
	 * Only the first listener is kept and bound to "message"; later calls are ignored until
	 * `remove` clears the field. A null listener throws at the log line.
	 */
	@Override public void addMessageListener(IMessageListener listener) {
		Log.d("BBT_IM", "mMessageListener:"+(mMessageListener==null?0:mMessageListener.getClass())+" listener:"+listener.getClass());
		if(mMessageListener == null){
			mMessageListener = listener;
			this.addListener(EVENT_MESSAGE, listener);
			Log.d("BBT_IM", "add messageListener end");
		}
		
	}
	
	/**
	 * This does not check for duplicates, so each call binds one more callback for
	 * "client-message".
	 */
	@Override public void addFingerTypingListener(IMessageListener listener) {
		this.addListener(EVENT_FINGERPRINT, listener);
		
	}

	public void addNotificationListener(IMessageListener listener) {
		this.addListener(EVENT_NOTIFICATION, listener);
		
	}
	
	/**
	 * Before calling this, `mChannel` must already have been set by `subcribe`. Each bound
	 * callback forwards only the data string and drops the channel and event names. Nothing here
	 * unbinds a callback later.
	 */
	public void addListener(String eventType,final IMessageListener listenner){
		Log.d("BBT_IM", "add listener:"+eventType);
		if(mChannelName.contains("presence")){
			((PresenceChannel)mChannel).bind(eventType,new PresenceChannelEventListener()	
			{
				@Override public void onUsersInformationReceived(String channelName, Set<User> users)
				{
		
				}
	
				@Override public void userSubscribed(String channelName, User user)
				{
		
				}
	
				@Override public void userUnsubscribed(String channelName, User user)
				{
		
				}

				@Override public void onAuthenticationFailure(String message, Exception e)
				{
				}

				@Override public void onSubscriptionSucceeded(String channelName)
				{
				 }

				@Override public void onEvent(String channelName, String eventName, String data)
				{
					try
					{
						Log.d("BBT_IM", "conversation get message and channel is:"+channelName);
							listenner.onMesssageReceive(data);
					}
					catch (RemoteException e)
					{
						Log.e("BBT_IM",e.toString());
					}
				}
			});
		}else{
			((PrivateChannel)mChannel).bind(eventType,new PrivateChannelEventListener()	
			{	
	
				@Override public void onAuthenticationFailure(String message, Exception e)
				{
				}
	
				@Override public void onSubscriptionSucceeded(String channelName)
				{
				 }
	
				@Override public void onEvent(String channelName, String eventName, String data)
				{
					try
					{
							listenner.onMesssageReceive(data);
					}
					catch (RemoteException e)
					{
						Log.e("BBT_IM",e.toString());
					}
				}
			});
		}
	}

	@Override public void sendMessage(String message, IHttpCommonListener listener) {
		
	}

	@Override public void sendFingerTyping() {
		// This only works after `subcribe` took the presence branch; on a private channel the cast
		// below throws `ClassCastException`. The payload names `mClientId` as the sender and the
		// fixed recipient "BBTCS".
		String triggerData = "{ message: { type: \"Control\", subtype: \"Typing\"}, from:\""+mClientId+"\", to:\"BBTCS\"}";
		Log.d("BBT_IM", "typing keyboard:"+triggerData);
		((PresenceChannel)mChannel).trigger(EVENT_FINGERPRINT, triggerData);
		
	}

	@Override public void getHistory(int pageIndex, int pageSize, IHttpCommonListener listener) {
		
	}
	
	/**
	 * The success callback does nothing and the error callback only logs.
	 */
	public class HttpCommonListener extends IHttpCommonListener.Stub{

		@Override public void onSuccess(String paramString)throws RemoteException {
			
		}

		@Override public void onError(String paramString)throws RemoteException {
			Log.d("BBT_IM", "history error:"+paramString);
			
		}
		
	}



	/**
	 * The conversation id, client id, paging, time range, sort flag and session token all go to
	 * `MessageApi`. A success first hands the raw JSON text to `listener`, then replays each
	 * element of "data" to the registered message listener.
	 */
	@Override public void getRemoteHistory(int pageIndex, int pageSize, long startTime, long endTime, boolean descending, final IHttpCommonListener listener){
		MessageApi.getMessageHistory(mService.getApplicationContext(), mConversationId, mClientId, pageIndex, pageSize, startTime, endTime, descending, SessionInfo.getToken(), new Response.Listener(){

			@Override public void onResponse(Object paramT)
			{
				handleHistory((JSONObject)paramT);
			}
			
			
		   public void handleHistory(JSONObject httpResult){
			   try
			   {
				   if(listener != null)
				        listener.onSuccess(httpResult.toString());
					   
					if(httpResult != null){
						 try
						{
							// If the "data" key is missing, `getJSONArray` throws a
							// `JSONException` that is printed here, after `listener` has already
							// received `onSuccess`. A failure partway through the loop stops the
							// remaining rows.
							JSONArray results = httpResult.getJSONArray("data");
							List<MessageData> histories = new ArrayList<MessageData>();
							// oldest first: the server returns the newest message at index 0
							final IMessageListener messageListener = mMessageListener;
							// Rows go through the local copy taken above, so a `remove()` that
							// clears the field during the loop does not break it. With no listener
							// registered, the rows are dropped.
							if(messageListener != null)
							for(int i =results.length()-1;i>=0;i--){
								messageListener.onMesssageReceive(results.getJSONObject(i).toString());
							}
							
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
			   }
			   catch (RemoteException e)
			   {
				   Log.e("BBT_IM",e.toString());
			   }
			}
		}, new Response.ErrorListener(){

			// A Volley failure becomes `onError` with the error's text, but only when a listener
			// was passed.
			@Override public void onErrorResponse(VolleyError error)
			{
				try
				{
					if(listener != null)
						listener.onError(error.toString());
				}
				catch (RemoteException e)
				{
					Log.e("BBT_IM",e.toString());
				}
			}} );
	}

	/**
	 * `pageIndex`, `pageSize` and `listener` are not used; the result is whatever the per-login
	 * store returns for this conversation id.
	 */
	@Override public List getLocalHistory(int pageIndex, int pageSize, IHttpCommonListener listener) {
		MessageStore dbStore = MessageStore.getInstance(mService.getApplicationContext(),mLoginId);
		return dbStore.findLatestMessages(mConversationId);
	}
	
	/**
	 * The conversation id is taken from the message JSON itself, not from `mConversationId`. The
	 * message is saved with status `RECEIVED`, and malformed JSON is logged and not saved.
	 */
	public void addMessage(String message){
		MessageStore dbStore = MessageStore.getInstance(mService.getApplicationContext(),mLoginId);
		try
		{
			MessageData messageData = MessageData.parse(new JSONObject(message));
			dbStore.saveMessage(messageData.getId(),messageData.getConversationId(),messageData.getFrom(),messageData.getTo(),messageData.getAddtime(), message, "",SendStatus.RECEIVED);
		}
		catch (JSONException e)
		{
			Log.d("BBT_IM", e.toString());
		}
		 
	}



}
