/*
 * Shows the first-launch welcome pages, keeping a RadioGroup of page indicators in step with the
 * WelcomeView pager. Pressing the welcome button stores isFirst as false, opens NewHomeActivity
 * and closes this screen, so it is not returned to with back.
 */
package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.ui.view.WelcomeView;

public class WelcomePageActivity extends Activity implements WelcomeView.OnViewChangeListener{
	private WelcomeView welcomeView;
	private RadioGroup l_radio;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_page);
		initUI();
	}
	
	private void initUI() {
		l_radio = (RadioGroup)findViewById(R.id.l_radio);
		welcomeView  = (WelcomeView)findViewById(R.id.l_scroll);
		welcomeView.SetOnViewChangeListener(this);
		findViewById(R.id.btn_welcome).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KMApplication.getInstance().getSharedPreferences().setBoolean("isFirst", Boolean.valueOf(false));
				startActivity(new Intent(WelcomePageActivity.this,NewHomeActivity.class));
				WelcomePageActivity.this.finish();
			}
		});
		// Starts with the first indicator selected to match the pager's initial page.
		l_radio.check(l_radio.getChildAt(0).getId());
	}
	@Override
	public void OnViewChange(int view) {
		// Page index 2 hides the indicators; the radio button at the same index is still checked,
		// so the group needs a child for every page index.
		if(view == 2){
			l_radio.setVisibility(View.GONE);
		}else{
			l_radio.setVisibility(View.VISIBLE);
		}
		l_radio.check(l_radio.getChildAt(view).getId());
	}
}
