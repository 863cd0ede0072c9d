/*
 * Binder entry point that the service hands to clients. It owns a single `PusherConnection`,
 * created lazily by whichever of `createConnection` or `getConversationManager` runs first, and a
 * `ConversationManager` bound to that connection.
 */
package com.oblanix.bbtim.im.service;

import android.util.Log;

import com.oblanix.bbtim.IConnectListener;
import com.oblanix.bbtim.IConversationManager;
import com.oblanix.bbtim.IFacade;
import com.oblanix.bbtim.IPusherConnection;

/**
 * 门户类，管理连接创建，连接断开，会话维护
 */
public class IMFacade extends IFacade.Stub
{
	private IMService mService;
	IMFacade mIMFacade;
	PusherConnection  mConnection;
	private ConversationManager mConversationManager;
	private String mLoginId;
	@SuppressWarnings("unused")
	private String mClinetId;
	
	public IMFacade(IMService service)
	{
		this.mService = service;
	}
	public IMService getService(){
		return mService;
	}
	/**
	 * The same connection object is reused and returned on every call; its `connect` does nothing
	 * when the socket is already connected.
	 */
	@Override public IPusherConnection createConnection(String loginId, String token,IConnectListener listener)
	{
		this.mLoginId = loginId;
		if(mConnection == null)
		    this.mConnection = new PusherConnection(mService);
		 mConnection.connect(loginId, token,listener);
		 Log.d("imfacade", " createConnection!!");
		 return mConnection;
	}


	@Override public void disconnect(){
		if(mConnection !=null)
			mConnection.disconnect();
	}
	
	
	
	
	/**
	 * With no connection object yet, this reports `STATE_DISCONNECTED`.
	 */
	@Override public int getConnectionState(){
		return mConnection!=null?mConnection.getState():PusherConnection.STATE_DISCONNECTED;
	}
	
	/**
	 * Built once. Calling this before createConnection creates the connection object
	 * early, and createConnection later connects that same object.
	 */
	@Override public IConversationManager getConversationManager()
	{		
		if(mConnection == null)
			this.mConnection = new PusherConnection(mService);
		// This manager is separate from the one `PusherConnection.getConversationManager` returns
		// after `createConnection`, so conversations made through one are not visible through the
		// other.
		if(mConversationManager==null)
			mConversationManager = new ConversationManager(mService,mConnection);
		return mConversationManager;
	}
	@Override public void subcribeGloableNotificationChannel()
	{
		
	}
}
