/*
 * Lets the user pick an address on a map or from one of three lists: nearby places, past addresses
 * and addresses that carry a type label. The values in the starting Intent set tag, which chooses
 * the pair of server paths used for the two saved lists. Each camera move on the map runs a nearby
 * search, and its results fill the shared addDetails list. The history and labelled lists load on
 * demand, and hisNeedChange and tagNeedChange decide whether a tab reuses the cached list or
 * fetches it again. Tapping a row, returning from ActivityAddress, or starting with an "address"
 * extra sets userData, and the confirm button returns it to the caller.
 */
package com.oblanix.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.map.BBTRoutSearchHelper;
import com.oblanix.user.map.BBTLocationCallback;
import com.oblanix.map.IRoutSearchBase;
import com.oblanix.map.LocationHelper;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.config.LocalResource;
import com.oblanix.user.network.Entity.AddDetail;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.adapter.AddDetailAdapter;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.dialog.DialogAddType;
import com.oblanix.user.ui.dialog.DialogSure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchActivityNew extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static final String TAG = "PoiSearchActivityNew";
	private ImageView btn_locate,btn_close;
	
	private FrameLayout v_map,l_map;
	private TextView tv_currentadd,listFoot;
	private EditText et_detail;
	/**
	 * Server path for the past-address list, chosen in onCreate from tag.
	 */
	String hisUrl;
	/**
	 * 1, 2 or 3. It picks the URL pair and is sent as the address category in setAddType and
	 * clearAddType calls.
	 */
	int tag;
	String tagUrl;
	Context context;
	
	private TextView tv_nodata,btn_search;
	private ListView list_add;
	private List<AddDetail> addTagDetails;//收藏备注地址列表
	private List<AddDetail> addHisDetails;//历史地址列表
	/**
	 * Nearby results. They are replaced on every camera move, even while another tab is shown.
	 */
	private List<AddDetail> addDetails;
	private AddDetailAdapter addDetailAdapter;
	private DialogSure dialogSure;
	boolean hisNeedChange=true;//历史地址数据是否需要重新加载
	boolean tagNeedChange=true;//收藏备注地址数据是否需要重新加载
	private TextView btn_nearby,btn_history,btn_favourite;
	/**
	 * Address sent back on confirm. It stays null until a row is tapped, a search result returns,
	 * or an "address" extra is given; while null, confirm does nothing.
	 */
	private AddDetail userData;
	
	private Dialog dialog;
	private DialogAddType addtypeDialog;
	private int dataType = 1;//1为附近地址  2为历史地址  3为备注地址
	
	
	
	BBTLocationCallback mBBTLocationCallback;
	LocationHelper mBBTLocation;
	private IRoutSearchBase mBBTIRoutSearchBase;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_select_new);
		context = this;
		initUI(savedInstanceState);

		if(getIntent().getBooleanExtra("isBuy", false))
		{
			// With isBuy true, a "take" tag gives 3 and any other tag gives 2. Without isBuy, tag
			// is 1.
			if(getIntent().getStringExtra("tag").equals("take"))
			{
				tag = 3;
			}else {
				tag = 2;
			}
		}else
		{
			tag = 1;
		}

		// Each tag value maps to its own history and labelled-list endpoints. For example, tag 3
		// uses the send-address paths.
		if(tag==1){
			hisUrl = "User/get_user_address";
			tagUrl = "User/get_user_address_has_type";
		}else if(tag==2)
		{
			hisUrl = "User/get_user_buy_address";
			tagUrl = "User/get_user_buy_address_has_type";
		}else if(tag==3)
		{
			hisUrl = "User/get_user_send_address";
			tagUrl = "User/get_user_send_address_has_type";
		}
	}
	
	private void initUI(Bundle savedInstanceState){
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		int width = dm.widthPixels;
		
		addTagDetails=new ArrayList<AddDetail>();
		addHisDetails=new ArrayList<AddDetail>();
		addDetails=new ArrayList<AddDetail>();
		addDetailAdapter=new AddDetailAdapter(this);
		addDetailAdapter.setLayoutInflater(getLayoutInflater());
		addDetailAdapter.update(addDetails);
		
		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		list_add = (ListView) findViewById(R.id.list_add);
		list_add.setAdapter(addDetailAdapter);
		list_add.setOnItemClickListener(this);
		
		btn_locate =  (ImageView) findViewById(R.id.btn_locate);
		btn_locate.setOnClickListener(this);		

		findViewById(R.id.btn_confirm).setOnClickListener(this);
		
		btn_nearby=(TextView) findViewById(R.id.btn_nearby);
		btn_history=(TextView) findViewById(R.id.btn_history);
		btn_favourite=(TextView) findViewById(R.id.btn_favourite);
		btn_nearby.setOnClickListener(this);
		btn_history.setOnClickListener(this);
		btn_favourite.setOnClickListener(this);
		btn_nearby.setSelected(true);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		
		et_detail = (EditText) findViewById(R.id.et_detail);
		
		btn_search=(TextView) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		tv_currentadd = (TextView) findViewById(R.id.tv_currentadd);
		tv_currentadd.setOnClickListener(this);
		// Icon actions on list rows are wired only when both a token and a phone number exist.
		// Otherwise tapping the icon does nothing.
		if(!TextUtils.isEmpty(KMApplication.getInstance().getToken())&&!TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone()))
			setIconClick();
		
		l_map = (FrameLayout) findViewById(R.id.l_map);
		// The cast requires l_map to sit in a LinearLayout. Setting its height to the screen width
		// makes the map square; a 1080 px wide screen gives a 1080 px tall map.
		LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) l_map.getLayoutParams();
		linearParams.height = width;
		l_map.setLayoutParams(linearParams);
		
		v_map = (FrameLayout) findViewById(R.id.v_map);
		
		initMap(savedInstanceState);
		

		// Pre-fills the detail area and userData from the caller's extras. A missing lat or lon
		// becomes 0, so confirming at once returns what was passed in.
		if(getIntent().hasExtra("address")){
			tv_currentadd.setVisibility(View.VISIBLE);
			btn_search.setVisibility(View.GONE);
			findViewById(R.id.l_detail).setVisibility(View.VISIBLE);
			tv_currentadd.setText(getIntent().getStringExtra("address"));
			et_detail.setText(getIntent().getStringExtra("addressdetail"));
			
			userData = new AddDetail();
			userData.setAdd_detail(getIntent().getStringExtra("address"));
			userData.setLat(getIntent().getDoubleExtra("lat", 0D));
			userData.setLon(getIntent().getDoubleExtra("lon", 0D));
		}
	}
	private void initMap(Bundle savedInstanceState){
		// The searcher owns the map in v_map and must receive the lifecycle calls forwarded in
		// onPause, onResume and onDestroy.
		mBBTIRoutSearchBase = BBTRoutSearchHelper.createSearcher(4, this,  R.id.v_map);
		mBBTIRoutSearchBase.onCreate(savedInstanceState);
		mBBTIRoutSearchBase.onMapready(new BBTRoutSearchHelper.MapReady() {
			@Override
			public void onMapReady() {
				String cityShortName = KMApplication.getInstance().getCityShortName();
				// Draws the outline of the current city from its stored coordinates.
				mBBTIRoutSearchBase.polygon(KMApplication.getInstance().getCityManager().loadCityDescription(cityShortName).getCoordinatesList(),true);
				// The camera listener is registered before this callback moves the camera, so
				// every later move, including the one just below, can feed searchNearby.
				mBBTIRoutSearchBase.onCameraChange(new BBTRoutSearchHelper.CameraChange() {
					@Override
					public void onCameraChange(double lat, double lon) {
						searchNearby(lat,lon);
					}
				});
				// A passed-in position takes priority. Without one, the device location is
				// requested and the camera is moved once it arrives.
				if(getIntent().hasExtra("lat")){
					mBBTIRoutSearchBase.changeCamera(getIntent().getDoubleExtra("lat",23.131285 ),getIntent().getDoubleExtra("lon", 113.328695));
				} else{
					locate();
				}

			}
		});
	}
	

	
	/**
	 * 点击地址列表的图标设置或删除地址标签的点击事件
	 */
	private void setIconClick(){
	addDetailAdapter.setIconClick(new AddDetailAdapter.IconClick() {
			
			@Override
			public void iconClick(final int position) { 
				// Only the history tab (2) and the labelled tab (3) react to the icon. On the
				// nearby tab the tap is ignored.
				if(dataType == 2) {//历史地址设置标签
					if(addtypeDialog == null)
						addtypeDialog = new DialogAddType(PoiSearchActivityNew.this);
					// The type dialog is created once and reused. Its callback runs after the user
					// picks an option.
					addtypeDialog.showAddTypeSelect(true, new DialogAddType.AddTypeCall() {
						
						@Override
						public void setAddTypeCall(int which) { 
							// The position is resolved against addHisDetails when the choice is
							// made, so the list must not have changed since the icon was tapped.
							final int id = addHisDetails.get(position).getAdd_id();
							addtypeDialog.dismiss();
							// addtype simply mirrors tag (1 to 3). It stays 0 only if tag holds
							// some other value.
							int addtype = 0;
							if(tag==1)
								addtype=1;
							else if(tag==2)
								addtype=2;
							else if(tag==3)
								addtype=3;
							int type;
							// Maps the dialog choice to the type code sent to the server. For
							// example, choice 1 with tag 2 sends addtype "2" and type "4".
							switch (which) {
							case 1:
								type=4;
								break;
							case 2:
								type=3;
								break;
							case 3:
								type=2;
								break;
							case 4:
								// Choice 4 ends the callback after the dialog is closed. No
								// progress dialog is shown and no request is sent.
								return;
							default:
								type=0;
								break;
							}
							dialog = CustomProgress.show(PoiSearchActivityNew.this,
									getString(R.string.loading), true, null);
							KMApplication.getInstance().setAddType(TAG, context,
									id + "", addtype + "", type + "",
									reqAddTypeSuccessListener(position),
									reqErrorListener());
						}
					});
				}else if(dataType == 3){//删除备注标签
					int addtype=0;
					if(tag==1)
						addtype=1;
					else if(tag==2)
						addtype=2;
					else if(tag==3)
						addtype=3;
					// On the labelled tab the icon removes the label, after a confirmation dialog.
					setDelTagAllDialog(addTagDetails.get(position).getAdd_id(), addtype, position);
				}
			}
		});
	}
	
	
	/**
	 * 在历史地址列表尾部添加或移除"点击清除历史记录"
	 */
	private void addFooterView(boolean isadd){
		// The footer TextView is built once and kept, so later calls only attach or detach it.
		if(listFoot==null){
			listFoot = new TextView(this);
			// Copies tv_nodata's layout width and height so the footer lines up with the
			// empty-state text.
			listFoot.setLayoutParams(new AbsListView.LayoutParams(tv_nodata.getLayoutParams().width,tv_nodata.getLayoutParams().height));
			// 17 is the value of Gravity.CENTER.
			listFoot.setGravity(17);
			listFoot.setPadding(0, 10, 0, 0);
			listFoot.setText(getString(R.string.clear_search_history));
			listFoot.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					setDelAllDialog();
				}
			});
			if(isadd)
				list_add.addFooterView(listFoot);
		}else{
			if(isadd){
				// The footer is the only footer this list ever gets, so a count of zero means it
				// is not attached yet; this stops it being added twice.
				if(list_add.getFooterViewsCount()==0)
					list_add.addFooterView(listFoot);
			}else
				list_add.removeFooterView(listFoot);
		}
		
	}
	
	/**
	 * 用来设置中间提醒文字       
	 */
	private void setNodata(String text,boolean title) {
		// When hiding, the text argument is ignored and the old text stays in the view.
		if(title){
			tv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText(text);
		}else{
			tv_nodata.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		mBBTIRoutSearchBase.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBBTIRoutSearchBase.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBBTIRoutSearchBase.onDestroy();
		// Cancels the requests VolleyRequestUtil holds under TAG. TAG is the tag passed to every
		// KMApplication request made here.
		VolleyRequestUtil.cancelRequestsByTag(TAG);
	}
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		// The position indexes whichever list the current tab shows, so dataType must match what
		// the adapter currently displays.
		if(dataType == 1){
			userData = addDetails.get(position);
		}
		if(dataType == 2){
			userData = addHisDetails.get(position);
		}
		if(dataType == 3){
			userData = addTagDetails.get(position);
		}
		tv_currentadd.setVisibility(View.VISIBLE);
		btn_search.setVisibility(View.GONE);
		findViewById(R.id.l_detail).setVisibility(View.VISIBLE);
		tv_currentadd.setText(userData.getAdd_detail());
		// The editable detail field is filled from the entry's name. Confirm later sends this
		// field's text, not the name stored in userData.
		et_detail.setText(userData.getAdd_name());
		mBBTIRoutSearchBase.changeCamera(userData.getLat(), userData.getLon());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NORMALRESULTTCODE brings back a chosen address. NORMALRESULTTCODE2 only asks for the
		// device location to be fetched again.
		if (requestCode == LocalResource.NORMALREQUESTCODE && resultCode == LocalResource.NORMALRESULTTCODE) {
			tv_currentadd.setVisibility(View.VISIBLE);
			btn_search.setVisibility(View.GONE);
			findViewById(R.id.l_detail).setVisibility(View.VISIBLE);
			tv_currentadd.setText(data.getStringExtra("add"));
			et_detail.setText(data.getStringExtra("adddetail"));
			// If userData came from onItemClick, it is the list's own element, so the setters
			// below also change that list entry.
			if(userData==null)
				userData = new AddDetail();
			userData.setAdd_detail(data.getStringExtra("add"));
			userData.setAdd_name(data.getStringExtra("adddetail"));
			userData.setLat(data.getDoubleExtra("lat", 0D));
			userData.setLon(data.getDoubleExtra("lon", 0D));
			 
			mBBTIRoutSearchBase.changeCamera( data.getDoubleExtra("lat", 0D),
					data.getDoubleExtra("lon", 0D));
		}
		if (requestCode == LocalResource.NORMALREQUESTCODE && resultCode == LocalResource.NORMALRESULTTCODE2) { 
			locate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//附近地址搜索回调
	BBTRoutSearchHelper.SearchOrGEOCallback searchOrGEOCallback=new BBTRoutSearchHelper.SearchOrGEOCallback() {
		@Override
		public void googleLocateTOAddress(List<AddDetail> mAddDetails) {
			// With the "Buy" extra set, the first nearby result gets a label as its name so it
			// stands out in the list.
			if(getIntent().getBooleanExtra("Buy",false) && !mAddDetails.isEmpty()){
				mAddDetails.get(0).setAdd_name(" ("+getString(R.string.use_nearby_location_to_buy)+") ");
			}
			// The cached nearby list is always replaced, but the screen changes only while the
			// nearby tab is selected.
			addDetails.clear();
			addDetails.addAll(mAddDetails);
			if(dataType == 1){
				if(mAddDetails.size() <= 0){
					setNodata(getString(R.string.m_no_data), true);
				}
				addDetailAdapter.update(addDetails);
				if(!addDetails.isEmpty()){
					// The top result's address is shown as the current address; userData is not
					// changed here.
					tv_currentadd.setText(addDetails.get(0).getAdd_detail());
				}
				addDetailAdapter.notifyDataSetChanged();
				list_add.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void erroCall(String m) {
			// A failed search shows the empty state only on the nearby tab. addDetails keeps its
			// previous contents.
			if(dataType == 1){
				setNodata(getString(R.string.m_no_data), true);
			}
		}
	};
	
	/**
	 * 附近地址
	 * @param lat
	 * @param lon
	 */
	private void searchNearby(double lat,double lon){
		// Hides the stale list and the empty text while the new search runs. The search itself
		// runs on every tab.
		if(dataType == 1){
			setNodata(getString(R.string.m_no_data), false);
			list_add.setVisibility(View.GONE);
		}
		mBBTIRoutSearchBase.searchNearBy(lat,lon,"",searchOrGEOCallback );
	}
	
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.btn_locate:
			locate();
			break;
		case R.id.btn_confirm:
			// Without a selection, confirm neither sets a result nor closes the screen.
			if(userData!=null){
				Intent intent = new Intent();
				intent.putExtra("add", userData.getAdd_detail());
				intent.putExtra("adddetail", et_detail.getText().toString());
				intent.putExtra("lat", userData.getLat());
				intent.putExtra("lon", userData.getLon());
				intent.putExtra("add_id", userData.getAdd_id());
				// A result is set only for the "take" and "buy" tags. In other cases finish()
				// returns the Activity's default result code with no data.
				if("take".equals(getIntent().getStringExtra("tag"))){
					setResult(BaseOrderActivity.MAPRESULTCODE, intent);
				}
				if("buy".equals(getIntent().getStringExtra("tag"))){
					setResult(BaseOrderActivity.MAPRESULTCODE, intent);
				}
				finish();
			}
			break;
		case R.id.tv_currentadd:
			intentToAddressSearch();
			break;
		case R.id.btn_search:
			intentToAddressSearch();
			break;
		case R.id.btn_nearby://点击附近地址
			// Switching back to nearby detaches the clear-history footer and redraws from the
			// cached addDetails without a new search.
			dataType=1;

			addFooterView(false);
			btn_nearby.setSelected(true);
			btn_favourite.setSelected(false);
			btn_history.setSelected(false);
			if(addDetails.size() == 0){
				list_add.setVisibility(View.GONE);
				setNodata(getString(R.string.m_no_data), true);
			}else{
				setNodata(getString(R.string.m_no_data), false);
				addDetailAdapter.update(addDetails);
				addDetailAdapter.notifyDataSetChanged();
				list_add.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_history://点击历史地址类型
			dataType=2;
			btn_history.setSelected(true);
			btn_favourite.setSelected(false);
			btn_nearby.setSelected(false);
			// Both saved lists need a token and a phone number. Without them the tab shows its
			// empty text and never calls the server.
			if (TextUtils.isEmpty(KMApplication.getInstance().getToken())||TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone()))
			{
				list_add.setVisibility(View.GONE);
				setNodata(getString(R.string.o_no_his_add), true);
			}else {
				// The cache is reused only when it holds items and no later change has marked it
				// stale. An empty cache always triggers a refetch.
				if(addHisDetails.size()!=0&&!hisNeedChange){
					addDetailAdapter.update(addHisDetails);
					addDetailAdapter.notifyDataSetChanged();
					addFooterView(true);//点击清除历史记录
					setNodata(getString(R.string.o_no_his_add), false);
					list_add.setVisibility(View.VISIBLE);
				}else{
					list_add.setVisibility(View.GONE);
					setNodata(getString(R.string.o_no_his_add), false);
					// The progress dialog is kept in the dialog field so that the success, failure
					// and error listeners can close it.
					dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
					KMApplication.getInstance().getUserAddHistory(TAG, context,hisUrl,
							reqAddHisSuccessListener(), reqErrorListener());
				}
			}
			break;
		case R.id.btn_favourite://点击收藏地址类型
			dataType=3;

			addFooterView(false);
			btn_favourite.setSelected(true);
			btn_history.setSelected(false);
			btn_nearby.setSelected(false);
			if (TextUtils.isEmpty(KMApplication.getInstance().getToken())||TextUtils.isEmpty(KMApplication.getInstance().getUserInfo().getUserPhone()))
			{
					list_add.setVisibility(View.GONE);
					setNodata(getString(R.string.o_no_fav_add), true);
			}else {
				// Same cache rule as history, using tagNeedChange. This tab never shows the
				// footer.
				if(addTagDetails.size()!=0&&!tagNeedChange){
					addDetailAdapter.update(addTagDetails);
					addDetailAdapter.notifyDataSetChanged();
					setNodata(getString(R.string.o_no_fav_add), false);
					list_add.setVisibility(View.VISIBLE);
				}else{
					list_add.setVisibility(View.GONE);
					setNodata(getString(R.string.o_no_fav_add), false);
					dialog = CustomProgress.show(this, getString(R.string.loading), false, null);
					KMApplication.getInstance().getUserAddHistory(TAG, context,tagUrl,
							reqAddTagSuccessListener(), reqErrorListener());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 进入到地址搜索界面
	 */
	private void intentToAddressSearch(){
		Intent intent=new Intent(this, ActivityAddress.class);
		// Repeats the tag mapping from onCreate and passes the result to the search screen as an
		// int.
		if(getIntent().getBooleanExtra("isBuy", false)) 
		{
			if(getIntent().getStringExtra("tag").equals("take"))
			{
				intent.putExtra("tag", 3);
			}else {
				intent.putExtra("tag", 2);
			}
		}else {
			intent.putExtra("tag", 1);
		}
		startActivityForResult(intent, LocalResource.NORMALREQUESTCODE);
	}
	
	/**
	 * 历史地址请求成功
	 * @return
	 */
	public Response.Listener<JSONObject> reqAddHisSuccessListener() { 
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {  
				try {
					int error = response.getInt("error");
					// Closing happens only after getInt succeeds. If "error" is missing, the
					// JSONException branch closes the dialog instead.
					dialogDismiss();
					if (error == 0) {  
						JSONObject jsonObject = response.getJSONObject("data");
						JSONArray addarray = jsonObject.getJSONArray("address_list");
						addHisDetails.clear();
						for(int i=0;i<addarray.length();i++){
							AddDetail addDetail = AddDetail.parse(addarray.getJSONObject(i));
							// Every parsed history entry is marked with address type 1.
							addDetail.setAddType(1);
							addHisDetails.add(addDetail);
							addDetailAdapter.update(addHisDetails);
							addDetailAdapter.notifyDataSetChanged();
						}
						// The footer is attached only when there are entries. An empty result
						// shows the no-history text instead.
						if(addHisDetails.size() > 0){ 
							addFooterView(true);//点击清除历史记录
							list_add.setVisibility(View.VISIBLE);
						}else {
							setNodata(getString(R.string.o_no_his_add), true);
						}
						// The cache is marked fresh only after a successful parse. Server errors
						// and parse failures leave the flag set, so the next tab click fetches
						// again.
						hisNeedChange = false;
					} else {
						ResponseErrorHandler.handleError(response, PoiSearchActivityNew.this, true);
					}
				} catch (JSONException e) {
					setNodata(getString(R.string.o_no_his_add), true);
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * 请求成功：收藏地址处理
	 * @return
	 */
	public Response.Listener<JSONObject> reqAddTagSuccessListener() {
		return new Response.Listener<JSONObject>() { 
			@Override
			public void onResponse(JSONObject response) {  
				try {
					int error = response.getInt("error");
					dialogDismiss();
					// The list is made visible inside the loop, so an empty result leaves it
					// hidden and shows the no-labels text.
					if (error == 0) {
						JSONObject jsonObject = response.getJSONObject("data");
						JSONArray arr = jsonObject.getJSONArray("address_list");
						addTagDetails.clear(); 
						for(int i=0;i<arr.length();i++){
							AddDetail addDetail = AddDetail.parse(arr.getJSONObject(i)); 
							addTagDetails.add(addDetail);
							addDetailAdapter.update(addTagDetails);
							addDetailAdapter.notifyDataSetChanged();
							list_add.setVisibility(View.VISIBLE);
						}
						if(addTagDetails.size()==0)//请求成功但是没有数据
							setNodata(getString(R.string.o_no_fav_add), true);
						tagNeedChange = false;
					} else {
						ResponseErrorHandler.handleError(response, PoiSearchActivityNew.this, true);
					}
				} catch (JSONException e) {
					setNodata(getString(R.string.o_no_fav_add), true);
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}
	

	public Response.Listener<JSONObject> reqAddTypeSuccessListener(final int position) {  
		// dataType and the entry are read now, while the request is being made. Because of this,
		// the reply still removes the right entry even if the user has switched tabs in between.
		final int reqType = dataType;
		final AddDetail item = reqType==2 ? addHisDetails.get(position) : (reqType==3 ? addTagDetails.get(position) : null);
		return new Response.Listener<JSONObject>() { 
			@Override
			public void onResponse(JSONObject response) { 
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error == 0) {
						
						/*
						 * 从当前列表中移除该地址
						 */
						if(reqType==2){
							// This removes the entry that was clicked from its own list. The
							// adapter is refreshed only while that tab is still shown.
							addHisDetails.remove(item);
							if(dataType==2){
								addDetailAdapter.update(addHisDetails);
								addDetailAdapter.notifyDataSetChanged();
							}
						}else if(reqType==3){
							addTagDetails.remove(item);
							if(dataType==3){
								addDetailAdapter.update(addTagDetails);
								addDetailAdapter.notifyDataSetChanged();
							}
						} 
						// Both caches are marked stale after any successful label change, so both
						// tabs refetch the next time they are opened.
						hisNeedChange = true;
						tagNeedChange = true;
					} else {
						ResponseErrorHandler.handleError(response, PoiSearchActivityNew.this, true);
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}
	
	private void setDelAllDialog() {
		showRemindDialog(true, true, getString(R.string.cancel), getString(R.string.ok), "", getString(R.string.delete_address_history), R.drawable.general_icon_popup_attention_red, new DialogSure.SureCallBack() {
			
			@Override
			public void dialogCall(boolean ischoose) {
				if (ischoose) {
					dialog = CustomProgress.show(PoiSearchActivityNew.this, null, false, null);
					// Sends tag as the category whose history is cleared.
					KMApplication.getInstance().clearAddType(TAG, context, tag+"",reqClearSuccessListener(), reqErrorListener());
				}
			}
		});
	}
	
	/**
	 * 仅用于删除收藏的备注标签
	 */
	private void setDelTagAllDialog(final int id,final int addtype,final int position) {
		showRemindDialog(true, true, getString(R.string.cancel), getString(R.string.ok), getString(R.string.o_del_add_his_tag), getString(R.string.o_del_add_his), R.drawable.general_icon_popup_attention_red, new DialogSure.SureCallBack() {
			
			@Override
			public void dialogCall(boolean ischoose) {
				if (ischoose) {
					dialog = CustomProgress.show(PoiSearchActivityNew.this,
							getString(R.string.loading), true, null);
					// Sends type "0", the same code the history dialog uses in its default branch,
					// to remove the label from this entry.
					KMApplication.getInstance().setAddType(TAG, context,
							id + "", addtype + "", "0",
							reqAddTypeSuccessListener(position),
							reqErrorListener());
				}
			}
		});
	}
	public void showRemindDialog(boolean isshowcancel,boolean isshowok,String cancel,String sure,String title,String content,int icon,DialogSure.SureCallBack callBack){
		// A single DialogSure is reused. Its content and callback are replaced on every call, so
		// only the latest callback runs.
		if(dialogSure==null){
			dialogSure = new DialogSure(this);
		}
		dialogSure.setContent( isshowcancel,  isshowok,  cancel,  sure,  title,  content,  icon);
		dialogSure.setCallback(callBack);
		dialogSure.show();
	}
	
	/**
	 * 点击历史地址里面的"点击清除历史记录"的请求成功
	 * @return
	 */
	public Response.Listener<JSONObject> reqClearSuccessListener() {
		// On success the list is hidden, but addHisDetails is not emptied. Setting hisNeedChange
		// makes the next history click fetch again instead of showing the cleared entries.
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int error = response.getInt("error");
					dialogDismiss();
					if (error == 0) { 
						list_add.setVisibility(View.GONE);
						setNodata( getString(R.string.o_no_his_add),true);
						hisNeedChange = true;
					} else {
						ResponseErrorHandler.handleError(response, PoiSearchActivityNew.this, true);
					}
				} catch (JSONException e) {
					dialogDismiss();
					e.printStackTrace();
				}
			}
		};
	}
	
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) { 
				dialogDismiss();
				ToastUtils.showMessageOnce(PoiSearchActivityNew.this, getString(R.string.network_error1));
			}
		};
	}

	/**
	 * 隐藏加载对话框
	 */
	private void dialogDismiss(){
		// dialog holds only the most recently shown progress dialog. An earlier one replaced in
		// this field is not closed here.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}


	private void locate(){
		// The helper is created lazily and set back to null after the first fix or in onStop, so
		// each call to locate gets one position.
		if(mBBTLocation==null){
			mBBTLocation =new LocationHelper(getApplicationContext());
		}
		mBBTLocationCallback=new BBTLocationCallback() {
			@Override
			public void onChange(String provider, double latitude, double longitude,float speed, String address) {
				// Moves the camera, which in turn starts a nearby search through the camera
				// listener.
				if(context!=null){
					mBBTIRoutSearchBase.changeCamera(latitude, longitude);
				}
				// Stops and releases the helper after the first reading, so the location is used
				// only once.
				if(mBBTLocation!=null){
					mBBTLocation.stopLocation();
					mBBTLocation.release();
					mBBTLocation=null;
				}
			}
		};
		mBBTLocation.startLocation(AppUtils.getLocationProvider(), 2, 1000, mBBTLocationCallback);

	}

	@Override
	protected void onStop() {
		// Stops a location request that is still waiting, so no update arrives while the screen is
		// hidden.
		if(mBBTLocation!=null){
			mBBTLocation.stopLocation();
			mBBTLocation.release();
			mBBTLocation=null;
		}
		super.onStop();
	}
}
