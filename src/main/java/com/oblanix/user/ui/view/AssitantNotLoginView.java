/*
 * Inflates a prompt for users who are not logged in and reports the choice through NotLoginCall:
 * the login button passes true to showNext, the try control passes false.
 */
package com.oblanix.user.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblanix.user.R;

public class AssitantNotLoginView implements View.OnClickListener {
	private Context context;
	private View rootView;
	private Button loginButton;
	/**
	 * A TextView rather than a Button, but it is clicked just the same.
	 */
	private TextView tryButton;
	private NotLoginCall callback;
	
	public interface NotLoginCall {
		public void showNext(boolean doLogin);
	}
	
	public AssitantNotLoginView(Context con, NotLoginCall call) {
		context = con;
		callback = call;
	}
	
	/**
	 * Clicks work only after this runs, because bindViews attaches the listeners to the freshly
	 * inflated root.
	 */
	public View createView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.view_assistant_notlogin, null);

		bindViews();
		return rootView;
	}

	private void bindViews() {

		tryButton = (TextView) rootView.findViewById(R.id.btn_try);
		loginButton = (Button) rootView.findViewById(R.id.btn_login);
		
		tryButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) { 
			case R.id.btn_login:
				callback.showNext(true);
				break;
			case R.id.btn_try:
				callback.showNext(false);
				break;
			default:
				break;
					
		}
	}

}
