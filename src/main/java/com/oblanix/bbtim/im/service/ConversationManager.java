/*
 * Caches `Conversation` objects by conversation id and exposes them to binder clients.
 * `createConversation` computes the key from the type and the login or order id, and builds and
 * subscribes a new conversation only when that key is absent. `removeConversation` unsubscribes
 * the channel before dropping the entry.
 */
package com.oblanix.bbtim.im.service;

import android.util.Log;

import com.oblanix.bbtim.IConversation;
import com.oblanix.bbtim.IConversationManager;
import com.oblanix.bbtim.ISubcribeListener;
import com.oblanix.bbtim.im.ChannelNames;

import java.util.HashMap;
import java.util.Map;

/**
 * 实现
 */
public class ConversationManager extends IConversationManager.Stub
{
	private final Map<String, Conversation> mConversations = new HashMap<String, Conversation>();
	private IMService mService;
	private PusherConnection mConnection;
	public  ConversationManager(IMService service,PusherConnection connection){
		mService = service;
		mConnection = connection;
	}
	
    @Override public void createConversation(String loginId,int conversationType,String orderId,ISubcribeListener listener) {
    	String conversationId ="";	
		if(conversationType==1){
			conversationId = ChannelNames.withCsbotPrefix(loginId); //会话ＩＤ
		}else if(conversationType==2){
			conversationId = ChannelNames.withCsbotPrefix(orderId); //会话ＩＤ
		}else if(conversationType==4){
			conversationId = ChannelNames.withNotifyUserPrefix(loginId); //通知的会话ＩＤ
		} else if(conversationType == 3){
			conversationId = ChannelNames.withNotifyPrefix(loginId); //通知的会话ＩＤ
		}
    	
    	Conversation conversation ;
    	// When the conversation already exists it is reused and `create` is not called, so this
    	// caller's listener gets no subscription callback.
    	if(mConversations.containsKey(conversationId))
    		conversation = mConversations.get(conversationId);
    	else{
    		conversation = new Conversation(mService,loginId,orderId,conversationType,mConnection);
    		conversation.create(listener);
    	}
    	mConversations.put(conversationId, conversation);
		
    }

    /**
     * An unknown id does nothing.
     */
    @Override public void removeConversation(String conversationId) {
        Log.d("BBT_IM","removeConversation !");
    	if(mConversations.containsKey(conversationId)){
    		// unsubscribe channel
    		mConversations.get(conversationId).remove();
    		mConversations.remove(conversationId);
    	}
    }

    /**
     * This returns null for ids that have no cached conversation.
     */
    @Override public IConversation getConversation(String conversationId) {
        if(mConversations.containsKey(conversationId)) 
            return mConversations.get(conversationId);
        else 
            return null;
    }

		
}
