/*
 * Demo launcher whose button opens ConversationActivity as a CS conversation for a fixed test
 * user, but only while mIsLogined is true; otherwise it toasts that the IM service failed to
 * start.
 */
package com.oblanix.bbtim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.oblanix.bbtim.im.ChannelNames;
import com.oblanix.user.bbtim.activity.ConversationActivity;

public class ConversationEntryActivity extends AppCompatActivity {


    boolean mIsLogined;
    Context mContext;

    String TEST_USER_ID = "testuser";
    String TEST_ORDER_ID = "100002000030000";
    String mTestCSId = "agent@support.example";
    String mTestOrderId = "BBTOU10000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_chat_demo);
         mContext = this;
         mIsLogined = false;
         initIm();
         ((Button) this.findViewById(R.id.custom)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             if (mIsLogined) {
                 // These extra keys match the ones read in ConversationBaseActivity.onCreate; the
                 // talk-to id is given the empty channel prefix.
                 Intent intent = new Intent(mContext, ConversationActivity.class);
                 intent.putExtra("conversation_type", "CS");
                 intent.putExtra("loginId", TEST_USER_ID);
                 intent.putExtra("talkTo", ChannelNames.withEmptyPrefix(mTestCSId));
                 startActivity(intent);
             } else {
                 Toast.makeText(getApplicationContext(),"im 服务启动失败",Toast.LENGTH_LONG).show();
             }
         }
         });
    }

    void initIm() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
