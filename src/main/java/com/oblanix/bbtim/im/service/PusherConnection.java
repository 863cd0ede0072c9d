/*
 * Wraps one Pusher client. `createConnection` sends the client id and token as headers to the
 * backend "/auth" authorizer, connects over unencrypted WebSocket, and passes each state change to
 * `IConnectListener`. `mReconnectionAble` gates automatic reconnection: `connect` sets it and
 * `disconnect` clears it. `getPusher` returns null until `createConnection` has run, so channel
 * subscriptions need a prior `connect`.
 */
package com.oblanix.bbtim.im.service;

import com.oblanix.bbtconfig.BuildInfo;
import android.os.RemoteException;
import android.util.Log;

import com.oblanix.bbtim.IConnectListener;
import com.oblanix.bbtim.IConversationManager;
import com.oblanix.bbtim.IPusherConnection;
import com.oblanix.bbtim.im.ChannelNames;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpAuthorizer;

import java.util.HashMap;

/**
 * 实现
 */
public class PusherConnection extends IPusherConnection.Stub
{

	private Pusher mPusher;
	private PusherOptions mOptions;
	private String mLoginName;
	private ConversationManager mConversationManager;
	private IMService mService;
	/**
	 * While this is true, every `DISCONNECTED` state triggers a delayed reconnect.
	 */
	private boolean mReconnectionAble;

	
	public PusherConnection(IMService service){
		this.mService = service;
	}

	public Pusher getPusher()
	{
		return mPusher;
	}

	/**
	 * Nothing happens when already connected; otherwise a new Pusher instance is built and
	 * replaces `mPusher`.
	 */
	@Override public void connect(String loginName, String token,IConnectListener listener)
	{	if (mPusher == null || mPusher.getConnection().getState() != ConnectionState.CONNECTED) {
		mReconnectionAble = true;
        createConnection(loginName, token,listener);
    }
		
	}

	@Override public void disconnect()
	{	
		if (mPusher != null) {
			// The flag is cleared before disconnecting so that the `DISCONNECTED` callback this
			// produces does not reconnect.
			mReconnectionAble = false;
            mPusher.disconnect();
        }
	}

	public void createConnection(String loginName, String token,final IConnectListener listener)
	{
		Log.d("BBT_IM", "createConnection !!");
		this.mLoginName = loginName;
		// This is the same prefixed form that `Conversation` uses as its client id.
		String clientId = ChannelNames.withBbtouPrefix(this.mLoginName);
		HashMap<String, String> authenticationParams;
		authenticationParams = new HashMap<String, String>();
		authenticationParams.put("x-pusher-client-id", clientId);
		authenticationParams.put("x-pusher-token", token);
		Log.d("BBT_IM", "client Id:" + clientId);
		HttpAuthorizer authorizer = new HttpAuthorizer(
            BuildInfo.getBackendUrl() + "/auth");
		authorizer.setHeaders(authenticationParams);
		mOptions = new PusherOptions().setAuthorizer(authorizer);
		mOptions.setWsPort(BuildInfo.BACKEND_WS_PORT);
		mOptions.setHost(BuildInfo.getBackendHost());
		mOptions.setEncrypted(false);
		mPusher = new Pusher("YOUR_PUSHER_APP_KEY", mOptions);
		mPusher.connect(new ConnectionEventListener() {

		
			@Override
			public void onConnectionStateChange(ConnectionStateChange change) {
				try
				{
					Log.d("BBT_IM", "connection change:" + change.getCurrentState());
					if(change.getCurrentState() == ConnectionState.CONNECTED)
						listener.onConnected();
					else if(change.getCurrentState() == ConnectionState.DISCONNECTED){
						listener.onDisconnected();
						// This waits 3000 ms on the callback thread and then reconnects the same
						// instance, whose registered listener still receives later state changes.
						if (mReconnectionAble) {
	                        try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {

								e.printStackTrace();
							}
	                        mPusher.connect();
	                    }
					}else if(change.getCurrentState() == ConnectionState.CONNECTING)
						listener.onConnecting();					
					else if(change.getCurrentState() == ConnectionState.DISCONNECTING)
						listener.onDisconnecting();
					 
				}
				catch (RemoteException e)
				{
					Log.e("BBT_IM",e.toString());
				}
			}

			// Connection errors are only logged and are not passed to `listener`.
			@Override public void onError(String message, String code,Exception e) {
				Log.d("BBT_IM", "connection error:" + message + "  " + code);
			}
		}, ConnectionState.ALL);
		// Each new connection gets a fresh manager, replacing the previous one along with its
		// cached conversations.
		mConversationManager = new ConversationManager(mService,this);
	}
	
	

	public static final int STATE_CONNECTING =0;
	public static final int STATE_CONNECTED =1;
	public static final int STATE_DISCONNECTING =2;
	public static final int STATE_DISCONNECTED =3;
	
	/**
	 * Any library state other than the three tested here, `DISCONNECTING` included, maps to
	 * `STATE_DISCONNECTING`.
	 */
	@Override public int getState(){
		if(mPusher==null)
			return STATE_DISCONNECTED;
		else{
			ConnectionState state = mPusher.getConnection().getState();
			if(state == ConnectionState.CONNECTED)
				return STATE_CONNECTED;
			else if(state == ConnectionState.CONNECTING)
				return STATE_CONNECTING;
			else if(state == ConnectionState.DISCONNECTED)
				return STATE_DISCONNECTED;
			else
				return STATE_DISCONNECTING;
		}
	}

	@Override public IConversationManager getConversationManager()
	{
	
		return mConversationManager;
	}

}
