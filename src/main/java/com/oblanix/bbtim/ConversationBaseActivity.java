/*
 * Drives one chat session from an Android activity: onCreate derives the user's client,
 * conversation and presence channel names from the login id, then initConversation joins the
 * conversation over HTTP and subscribes through the bound IM service. Subscription callbacks can
 * arrive off the UI thread and are moved onto it; incoming messages go through mHandler to
 * MessageDispatcher, which calls back into the handle methods that persist them. ready and
 * readyCheck record the history and join steps as bits in mReadyStatus and retry through
 * mRetryHandler with a growing delay. The send methods stamp each MessageData and hand it to the
 * overridable sendSuccess and sendError hooks.
 */
package com.oblanix.bbtim;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.bbtim.Util.LogUtils;
import com.oblanix.bbtim.Util.NetworkUtil;
import com.oblanix.bbtim.Util.ToastUtils;
import com.oblanix.bbtim.im.ChannelNames;
import com.oblanix.bbtim.im.MessageTypes;
import com.oblanix.bbtim.im.SendStatus;
import com.oblanix.bbtim.im.entity.MessageData;
import com.oblanix.bbtim.interf.IBubbleHandleMessage;
import com.oblanix.bbtim.interf.IConnetiveChange;
import com.oblanix.bbtim.interf.IConversationInit;
import com.oblanix.bbtim.request.MessageApi;
import com.oblanix.bbtim.request.RequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话activity，ui代码部分
 */
public class ConversationBaseActivity extends AppCompatActivity implements IBubbleHandleMessage, IConnetiveChange, IConversationInit {
    /**
     * Binder proxy set by initConversation; it stays null until a call gets past the service and
     * network checks, which is why removeConversation tests it.
     */
    IConversationManager mIConversationManager;
    /**
     * Remote conversation object, assigned only in SubcribeListener.onSuccess; sendFingerTyping
     * and the onError path skip their remote calls while it is null.
     */
    IConversation mChat;

