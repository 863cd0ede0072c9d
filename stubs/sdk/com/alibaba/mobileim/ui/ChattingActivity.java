// Stand-in for the Alibaba IM SDK (not served by any registry): the chat page, a plain screen naming whom the chat is with (no chat server).
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChattingActivity extends Activity {
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_GROUP_ID = "groupId";
	public static final String EXTRA_APP_KEY = "appKey";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(Color.WHITE);
		text.setTextColor(Color.BLACK);
		text.setText("Chat: " + getIntent().getStringExtra(EXTRA_USER_ID) + "\n(chat is not available)");
		setContentView(text);
	}
}
