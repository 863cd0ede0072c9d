/*
 * Edit screen titled "Edit" that lists a fixed set of three label/value rows under a "Hotel
 * Booking" header, with a delete button drawn from an icon font in the app assets.
 */
package com.oblanix.user.bbtim.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.bbtim.IMTitleBarActivity;
import com.oblanix.bbtim.testim.ImEditAdapter;
import com.oblanix.bbtim.testim.LabelValueItem;
import com.oblanix.user.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImEditActivity extends IMTitleBarActivity {

	public static final int ImEditActivityRequestCode=10003;
	public static final int ImEditActivityResultCode=20003;


	private ImEditAdapter adapter;
	private ListView eidtList;
	private List<LabelValueItem> dataList;
	private TextView tv_head;
	private TextView btn_del;

	private Typeface typeface;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMoreVisable(View.GONE);
		setTitleText("Edit");
		setContentView(R.layout.im_activity_edit);
		// Loaded before initUI, which applies it to the delete button.
		typeface= Typeface.createFromAsset(getAssets(), "iconfont"+ File.separator+"iconfont.ttf");
		initUI();
	}

	private void initUI() {
		dataList=new ArrayList<>();
		adapter=new ImEditAdapter(this);
		eidtList = (ListView)findViewById(R.id.l_list);
		tv_head = (TextView) this.findViewById(R.id.tv_head);
		btn_del = (TextView) this.findViewById(R.id.btn_del);
		btn_del.setTypeface(typeface);
		tv_head.setText("Hotel Booking");
		eidtList.setAdapter(adapter);
		// getTestData assigns a new list to dataList, so the empty list created at the top of
		// initUI is discarded.
		adapter.update( getTestData());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds three rows in order: a date, an address and an example hint.
	 */
	private List<LabelValueItem> getTestData(){
		dataList=new ArrayList<>();

		LabelValueItem data=new LabelValueItem("Data","1 jun 1992");
		LabelValueItem address=new LabelValueItem("Address","示例市示例区示例路");
		LabelValueItem hint=new LabelValueItem("eg.","吃喝拉萨");

		dataList.add(data);
		dataList.add(address);
		dataList.add(hint);

		return dataList;
	}
}