    Context mContext;
    String mLoginId;
    String mClientId;
    /**
     * 聊天的对象
     */
    String mTalkTo;
    /**
     * 会话Id
     */
    public String mConversationId;
    /**
     * Presence channel name derived from the login id in onCreate; no other shown method reads it.
     */
    String mChannel;
    String mConversationType;
    private String mToken;
    /**
     * These listener objects live as long as the activity, so the same binder stubs are passed to
     * every subscribe and history call.
     */
    SubcribeListener mSubcribeListener = new SubcribeListener();
    MessageListener mMessageListener = new MessageListener();
    HttpCommonListener mHttpCommonListener = new HttpCommonListener();
    //消息显示handler
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //处理收到的消息
            handleMessageUI(msg);
        }
    };
    //上次的获取到的历史记录时间
    private long mLocalLastTime;
    /**
     * Counts delayed retries in readyCheck; it is reset to zero only in onCreate, so at most
     * RETRY_GET_HISTORY_COUNT retries happen per activity instance.
     */
    private int mRetry;
    /**
     * Bit flags OR-ed into mReadyStatus: READY_HISTRY (2) and READY_JOIN (4) together make 6, the
     * completion mask tested in readyCheck, while READY_FAIL (32768) lies far above them, so a
     * failure never sets either success bit.
     */
    private static final int READY_FAIL = 1 << 15;
    private static final int READY_HISTRY = 1 << 1;
    private static final int READY_JOIN = 1 << 2;
    //业务是否准备完成,二进制做状态管理
    private int mReadyStatus = 0;
    private String Tag = "ConversationBaseAt";
    /**
     * 最多重试次数
     */
    private final int RETRY_GET_HISTORY_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so the anonymous listeners below can pass this activity as the Volley request
        // context and the toast context.
        mContext = this;
        mLoginId = getIntent().getStringExtra("loginId");
        String Talkto = getIntent().getStringExtra("talkTo");
        mConversationType = getIntent().getStringExtra("conversation_type");
        mToken = getIntent().getStringExtra("token");

        // Only the send methods address mTalkTo; every channel name below comes from the login id
        // instead.
        mTalkTo = Talkto;
        //增加前缀，获取用户自己的通道
        mClientId = ChannelNames.withBbtouPrefix(mLoginId);
        //获取用户会话的通道
        mConversationId = ChannelNames.withCsbotPrefix(mLoginId);
        //获取跟人会话的通道
        mChannel = ChannelNames.withPresenceCsbotPrefix(mLoginId);

        mRetry = 0;
        //加入通道
        initConversation();
        LogUtils.logDebug(Tag, "onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logDebug(Tag, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logDebug(Tag, "onResume");
    }


    @Override
    public void initData() {

    }

    @Override
    public void updateData() {
    }

    /**
     * Any error report, whatever retry count or message it carries, restarts the
     * join-and-subscribe sequence; readyCheck and SubcribeListener also call it after success, so
     * it is the common re-entry point.
     */
    @Override
    public void initError(int retry, String message) {
        //基础的会话初始化方法
        initConversation();
    }

    public String getLoginId() {
        return mLoginId;
    }

    public String getClientId() {
        return mClientId;
    }

    /**
     * 保存最后一条消息的时间
     *
     * @param lastMessageTime 最后一条消息的时间
     */
    public void setLastMessageTime(long lastMessageTime) {
        // Used as the time argument of both history requests (ready and SubcribeListener); until
        // this is called it is 0.
        this.mLocalLastTime = lastMessageTime;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared first so that a pending delayed ready() cannot fire and start new requests after
        // the activity is gone.
        mRetryHandler.removeCallbacksAndMessages(null);
        //移除聊天
        removeConversation();
        // Cancels the outstanding Volley requests registered under this activity's context; the
        // offline notice below is then issued with the application context, and its result is
        // ignored.
        RequestManager.cancelAll(mContext);
        MessageApi.goOffline(getApplicationContext(), mToken, mClientId, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Returns false without any request when the IM service is not bound or no network is
     * available, after a long toast; otherwise it starts the HTTP join and the service-side
     * subscription and returns true. The join result is reported to readyCheck, and subscription
     * results arrive at mSubcribeListener. A RemoteException returns false, possibly after the
     * join request has already been queued.
     */
    public boolean initConversation() {
        try {
            if (LoginHelper.getInstance(getApplication(), mClientId, mToken).getService() == null
                    || !NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                ToastUtils.showToast(getApplicationContext(), "初始化会话失败", Toast.LENGTH_LONG);
                return false;
            }
            //加入会话
            ArrayList<String> users = new ArrayList<>();
            // The participants are the user's own client channel plus two fixed bot ids.
            users.add(mClientId);
            users.add("BBBOTParrot");
            users.add("BBBOT");
            MessageApi.joinConversation(mContext, SessionInfo.getToken(), "en_US", 0.0f, 0.0f, mClientId, mConversationId, users, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((JSONObject) response);
                        }

                        public void handleResponse(JSONObject response) {
                            readyCheck(READY_JOIN);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.logDebug("加入会话失败");
                            readyCheck(READY_FAIL);
                        }
                    });

            mIConversationManager = LoginHelper.getInstance(getApplication(), mClientId, mToken).getService().getConversationManager();
            // Subscribes by login id with type 1 and no extra data; mChat becomes available only
            // after SubcribeListener.onSuccess runs.
            mIConversationManager.createConversation(mLoginId, 1, null, mSubcribeListener);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void removeConversation() {
        try {
            if (mIConversationManager != null) {
                mIConversationManager.removeConversation(mConversationId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * When offline it only shows a toast, so no hook fires. isRetry is derived from addtime: a
     * fresh MessageData has addtime 0, so its first success or failure reports false, while the
     * failure branch stamps addtime and a temp id so that a later resend of the same object
     * reports true.
     */
    public void sendMessage(final MessageData prepareSend, String msg) {
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(mContext, getString(R.string.no_network_notice), Toast.LENGTH_LONG);
        } else {
            //调用发送，具体实现失败和成功方法由外部处理
            MessageApi.sendTextMessage(mContext, msg, mClientId, mTalkTo, mClientId, mConversationId, SessionInfo.getToken(), new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                public void handleResponse(JSONObject response) {
                    boolean isRetry = prepareSend.getAddtime() != 0L ? true : false;
                    try {
                        JSONObject data = response.getJSONObject("data");
                        // Takes the server-assigned _id; if data or _id is missing, the
                        // JSONException is swallowed and sendSuccess still runs with the previous
                        // id and addtime.
                        prepareSend.setId(data.getString("_id"));
                        prepareSend.setAddtime(System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendSuccess(prepareSend, MessageTypes.MSG_TYPE_MESSAGE, isRetry);

                    ToastUtils.showToast(mContext,"send success !", Toast.LENGTH_LONG);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    boolean isRetry = true;
                    if (prepareSend.getAddtime() == 0L) {
                        isRetry = false;
                        // Stamped only on the first failure; a failed retry keeps its original
                        // addtime and temp id.
                        prepareSend.setAddtime(System.currentTimeMillis());
                        prepareSend.setTemp_id(String.valueOf(System.currentTimeMillis()));
                    }
                    prepareSend.setSendStatues(SendStatus.FAILED);

                    sendError(prepareSend, MessageTypes.MSG_TYPE_MESSAGE, isRetry);
                }
            });
        }
    }

    /**
     * 发送图片消息，外面需要写对应的发送成功与错误的回调
     *
     * @param prepareSend
     * @param chatUrl     图片的url
     */
    public void sendImg(final MessageData prepareSend, String chatUrl) {

        // Same success and failure handling as sendMessage, reported as MSG_TYPE_PHOTO; here the
        // FAILED status is set before the addtime check, which does not change the outcome.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(mContext, getString(R.string.no_network_notice), Toast.LENGTH_LONG);
        } else {
            MessageApi.sendPhotoMessage(mContext, chatUrl, mClientId, mTalkTo, mClientId, mConversationId, SessionInfo.getToken(), new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                public void handleResponse(JSONObject response) {
                    LogUtils.logDebug(Tag, "SendImg success");
                    boolean isRetry = prepareSend.getAddtime() != 0L ? true : false;
                    try {
                        JSONObject data = response.getJSONObject("data");
                        prepareSend.setId(data.getString("_id"));
                        prepareSend.setAddtime(System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendSuccess(prepareSend, MessageTypes.MSG_TYPE_PHOTO, isRetry);

                    ToastUtils.showToast(mContext,"send success !", Toast.LENGTH_LONG);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.logDebug(Tag, "SendImg error");
                    prepareSend.setSendStatues(SendStatus.FAILED);
                    boolean isRetry = true;
                    if (prepareSend.getAddtime() == 0L) {
                        isRetry = false;
                        prepareSend.setAddtime(System.currentTimeMillis());
                        prepareSend.setTemp_id(String.valueOf(System.currentTimeMillis()));
                    }
                    sendError(prepareSend, MessageTypes.MSG_TYPE_PHOTO, isRetry);
                }
            });
        }

    }

    /**
     * Same flow as sendMessage, reported as MSG_TYPE_RECORD, but with no network pre-check, so an
     * offline send reaches sendError through the Volley error listener and also shows the error
     * text in a toast.
     */
    public void sendAudio(final MessageData prepareSend, String chatUrl) {
        MessageApi.sendAudioMessage(mContext, chatUrl, mClientId, mTalkTo, mClientId, mConversationId, SessionInfo.getToken(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                boolean isRetry = prepareSend.getAddtime() != 0L ? true : false;
                try {
                    JSONObject data = response.getJSONObject("data");
                    prepareSend.setId(data.getString("_id"));
                    prepareSend.setAddtime(System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendSuccess(prepareSend, MessageTypes.MSG_TYPE_RECORD, isRetry);

                ToastUtils.showToast(mContext,"send success !", Toast.LENGTH_LONG);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                boolean isRetry = true;
                prepareSend.setSendStatues(SendStatus.FAILED);
                if (prepareSend.getAddtime() == 0L) {
                    isRetry = false;
                    prepareSend.setAddtime(System.currentTimeMillis());
                    prepareSend.setTemp_id(String.valueOf(System.currentTimeMillis()));
                }
                sendError(prepareSend, MessageTypes.MSG_TYPE_RECORD, isRetry);

                ToastUtils.showToast(mContext,"send error !"+ error.toString(), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Empty in this class; every send callback calls exactly one of these after updating
     * prepareSend, with isRetry true when the object already had an addtime before this attempt.
     */
    protected void sendSuccess(MessageData prepareSend, String chatType, boolean isRetry) {
    }

    protected void sendError(MessageData prepareSend, String chatType, boolean isRetry) {
    }

    /**
     * 发送正在输入
     */
    public void sendFingerTyping() {
        try {
            // Looks up the service through the login id; it sends only when the service exists,
            // its connection state equals 1 and a subscription has produced mChat, and otherwise
            // returns silently.
            if (LoginHelper.getInstance(getApplication(), mLoginId, mToken).getService() == null) {
                return;
            }
            int state = LoginHelper.getInstance(getApplication(), mLoginId, mToken).getService().getConnectionState();
            if (mChat == null || state != 1) {
                return;
            }
            mChat.sendFingerTyping();
        } catch (RemoteException e) {
            Log.e(Tag, e.toString());
        }
    }

    /**
     * Runs on the UI thread through mHandler; msg.obj is the raw String posted by MessageListener,
     * and MessageDispatcher calls back into the handle methods of this activity.
     */
    public void handleMessageUI(Message msg) {
        String message = (String) msg.obj;
        MessageDispatcher.dispatch(message, this);

    }

    @Override
    public void handleMessageText(String message, MessageData msgData) {
        Log.d("BBT_IM", "message type1:" + msgData.getBody().getType());
        // Control messages are not persisted; every other type is saved with the raw message
        // string, keyed by the server message id and marked SUCCESS.
        if (!msgData.getBody().getType().equalsIgnoreCase(MessageTypes.MSG_TYPE_CONTROL)) {
            MessageStore ms = MessageStore.getInstance(getApplicationContext(), mLoginId);
            ms.saveMessage(msgData.getId(),
                    msgData.getConversationId(),
                    msgData.getFrom(),
                    msgData.getTo(),
                    msgData.getAddtime(), message, "", SendStatus.SUCCESS);
        }
    }

    @Override
    public void handlePhoto(MessageData msgData) {
    }

    @Override
    public void handleFingerTyping(MessageData msgData) {
        Log.d("BBT_IM", "message type2:" + msgData.getBody().getType());
    }


    @Override
    public void handleHtml(MessageData msgData) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Every key release sends a typing notice, subject to the checks in sendFingerTyping.
        sendFingerTyping();
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 业务逻辑都需要在这里做登录后的准备工作，可以通过业务需求写入多个需要准备的步骤
     */
    @Override
    public void ready() {
        //历史记录数据准备
        if ((mReadyStatus & READY_HISTRY) == 0) {
            // Each step runs only while its bit is still clear, so a retry from mRetryHandler
            // repeats only the step that has not yet succeeded.
            if (!NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {
                this.initError(1, "get ready err");
            }
            MessageApi.getMessageHistory(mContext, mConversationId, mClientId, 100, 1, mLocalLastTime, 0L, true, SessionInfo.getToken(), new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                public void handleResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            ArrayList<MessageData> list = new ArrayList<MessageData>();
                            // Walks the array from its last element to its first, saving each
                            // entry with its JSON text; the store is fetched for each entry but
                            // keyed by the same login id.
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                JSONObject o = jsonArray.getJSONObject(i);
                                MessageData parse = MessageData.parse(o);
                                MessageStore ms = MessageStore.getInstance(getApplicationContext(), mLoginId);
                                ms.saveMessage(parse.getId(),
                                        parse.getConversationId(),
                                        parse.getFrom(),
                                        parse.getTo(),
                                        parse.getAddtime(), o.toString(), "", SendStatus.SUCCESS);
                            }
                            // Reached only if every entry parsed; a JSONException or a null
                            // response leaves the history bit clear and reports nothing to
                            // readyCheck, so no retry is scheduled.
                            readyCheck(READY_HISTRY);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    readyCheck(READY_FAIL);
                    LogUtils.logDebug(Tag, "获取历史记录失败");
                }
            });
        }
        //加入会话的准备工作
        if ((mReadyStatus & READY_JOIN) == 0) {
            ArrayList<String> users = new ArrayList<>();
            users.add(mClientId);
            users.add("BBBOTParrot");
            users.add("BBBOT");
            MessageApi.joinConversation(mContext, SessionInfo.getToken(), "en_US", 0.0f, 0.0f, mClientId, mConversationId, users, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((JSONObject) response);
                        }

                        public void handleResponse(JSONObject response) {
                            readyCheck(READY_JOIN);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtils.logDebug("加入会话失败");
                            readyCheck(READY_FAIL);
                        }
                    });
        }
    }

    /**
     * 当某一个ready出现异常或者准备完毕的时候调用这个方法
     */
    public void readyCheck(int ready) {
        // Nothing happens while offline: no bit is recorded and no retry is scheduled.
        if (NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {

            // isFirst is true only when no bit has been recorded yet, so the first report never
            // schedules a retry by itself.
            boolean isFirst = mReadyStatus > 0 ? false : true;

            if (ready == READY_FAIL) {
                this.initError(1, "get ready err");
            }
            // Failures are OR-ed in too; READY_FAIL never adds to the mask 6, but it makes later
            // reports count as not first.
            mReadyStatus |= ready;
            // Example: join succeeds first (status 4, isFirst, no retry); history then succeeds
            // (status 6), pending requests are cancelled, updateData and initConversation run, and
            // the status returns to 0. If history had failed instead, the status becomes 32772,
            // initError runs, and ready() is scheduled after 1000 ms with mRetry at 1.
            if ((mReadyStatus & 6) == 6) {
                RequestManager.cancelAll(mContext);
                this.updateData();
                //关键方法，开始进行会话
                this.initConversation();
                //准备完成后重置ready
                mReadyStatus = 0;
            } else {
                // 只有之前已有准备状态时才重试
                if (isFirst || mRetry >= RETRY_GET_HISTORY_COUNT) {
                    return;
                }
                mRetry++;
                mRetryHandler.sendEmptyMessageDelayed(0, mRetry * 1000);
                Log.d("conversation", "会话重新准备中...");
            }
        }
    }

    /**
     * Declared after its first use but initialised with the other fields during construction, so
     * it is non-null before onCreate runs; each message re-enters ready().
     */
    Handler mRetryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ready();
        }
    };

    @Override
    public void onConnetiveChange(boolean isConnetive) {

    }

    /**
     * Binder callbacks for the subscription started by createConversation; they may arrive on a
     * binder thread, so UI work is posted with runOnUiThread.
     */
    public class SubcribeListener extends ISubcribeListener.Stub {

        @Override
        public void onSuccess() throws RemoteException {
            Log.d("BBT_IM", "SubcribeListener sucess and add message listen!");
            //注册事件通道
            mChat = mIConversationManager.getConversation(mConversationId);
            mChat.addMessageListener(mMessageListener);
            mChat.addFingerTypingListener(new MessageListener());
            //历史记录获取
            ConversationBaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // History results go to mHttpCommonListener, whose success callback is
                        // empty, so this request does not feed mReadyStatus.
                        mChat.getRemoteHistory(100, 1, mLocalLastTime, 0L, true, mHttpCommonListener);
                    } catch (RemoteException e) {
                        Log.d("BBT_IM", e.toString());
                    }
                    //订阅调用成功后，表示key验证成功可以走到这里，则可以进入聊天
                    initError(3, "subcribe success");
                }
            });
        }

        @Override
        public void onError(final int code, String error) throws RemoteException {
            ConversationBaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Code 0 only shows a toast. Any other code is handled like a successful
                    // subscription; history is requested only if an earlier onSuccess set mChat.
                    if (code == 0) {
                        Log.d("BBT_IM","authenication failure !");
                        ToastUtils.showToast(mContext, "subcribe error/or subcribed !", Toast.LENGTH_SHORT);
                    } else {
                        Log.d("BBT_IM","subcribe !");
                        // This code already runs on the UI thread, so runOnUiThread executes the
                        // runnable immediately instead of queuing it.
                        ConversationBaseActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (mChat != null) {
                                        mChat.getRemoteHistory(100, 1, mLocalLastTime, 0L, true, mHttpCommonListener);
                                    }
                                } catch (RemoteException e) {
                                    Log.d("BBT_IM", e.toString());
                                }
                                //订阅调用成功后，表示key验证成功可以走到这里，则可以进入聊天
                                initError(3, "subcribe success");
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onEvent(final String event, final String info, final String extra) throws RemoteException {
            ConversationBaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Events are only logged.
                    Log.d("bbt_im", "onEvent: " + event + "-- " + info + "-- " + extra);
                }
            });
        }
    }

    public class MessageListener extends IMessageListener.Stub {

        @Override
        public void onMesssageReceive(String message) throws RemoteException {
            // Wraps the raw string in a Message for mHandler; the log line runs on the calling
            // thread, possibly before the UI thread handles the message.
            Message msg = new Message();
            msg.obj = message;
            mHandler.sendMessage(msg);
            Log.d("bbt_im", "message listen:" + message);
        }
    }

    /**
     * Receives the results of getRemoteHistory; success is ignored and errors are only logged.
     */
    public class HttpCommonListener extends IHttpCommonListener.Stub {

        @Override
        public void onSuccess(String response) throws RemoteException {

        }

        @Override
        public void onError(String error) throws RemoteException {
            Log.d("BBT_IM", "history error:" + error);
        }
    }
}
