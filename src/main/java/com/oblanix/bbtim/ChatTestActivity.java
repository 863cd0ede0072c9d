/*
 * Implements a test chat screen over IMService. onCreate reads loginId and talkTo from the intent,
 * derives the IM ids, restores stored messages and binds the service. The service then drives a
 * callback chain: the binding opens a connection, onConnected creates the conversation, and a
 * successful subscribe attaches the message listener and requests remote history. Incoming
 * messages pass through mHandler, which shows them and stores them in MessageStore. Outgoing text
 * does not go through the service: testSendMessage POSTs it over HTTP with Volley.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.oblanix.bbtim.db.MessageRecord;
import com.oblanix.bbtim.im.ChannelNames;
import com.oblanix.bbtim.im.SendStatus;
import com.oblanix.bbtim.im.entity.MessageData;
import com.oblanix.bbtim.im.service.IMService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatTestActivity extends AppCompatActivity {
    /**
     * Bound in onCreate. onDestroy unbinds it only while isBinded is true.
     */
    private final ServiceConnection mConn = new FacadeServiceConnection();
    IFacade mIFacade;
    IConversationManager mIConversationManager;
    IConversation mChat;
    String mToken;
    String mLoginId;
    String mClientId;
    String mChannel;
    ListView mListview;
    Context mContext;
    ArrayAdapter<String> mAdapter;
    List<String> mMessages = new ArrayList<>();
    /**
     * Base address for sending; testSendMessage appends /message/send.
     */
    static final String SmartAssistantHost = "http://203.0.113.10:3000";
    boolean isBinded;
    String mTalkTo;
    String mConversationId;
    String mConversationType;
    RequestQueue mVolleyQueue;
    /**
     * Holds the addtime of the last stored message parsed in onCreate, or 0 if none parsed. It is
     * passed to getRemoteHistory after subscribing.
     */
    private long mLocalLastTime;

    /**
     * Only onConnected acts, by calling initChat. Any other connection state change is ignored.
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

    ConnectListener mConnectListener = new ConnectListener();

    /**
     * Receives the outcome of createConversation from initChat. Its callbacks may arrive off the
     * main thread, so toasts, logs and the history request are posted with runOnUiThread.
     */
    public class SubcribeListener extends ISubcribeListener.Stub {
        @Override
        public void onSuccess() throws RemoteException {
            // Looks the conversation up by mConversationId, although initChat created it with
            // mLoginId.
            mChat = mIConversationManager.getConversation(mConversationId);
            mChat.addMessageListener(mMessageListener);
            ChatTestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Results go to mHttpCommonListener: its onSuccess ignores the data and
                        // its onError only logs.
                        mChat.getRemoteHistory(100, 1, mLocalLastTime, 0,false,mHttpCommonListener);
                    } catch (RemoteException e) {
                        Log.d("BBT_IM",e.toString());
                    }
                }
            });
        }
        @Override
        public void onError(final int code, String message) throws RemoteException {
            ChatTestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext,"subcribe error !",Toast.LENGTH_SHORT).show();
                }
            });
        }
        @Override
        public void onEvent(final String event, final String data, final String message) throws RemoteException {
            ChatTestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("bbt_im","onEvent: "+event+"-- "+data + "-- "+message);
                }
            });
        }

    }

    SubcribeListener mSubcribeListener = new SubcribeListener();

    /**
     * Puts each incoming JSON string in a Bundle under the key data and hands it to mHandler,
     * which does the parsing, display and storage on its own thread.
     */
    public class MessageListener extends IMessageListener.Stub {
        @Override
        public void onMesssageReceive(String message) throws RemoteException {
            Message mes = new Message();
            Bundle b = new Bundle();
            b.putString("data", message);
            mes.setData(b);
            mHandler.sendMessage(mes);
        }
    }

    MessageListener mMessageListener = new MessageListener();
    MessageListener mMessageListener1;

    private final class FacadeServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Converts the binder to the IFacade proxy and opens the IM connection with the client
            // id and mToken. Connection progress is reported to mConnectListener.
            mIFacade = IFacade.Stub.asInterface(iBinder);
            try {
                mIFacade.createConnection(mClientId, mToken, mConnectListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    /**
     * Created with no Looper argument in a field initializer, so it uses the looper of the thread
     * that constructs the activity, the main thread. That is why it may touch mAdapter.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle b = msg.getData();
            String result = (String) b.get("data");
            MessageData message = null;
            try {
                message = MessageData.parse(new JSONObject(result));
            } catch (JSONException e) {
                e.printStackTrace();
                // A string that is not valid JSON is dropped: nothing is shown or saved for it.
                return;
            }
                mAdapter.add(message.getFrom() + ":" + message.getBody().getText());
                mAdapter.notifyDataSetChanged();
            // Stores the original JSON string, not a re-serialized copy, under the message id and
            // conversation id, with status RECEIVED.
            MessageStore.getInstance(getApplicationContext(),mLoginId).saveMessage(message.getId(), message.getConversationId(), message.getFrom(), message.getTo(), message.getAddtime(),result,"", SendStatus.RECEIVED);
        }
    };

    public class HttpCommonListener extends IHttpCommonListener.Stub {

        @Override
        public void onSuccess(String data) throws RemoteException {

        }

        @Override
        public void onError(String content) throws RemoteException {
            Log.d("BBT_IM","history error:" + content);
        }
    }

    HttpCommonListener mHttpCommonListener = new HttpCommonListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mContext = this;
        mLoginId = getIntent().getStringExtra("loginId");
        mTalkTo = getIntent().getStringExtra("talkTo");
        mConversationType = getIntent().getStringExtra("conversation_type");
        // The client id, conversation id and presence channel all come from the same loginId
        // extra, each with a different ChannelNames prefix.
        mClientId = ChannelNames.withBbtouPrefix(mLoginId);
        mConversationId = ChannelNames.withCsbotPrefix(mLoginId);
        mChannel = ChannelNames.withPresenceCsbotPrefix(mLoginId);
        mEditMsg = (EditText) findViewById(R.id.sendmsg);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text in the box and clears it. A successful response clears the box
                // again.
                testSendMessage(mEditMsg.getText().toString());
                mEditMsg.setText("");
            }
        });
        findViewById(R.id.testHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches this conversation's stored messages, using the box text as the query,
                // and logs each match's JSON. The box is left unchanged.
                List<MessageRecord> list = MessageStore.getInstance(getApplicationContext(),mLoginId).findMessages(mEditMsg.getText().toString(),mConversationId);
                for(MessageRecord r : list) {
                    Log.d("bbt_im",r.getMessageJson());
                }
            }
        });
        mListview = (ListView) findViewById(R.id.chatlistview);
        mMessages.add("欢迎光临~~");
        // ArrayAdapter keeps a reference to mMessages. mAdapter.add therefore appends to this same
        // list, and records added to the list later in onCreate appear when the list first draws.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, mMessages);
        mListview.setAdapter(mAdapter);
        // bind service
        final Intent intent = new Intent(this, IMService.class);
        // isBinded is false on a new instance, so onCreate binds with BIND_AUTO_CREATE. The result
        // of bindService decides whether onDestroy unbinds.
        if (!isBinded) {
            isBinded = bindService(intent, mConn, BIND_AUTO_CREATE);
        } else {
            unbindService(mConn);
            isBinded = false;
        }
        // restore locally stored messages and remember the latest timestamp
        mLocalLastTime = 0;
        // mLocalLastTime ends as the addtime of the last record that parsed, so its value depends
        // on the order findLatestMessages returns. Records that fail to parse are skipped and
        // leave it unchanged.
        List<MessageRecord> list = MessageStore.getInstance(getApplicationContext(), mLoginId).findLatestMessages(mConversationId);
        for (MessageRecord record : list) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(record.getMessageJson());
                MessageData message = MessageData.parse(jsonObject);
                mMessages.add(message.getFrom() + ":" + message.getBody().getText());
                mLocalLastTime = message.getAddtime();
            } catch (JSONException e) {
                Log.d("bbt_im","json change err!");
                continue;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the conversation before unbinding, because mIConversationManager is reached
        // through this binding. It stays null when the connection never got as far as initChat.
        if (isBinded) {
            try {
                if (mIConversationManager != null) {
                    mIConversationManager.removeConversation(mConversationId);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(mConn);
            isBinded = false;
        }
        // The queue exists only after a send, because getHttpQueue creates it on first use.
        if (mVolleyQueue != null) {
            mVolleyQueue.stop();
        }
    }

    /**
     * Runs from ConnectListener.onConnected, so mIFacade is already set. The subscribe result
     * arrives in mSubcribeListener.
     */
    public void initChat() {
        try {
            mIConversationManager = mIFacade.getConversationManager();
            mIConversationManager.createConversation(mLoginId, 1, null, mSubcribeListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private EditText mEditMsg;


    /**
     * Builds a body of the form {data:{message:{type Message, subtype Text, text, lang en}, from
     * client id, to talkTo, conversation_id}, client_id} and POSTs it. If a put throws, the
     * request still goes out with whatever was built up to that point.
     */
    public void testSendMessage(String msg) {
        Map<String, Object> params = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            JSONObject message = new JSONObject();
            message.put("type", "Message");
            message.put("subtype", "Text");
            message.put("text", msg);
            message.put("lang", "en");

            JSONObject data = new JSONObject();
            data.put("message", message);
            data.put("from", mClientId);
            data.put("to", mTalkTo);
            data.put("conversation_id", mConversationId);

            json.put("data", data);
            json.put("client_id", mClientId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener is raw-typed, so onResponse receives Object and casts it to the JSONObject
        // that JsonObjectRequest delivers.
        HttpRequest(SmartAssistantHost + "/message/send", json, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                Toast.makeText(mContext, "send success !", Toast.LENGTH_LONG).show();
                mEditMsg.setText("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mContext, "send error !" + volleyError.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Creates the queue on first use and reuses it afterwards. onDestroy stops it.
     */
    public RequestQueue getHttpQueue() {
        if (mVolleyQueue == null) {
            mVolleyQueue = Volley.newRequestQueue(this);
        }
        return mVolleyQueue;
    }

    public void HttpRequest(String url, JSONObject params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, listener, errorListener);
        // The first attempt times out after 3000 ms. Volley grows the timeout by timeout times the
        // multiplier, so the single retry waits 6000 ms before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
        getHttpQueue().add(request);
    }
}
