/*
 * City picker that lists four cities, each with the same label and value, and returns the tapped
 * one to the caller. A tap puts the item's value under the "cityname" extra, sets result code
 * 20002 and finishes. The search field does not filter the list. Its text only switches between
 * showing the list with the hot-city label and showing the no-result view.
 */
package com.oblanix.user.bbtim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblanix.bbtim.testim.ImSelectItemAdapter;
import com.oblanix.bbtim.testim.LabelValueItem;
import com.oblanix.user.R;

import java.util.ArrayList;
import java.util.List;

public class ImPageSelectActivity extends Activity implements AdapterView.OnItemClickListener {

	public static final int ImPageSelectActivityRequest=10002;
	public static final int ImPageSelectActivityResultCode=20002;

	private ImSelectItemAdapter adapter;
	private ListView l_list;
	List<LabelValueItem> listData;
	private LinearLayout l_no_result;
	private TextView tv_city_hot;
	private EditText et_area;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.im_activity_city_select);
		initUI();
	}

	private void initUI() {
		adapter=new ImSelectItemAdapter(this);
		l_list= (ListView) this.findViewById(R.id.l_list);
		l_list.setAdapter(adapter);
		// listData is both handed to the adapter and read by onItemClick, so positions in the list
		// view map to indexes here.
		listData= getItemdata();
		adapter.update(listData);
		l_list.setOnItemClickListener(this);

		l_no_result=(LinearLayout)this.findViewById(R.id.l_no_result);
		tv_city_hot= (TextView) this.findViewById(R.id.tv_city_hot);
		et_area= (EditText) this.findViewById(R.id.et_area);

		et_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the field scrolls to the last item, for example position 3 with the four
				// built-in cities.
				l_list.smoothScrollToPosition(l_list.getCount()-1);
			}
		});


		et_area.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text, even a single space, shows the list; empty text hides it and
				// shows the no-result view instead.
				if (!TextUtils.isEmpty(et_area.getText().toString()))
				{
					l_list.setVisibility(View.VISIBLE);
					l_no_result.setVisibility(View.GONE);
					tv_city_hot.setVisibility(View.VISIBLE);
				}
				else{
					l_list.setVisibility(View.GONE);
					l_no_result.setVisibility(View.VISIBLE);
					tv_city_hot.setVisibility(View.GONE);
				}
			}
		});

	}

	public List<LabelValueItem> getItemdata(){
		List<LabelValueItem> list=new ArrayList<>();

		LabelValueItem   data1=new LabelValueItem ("广州","广州");
		LabelValueItem   data2=new LabelValueItem ("北京","北京");
		LabelValueItem   data3=new LabelValueItem ("上海","上海");
		LabelValueItem   data4=new LabelValueItem ("深圳","深圳");

		list.add(data1);
		list.add(data2);
		list.add(data3);
		list.add(data4);
		return  list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent();
		// The value, not the label, is returned; for the built-in cities they are the same string.
		intent.putExtra("cityname",listData.get(position).getValue());
		setResult(ImPageSelectActivityResultCode,intent);
		finish();
	}
}
