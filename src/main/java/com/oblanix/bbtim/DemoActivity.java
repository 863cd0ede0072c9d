/*
 * A demo screen that drives two messaging paths side by side. A Pusher presence-channel client,
 * built in connect() with an HTTP authorizer and fixed host, port and app key, writes connection
 * and presence changes into the state view and forwards event payloads through mHandler, which
 * parses them as MessageData and appends sender and text to the chat view. Sending and history
 * fetching are JSON POSTs over one lazily built Volley queue. A separate path binds IMService,
 * opens a connection through IFacade and, once ConnectListener hears onConnected, creates a
 * conversation whose outcome reaches SubcribeListener.
 */
package com.oblanix.bbtim;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.oblanix.bbtim.im.entity.MessageData;
import com.oblanix.bbtim.im.service.IMService;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.pusher.client.util.HttpAuthorizer;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoActivity extends AppCompatActivity {

    /**
     * Receives the IMService binding made in testService; the same instance has to be passed to
     * unbindService to release it.
     */
    private final ServiceConnection mConn = new FacadeServiceConnection();
    /**
     * Set only in onServiceConnected and read by initChat, so initChat depends on the service
     * having been bound first.
     */
    IFacade mIFacade;
    IConversation mChat;
    IConversationManager mIConversationManager;
    TextView mState;
    Button mBtnconnect,mBtndisconnect,mBtnState;
    Context mContext;
    /**
     * Base URL shared by the auth endpoint and the history and send requests.
     */
    static final String SmartAssistantHost = "http://203.0.113.10:3000";

    int mWsport = 26888;
    String mAppKey = "YOUR_PUSHER_APP_KEY";
    String mWsHost = "203.0.113.10";
    String mEuthEndpoint = SmartAssistantHost+"/auth";
    /**
     * Static fields are initialized before instance fields, so mLogin already holds "demouser"
     * here and the name becomes "presence-CSBOT-BBTOUdemouser"; the presence- prefix is what makes
     * the library treat it as a presence channel that needs the authorizer.
     */
    String mChannel = "presence-CSBOT-BBTOU"+mLogin;
    /**
     * Used as conversation_id in the send and history bodies and as the lookup key in
     * SubcribeListener; with "demouser" it is "CSBOT-BBTOUdemouser".
     */
    String mConversationName = "CSBOT-BBTOU"+mLogin;
    String mTestCSId="cs-agent@mail.example";
    private static final Intent SERVICE_INTENT = new Intent();
    Pusher mPusher = null;
    PresenceChannel mScrChannel = null;
    boolean mBinded = false;
    static String mLogin = "demouser";
    /**
     * Declared after mLogin, so its initializer sees "demouser" and yields "BBTOUdemouser"; it
     * goes out as the client-id header, as from and client_id in sends, and to createConnection.
     */
    static String mClientId = "BBTOU"+mLogin;
    /**
     * These binder stubs are handed to the service, so their callbacks may arrive off the main
     * thread; UI work inside them goes through runOnUiThread.
     */
    ConnectListener mConnectListener =new ConnectListener();
     SubcribeListener mSubcribeListener =new SubcribeListener();
    MessageListener mMessageListener= new MessageListener();

    TextView mChatMessage;
    EditText mSendMsg;

    /**
     * Builds the headers the HttpAuthorizer sends with each presence-channel authorization
     * request. Any exception while filling the map makes it return null rather than a partial map,
     * so callers receive either both headers or null.
     */
    public static HashMap<String, String> getAuthorizationHeaders() {
        HashMap<String, String> authHeaders = null;

        try {
            authHeaders = new HashMap<String, String>();
            authHeaders.put("x-pusher-client-id", mClientId);
            // placeholder token
            authHeaders.put("x-pusher-token", "TBC");
        } catch (Exception e) {
            authHeaders = null;
        }
        return authHeaders;
    }




    /**
     * Toggles the IMService binding: a call while unbound binds with BIND_AUTO_CREATE and records
     * bindService's result, a call while bound unbinds. If bindService returns false the flag
     * stays false, so the next call tries to bind again instead of unbinding.
     */
    public void testService(){
        Intent intent = new Intent(this,IMService.class);
        if(!isBinded) {

            isBinded = bindService(intent, mConn, BIND_AUTO_CREATE);
        }else{
            unbindService(mConn);
            isBinded = false;
        }
    }

    /**
     * Asks for page 0 with 10 items of history for mConversationName; the raw response JSON is
     * appended to the state view rather than parsed.
     */
    public void testGetHistory(){
        JSONObject jsRequest = new JSONObject();
        try{
            jsRequest.put("conversation_id",mConversationName);
            jsRequest.put("pagesize",10);
            jsRequest.put("page",0);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Volley delivers response and error listeners on the main thread, so these can show
        // Toasts and touch views directly.
        Response.Listener<JSONObject> responseListener= new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                    Toast.makeText(mContext,"send success !",Toast.LENGTH_LONG).show();
                    Log.d("BBT_IM","History:"+response.toString());
                    updateState("\n"+response.toString()+"\n");
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext,"send error !"+error.toString(),Toast.LENGTH_LONG).show();

            }
        };

        HttpRequest(SmartAssistantHost+"/message/history",jsRequest,responseListener, errorListener);

    }

    /**
     * Wraps the text as a Text message in English from mClientId to mTestCSId, nests it under data
     * together with the conversation id, adds client_id at the top level and posts it to
     * /message/send. A JSONException is only printed and the request is still sent.
     */
    public void testSendMessage(String txt){
        HashMap<String, String> jsHeader= new HashMap<>();
        JSONObject jsRequest = new JSONObject();
        try{
            JSONObject message = new JSONObject();
            message.put("type","Message");;
            message.put("subtype","Text");
            message.put("text",txt);
            message.put("lang","en");

            JSONObject jsData = new JSONObject();
            jsData.put("message",message);
            jsData.put("from",mClientId);
            jsData.put("to",mTestCSId);
            jsData.put("conversation_id",mConversationName);

            jsRequest.put("data",jsData);
            jsRequest.put("client_id",mClientId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        Response.Listener<JSONObject> responseListener= new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Toast.makeText(mContext,"send success !",Toast.LENGTH_LONG).show();
                // The input is cleared only once the server answers successfully, so after a
                // failed send the text stays in the box.
                mSendMsg.setText("");

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext,"send error !"+error.toString(),Toast.LENGTH_LONG).show();
            }
        };

        HttpRequest(SmartAssistantHost+"/message/send",jsRequest,responseListener, errorListener);

    }

    private RequestQueue mVolleyQueue =null;
    /**
     * Creates the queue on first use and then reuses it; onDestroy stops it only if it was ever
     * created.
     */
    public RequestQueue getHttpQueue(){
        if(mVolleyQueue==null){
            mVolleyQueue = Volley.newRequestQueue(this);
        }
        return mVolleyQueue;
    }
    /**
     * Every request goes out as a POST with a JSON body and JSON reply.
     */
    public void HttpRequest(String url,JSONObject jsRequest,Response.Listener<JSONObject> responseListener,Response.ErrorListener errorListener){
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,url,jsRequest,responseListener,errorListener);
        // A 3000 ms first timeout with Volley's default retry count and backoff multiplier, so
        // each retry waits longer than the previous one.
        req.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getHttpQueue().add(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        // Kept so anonymous listeners and binder callbacks have a Context for their Toasts.
        mContext = this;
        mChatMessage = (TextView)findViewById(R.id.message);
        mSendMsg = (EditText)findViewById(R.id.send_message);
        mState = (TextView)findViewById(R.id.state);
        mBtnState = (Button)findViewById(R.id.btnstate);
        Button btnHistory = (Button)findViewById(R.id.btnhistory);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testGetHistory();
            }
        });
        mBtnState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPusher!=null)
                    updateState("\n"+mPusher.getConnection().getState().toString());
            }
        });
        updateState("oncrete:"+String.valueOf(android.os.Process.myTid()));
        mBtnconnect =  (Button)findViewById(R.id.btnconnect);
        mBtnconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                updateState("onclick:"+String.valueOf(android.os.Process.getThreadPriority(android.os.Process.myTid())));
                System.out.println("onclick:"+String.valueOf(android.os.Process.myTid()));
                connect();
            }
        });
        mBtndisconnect =  (Button)findViewById(R.id.btndisconect);
        mBtndisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disConnect();
            }
        });


        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testSendMessage(mSendMsg.getText().toString());
            }
        });

    }


    /**
     * Calls disConnect first so a repeated tap does not leave the earlier client connected, then
     * builds a fresh client whose authorizer calls mEuthEndpoint with the headers above when the
     * presence subscription needs signing, and whose socket goes unencrypted to mWsHost on
     * mWsport.
     */
    private void connect(){
        disConnect();
        HttpAuthorizer authorizer = new HttpAuthorizer(mEuthEndpoint);
        authorizer.setHeaders(getAuthorizationHeaders());
        PusherOptions opts = new PusherOptions();
        opts = opts.setAuthorizer(authorizer);
        opts.setWsPort(mWsport);
        opts.setHost(mWsHost);
        opts.setEncrypted(false);
        System.out.println("0000000000000");
        mPusher = new Pusher(mAppKey,opts);
        System.out.println("111111111111111111");
        // ConnectionState.ALL registers the listener for every transition, and each one is
        // mirrored into the state view as previous>>>>>current.
        mPusher.connect(new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
                System.out.println("State changed to " + connectionStateChange.getCurrentState()+ " from " + connectionStateChange.getPreviousState());
                updateState("\n"+connectionStateChange.getPreviousState()+">>>>>"+connectionStateChange.getCurrentState());
                // Reconnects only when the state moves directly from CONNECTED to DISCONNECTED; a
                // DISCONNECTED reached from any other state, such as DISCONNECTING, is left alone.
                if(connectionStateChange.getCurrentState()== ConnectionState.DISCONNECTED && connectionStateChange.getPreviousState()== ConnectionState.CONNECTED){
                    mPusher.connect();
                }
            }

            @Override
            public void onError(String s, String s1, Exception e) {
                System.out.println("connect onError:"+s);

                updateState("connect onError:"+s);
            }
        }, ConnectionState.ALL);
        System.out.println("22222222222222");
        // The returned channel is kept so a second listener can be bound to it below.
        mScrChannel=mPusher.subscribePresence(mChannel, new PresenceChannelEventListener() {
            @Override
            public void onUsersInformationReceived(String s, Set<User> set) {
                // Members already present at subscription time are reported one by one through
                // userSubscribed, so they produce the same state line as members who join later.
                for(User usr: set){
                    userSubscribed(s,usr);
                }
            }

            @Override
            public void userSubscribed(String s, User user) {
                System.out.println("userSubscribed !");
                updateState("userSubscribed !");
            }

            @Override
            public void userUnsubscribed(String s, User user) {
                System.out.println("userUnsubscribed!");
                updateState("userUnsubscribed !");
            }

            @Override
            public void onAuthenticationFailure(String s, Exception e) {
                System.out.println("onAuthenticationFailure:"+e.toString());
                updateState("onAuthenticationFailure:"+e.toString());
            }

            @Override
            public void onSubscriptionSucceeded(String s) {
                System.out.println("SubscriptionSucceeded !");
                updateState("SubscriptionSucceeded !");
            }

            @Override
            public void onEvent(String s, String s1, String s2) {
                System.out.println("onEvent1: "+s+"-- "+s1+"-- "+s2);
                // Only the payload (s2) is forwarded, under the key "data" that handleMessage
                // reads back; the handler moves parsing and the view update onto the main thread.
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putCharSequence("data", s2);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        });
        // A second listener for the "message" event only; its presence callbacks do nothing, and
        // its onEvent forwards the payload to mHandler the same way as the first.
        mScrChannel.bind("message", new PresenceChannelEventListener() {
            @Override
            public void onUsersInformationReceived(String s, Set<User> set) {

            }

            @Override
            public void userSubscribed(String s, User user) {

            }

            @Override
            public void userUnsubscribed(String s, User user) {

            }

            @Override
            public void onAuthenticationFailure(String s, Exception e) {

            }

            @Override
            public void onSubscriptionSucceeded(String s) {

            }

            @Override
            public void onEvent(String s, String s1, String s2) {
                System.out.println("onEvent2: "+s+"-- "+s1+"-- "+s2);
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putCharSequence("data", s2);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        });
        return;
    }
    /**
     * Same client setup as connect(), but without the initial disConnect, the reconnect rule or
     * any subscription, so only connection state changes are reported.
     */
    private void testOnlyConnect(){
        HttpAuthorizer authorizer = new HttpAuthorizer(mEuthEndpoint);
        authorizer.setHeaders(getAuthorizationHeaders());
        PusherOptions opts = new PusherOptions();
        opts = opts.setAuthorizer(authorizer);
        opts.setWsPort(mWsport);
        opts.setHost(mWsHost);
        opts.setEncrypted(false);
        System.out.println("0000000000000");
        mPusher = new Pusher(mAppKey,opts);
        System.out.println("111111111111111111");
        mPusher.connect(new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange connectionStateChange) {
                System.out.println("State changed to " + connectionStateChange.getCurrentState()+ " from " + connectionStateChange.getPreviousState());
                updateState("\n"+connectionStateChange.getPreviousState()+">>>>>"+connectionStateChange.getCurrentState());

            }

            @Override
            public void onError(String s, String s1, Exception e) {
                System.out.println("connect onError:"+s);

                updateState("connect onError:"+s);
            }
        }, ConnectionState.ALL);
        System.out.println("22222222222222");
        return;
    }

    void disConnect(){
        // Does nothing before any client has been built; mPusher keeps its reference, and the next
        // connect() replaces it.
        if(mPusher!=null)mPusher.disconnect();
    }
    boolean isBinded;
    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onStop(){
        super.onStop();

    } // onStop

    @Override
    protected void onDestroy(){
        // Disconnects the Pusher client and stops the Volley queue, if one was created, before the
        // activity is torn down.
        disConnect();
        if(mVolleyQueue!=null)
            mVolleyQueue.stop();
        super.onDestroy();
    }

    /**
     * Created as an instance field, so it attaches to the looper of the thread that constructs the
     * activity, the main thread, and handleMessage can update views.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            // 传递过来的是字符串数据
            String s = (String)msg.getData().get("data");
            // If the payload is not valid JSON the exception is printed and md stays null; a null
            // from parse takes the same path, and the message is dropped without touching the
            // view.
            MessageData md = null;
            try {
                md = MessageData.parse(new JSONObject(s));

            }  catch (JSONException e) {
                e.printStackTrace();
            }
            if(md==null){
                return;
            }
            // Each message adds one line of the form sender:text.
            mChatMessage.append("\n"+md.getFrom()+":"+md.getBody().getText());

        }
    };
    /**
     * Can be called from any thread: the append and log are posted to the UI thread, while the
     * thread id print runs on the caller's thread.
     */
    void updateState(final String s) {
        System.out.println(String.valueOf(android.os.Process.myTid()));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mState.append(s);
                Log.d("bbt_im",s);
            }
        });
    }
    private final class FacadeServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Turns the raw binder into an IFacade, then asks it to open a connection for
            // mClientId with an empty second argument and mConnectListener to receive state
            // changes.
            mIFacade = IFacade.Stub.asInterface(binder);
            try {
                mIFacade.createConnection(mClientId,"",mConnectListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
    /**
     * Only onConnected acts, starting conversation setup; the other three state callbacks are
     * ignored.
     */
    private class ConnectListener extends IConnectListener.Stub {
        @Override
        public void onConnected() throws RemoteException {
            initChat();
        }

        @Override
        public void onDisconnected() throws RemoteException {
        }

        @Override
        public void onConnecting() throws RemoteException {

        }

        @Override
        public void onDisconnecting() throws RemoteException {

        }
    }
    /**
     * Relies on mIFacade from onServiceConnected. Creates a conversation named after mLogin with 1
     * and a null third argument, and the outcome arrives in mSubcribeListener.
     */
    public void initChat(){
        try {
            mIConversationManager = mIFacade.getConversationManager();
            mIConversationManager.createConversation(mLogin, 1, null, mSubcribeListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public class SubcribeListener extends ISubcribeListener.Stub{

        @Override
        public void onSuccess() throws RemoteException {
            // Stores the conversation found under mConversationName in mChat, then shows the Toast
            // on the UI thread.
            mChat = mIConversationManager.getConversation(mConversationName);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext,"subcribe success !",Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        @Override
        public void onError(final int errorCode, final String errorInfo) throws RemoteException {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext,"subcribe error !",Toast.LENGTH_SHORT).show();
                        }
                    });

        }

        @Override
        public void onEvent(String channelName, String eventName, String data) throws RemoteException {
            runOnUiThread(new Runnable() {
                public void run() {

                }
            });
        }
    }
    public class MessageListener extends IMessageListener.Stub {
        @Override
        public void onMesssageReceive(final String message) throws RemoteException {
        }
    }

}
