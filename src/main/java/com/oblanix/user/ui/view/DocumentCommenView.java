/*
 * Builds and drives a document delivery order form. createView inflates the layout and wires every
 * control to onClick, which collects the pickup day and time, sender address, receiving area,
 * parcel type, weight and sender details into one TextBundle. Each change that can affect the
 * price calls fetchDeliveryTime, which asks KMApplication for price and time once the required
 * fields are filled; the reply fills the price and distance labels. The next button submits the
 * bundle through vxtCreateOrder and passes the parsed VxtOrderDetail to NextClickListener. The
 * context is cast to Activity throughout, and picker results reach that activity, which can feed
 * values back through onAddressSelected and setSenderInfo.
 */
package com.oblanix.user.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.assets.CurrencyFormat;
import com.oblanix.user.common.AppUtils;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.TextBundle;
import com.oblanix.user.network.Entity.VxtOrderDetail;
import com.oblanix.user.network.WebViewLauncher;
import com.oblanix.user.ui.activity.PoiSearchActivityNew;
import com.oblanix.user.ui.dialog.CustomProgress;
import com.oblanix.user.ui.pop.CityAreaSelectPop;
import com.oblanix.user.ui.pop.DataTimeSelectPop;
import com.oblanix.user.ui.pop.PopSelect;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentCommenView implements View.OnClickListener {

	/**
	 * Request code for the contact picker started by pickContact.
	 */
	public final static int REQUEST_PICK_CONTACT = 120 ;
	/**
	 * Request code of the sender address search; onAddressSelected only applies a result carrying
	 * this code.
	 */
	public static int REQUEST_SEND_ADDRESS = 1002;
	public static int REQUEST_GET_ADDRESS = 1001;

	private View rootView;
	private EditText sendAddrEdit;
	private EditText remarkEdit;
	private TextView sendAddrView;
	private EditText getAddrEdit;
	private TextView getAddrView;
	private TextView todayView;
	private TextView tomorrowView;
	private TextView weightView;
	private TextView typeView;
	private Button nextButton;
	private TextView distanceView;
	private BeanSelect selectedWeight;
	private BeanSelect selectedType;
	private PopSelect typePop;
	private PopSelect weightPop;
	private TextView servicePriceView;
	private TextView pickupTimeView;
	/**
	 * Collects every order value the code writes. text1 is 1 for today or 2 for tomorrow, and
	 * text2 is the chosen time. text3 is the type id and text4 the weight id. text5 is the sender
	 * address, text6 the longitude and text7 the latitude. text8 is the area id and text9 the area
	 * name. text10 is the sender name, text11 the sender phone, text12 the remark and text13 the
	 * service price.
	 */
	private TextBundle orderParams;
	private LinearLayout chargeDetailLayout;
	private Context context;
	private Intent intent;
	private EditText senderEdit;
	private EditText senderPhoneEdit;
	private NextClickListener nextListener;
	private TextClickTextView agreementView;
	/**
	 * Static, so the city id from the latest constructor call is shared by every instance and used
	 * in all three requests.
	 */
	private static String cityId;
	/**
	 * Cached area list from the first successful city request; while it is empty, tapping the
	 * receiving area fetches it again.
	 */
	String cityAreaJson;
	DecimalFormat priceFormat;
	private Dialog progressDialog;
	/**
	 * True when today is selected; decides the cut-off hour checked on time taps and which day the
	 * time pop offers.
	 */
	boolean isToday;
	InputMethodManager inputMethodManager;
	DataTimeSelectPop dataTimePop;
	CityAreaSelectPop cityAreaPop;

	public interface NextClickListener {
		public void showNext(boolean show, VxtOrderDetail detail);
	}

	/**
	 * Only stores the arguments; createView must run before any other method, since all view
	 * fields are set there.
	 */
	public DocumentCommenView(String cityId, Context context,
			NextClickListener nextListener) {
		DocumentCommenView.cityId = cityId;
		this.context = context;
		this.nextListener = nextListener;
		orderParams = new TextBundle();
	}

	public View createView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.document_commen_view, null);
		initViews();
		return rootView;
	}

	private void initViews() {
		// Replaces the bundle made in the constructor, so each createView starts a fresh order.
		orderParams = new TextBundle();
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		priceFormat = new DecimalFormat("#####.##");
		// Defaults of type id 1 and weight id 1 are mirrored into text3 and text4, so the weight
		// check in fetchDeliveryTime passes before the user picks anything.
		selectedType = new BeanSelect("1", context.getString(R.string.t_document));
		selectedWeight = new BeanSelect("1", context.getString(R.string.t_weight_select, "1"));
		orderParams.setText3("1");
		orderParams.setText4("1");
		sendAddrEdit = (EditText) rootView.findViewById(R.id.et_send_add);
		sendAddrView = (TextView) rootView.findViewById(R.id.tv_send_add);
		getAddrEdit = (EditText) rootView.findViewById(R.id.et_get_add);
		getAddrView = (TextView) rootView.findViewById(R.id.tv_get_add);
		pickupTimeView = (TextView) rootView.findViewById(R.id.tv_data_time);
		pickupTimeView.setOnClickListener(this);
		sendAddrView.setOnClickListener(this);
		getAddrView.setOnClickListener(this);
		// A known device location becomes the default sender address and coordinates. A null
		// address or the literal text null, in any case, leaves them empty until an address is
		// picked.
		if (KMApplication.getInstance().getLocationAddr() != null
				&& !KMApplication.getInstance().getLocationAddr()
						.equalsIgnoreCase("null")) {
			sendAddrView.setText(KMApplication.getInstance().getLocationAddr());
			orderParams.setText5(KMApplication.getInstance().getLocationAddr());
			// Latitude goes to text7 and longitude to text6, the same slots onAddressSelected
			// writes and the address search reads.
			orderParams.setText7(KMApplication.getInstance().getLocationLat());
			orderParams.setText6(KMApplication.getInstance().getLocationLon());
		}
		remarkEdit = (EditText) rootView.findViewById(R.id.et_remark);
		chargeDetailLayout = (LinearLayout) rootView
				.findViewById(R.id.btn_charge_detail);
		weightView = (TextView) rootView.findViewById(R.id.b_tv_weight);
		typeView = (TextView) rootView.findViewById(R.id.b_tv_type);
		servicePriceView = (TextView) rootView
				.findViewById(R.id.tv_service_price);
		distanceView = (TextView) rootView.findViewById(R.id.tv_distance);
		nextButton = (Button) rootView.findViewById(R.id.btn_nextstep);
		chargeDetailLayout.setBackgroundResource(R.drawable.general_icon_arrow);
		chargeDetailLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		weightView.setOnClickListener(this);
		typeView.setOnClickListener(this);
		typeView.setText(selectedType.getName());
		weightView.setText(selectedWeight.getName());
		tomorrowView = (TextView) rootView.findViewById(R.id.select_tomorrow);
		tomorrowView.setOnClickListener(this);
		todayView = (TextView) rootView.findViewById(R.id.select_today);
		todayView.setOnClickListener(this);
		// Reads the hour as the part of the current time before the first colon. At 09:30 the hour
		// is 9, so today is preselected with text1 set to 1; at 10:05 tomorrow is preselected with
		// text1 set to 2.
		if(Integer.valueOf(AppUtils.getCurrentTime().split(":")[0]) < 10){
			todayView.setSelected(true);
			isToday = true;
			orderParams.setText1("1");
		}else{
			tomorrowView.setSelected(true);
			isToday = false;
			orderParams.setText1("2");
		}
		senderEdit = (EditText) rootView.findViewById(R.id.et_sender);
		senderPhoneEdit = (EditText) rootView.findViewById(R.id.et_sendphone);
		rootView.findViewById(R.id.btn_tell_list).setOnClickListener(this);
		agreementView = (TextClickTextView) rootView
				.findViewById(R.id.tv_agreement);
		agreementView.setLightClickListner(new TextClickTextView.LightClick() {
			public void lightClick() {
				ToastUtils.showMessageOnce(context, "点钟了");
			}
		});
		// Pops are built last, after the type and weight fields and views they update exist.
		initPops();
	}

	/**
	 * Fills the sender edits only; their text reaches the bundle when the next button is pressed.
	 */
	public void setSenderInfo(String senderPhone, String senderName) {
		senderPhoneEdit.setText(senderPhone);
		senderEdit.setText(senderName);
	}
	
	/**
	 * The picked contact is returned to the host activity's onActivityResult with
	 * REQUEST_PICK_CONTACT.
	 */
	private void pickContact(){
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		((Activity)context).startActivityForResult(intent, REQUEST_PICK_CONTACT);
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_today:
			isToday = true;
			todayView.setSelected(true);
			tomorrowView.setSelected(false);
			// Changing the day clears the chosen time and the price and resets the time label, so
			// a new time must be picked. Until then the next button only shows the reminder toast.
			// No price request is made here.
			orderParams.setText1("1");
			orderParams.setText2("");
			orderParams.setText13("");
			pickupTimeView.setText(context.getString(R.string.t_pickup_time));
			break;
		case R.id.select_tomorrow:
			isToday = false;
			tomorrowView.setSelected(true);
			todayView.setSelected(false);
			orderParams.setText1("2");
			orderParams.setText2("");
			orderParams.setText13("");
			pickupTimeView.setText(context.getString(R.string.t_pickup_time));
			break;
		case R.id.tv_data_time:
			hideKeyboard();
			// The hour is read afresh on each tap. With today selected, the cut-off text replaces
			// the pop from 10:00; with tomorrow selected, from 18:00. At 11:00, today gives the
			// cut-off text while tomorrow opens the pop for tomorrow.
			if(isToday == true && Integer.valueOf(AppUtils.getCurrentTime().split(":")[0]) >= 10){
				pickupTimeView.setText(context.getString(R.string.t_cut_0ff));
			}
			else if(isToday == false && Integer.valueOf(AppUtils.getCurrentTime().split(":")[0]) >= 18){
				pickupTimeView.setText(context.getString(R.string.t_cut_0ff));
			}else{
				getDataTimePop().myShowAtLocation(((Activity) context).getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0, isToday);
			}
			break;
		case R.id.b_tv_type:
			hideKeyboard();
			// The type list comes from weightPop's getParcelType, since both pops are PopSelect
			// instances.
			typePop.myShowAtLocation(((Activity) context).getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0, weightPop.getParcelType());
			break;
		case R.id.b_tv_weight:
			hideKeyboard();
			int weight;
			// Type id 1 caps the weight list at 5 and any other type at 10; the type callback
			// enforces the same cap when the type changes.
			if(selectedType.getId().equals("1")){
				weight = 5;
			}
			else{
				weight = 10;
			}
			weightPop.myShowAtLocation(((Activity) context).getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0, weightPop.getWeightData(weight));
			break;
		case R.id.btn_charge_detail:
				// Opens the price list page under the app's web domain, passing the stored token.
				WebViewLauncher
						.openWebView(
								context,
								KMApplication.getInstance().getWebDomain()
										+ "pricelist",
								KMApplication.getInstance().getToken(), context.getString(R.string.price_list));
			break;
		case R.id.tv_send_add:
				// Starts the address search at the current sender coordinates; its result is
				// expected back through onAddressSelected with REQUEST_SEND_ADDRESS.
				intent = new Intent(context, PoiSearchActivityNew.class);
				intent.putExtra("lat", orderParams.getText7());
				intent.putExtra("lon", orderParams.getText6());
				intent.putExtra("isBuy", false);
				intent.putExtra("tag", "take");
				((Activity)context).startActivityForResult(intent,
						REQUEST_SEND_ADDRESS);
			break;
		case R.id.tv_get_add:
			// The first tap fetches area data behind a progress dialog, and createCityListener
			// opens the pop when the data arrives; later taps open it from the cache. A failed
			// fetch leaves the cache empty, so the next tap retries.
			if(TextUtils.isEmpty(cityAreaJson)){
				progressDialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
				KMApplication.getInstance().vxtGetCityData(cityId, context, createCityListener(), createErrorListener());
			}else{
			hideKeyboard();
			getCityAreaPop(cityAreaJson).showAtLocation(((Activity) context)
					.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.btn_tell_list:
				pickContact();
			break;
		case R.id.btn_nextstep:
			// Sender fields are copied before the token check, so they are kept in the bundle
			// either way.
			orderParams.setText10(senderEdit.getText().toString());
			orderParams.setText11(senderPhoneEdit.getText().toString());
			// Without a token or a user phone nothing is submitted, and the listener gets showNext
			// with a null detail.
			if (TextUtils.isEmpty(KMApplication.getInstance().getToken())
					|| TextUtils.isEmpty(KMApplication.getInstance()
							.getUserInfo().getUserPhone())) {
				nextListener.showNext(true, null);
			} else {
				// The price in text13 is only set by a successful time response. fetchDeliveryTime
				// only requests one once the time, weight, sender address and area are filled, so
				// this check covers those fields as well as sender name, phone and remark.
				if (!TextUtils.isEmpty(orderParams.getText13())
						&& !TextUtils.isEmpty(orderParams.getText10())
						&& !TextUtils.isEmpty(orderParams.getText11())
						&& !TextUtils.isEmpty(remarkEdit.getText().toString())) {
					submitOrder();
				}else {
					ToastUtils.showMessageOnce(context, context.getString(R.string.t_remind_5));
				}
			}
			break;
		default:
			break;
		}
	}

	private void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(((Activity) context)
				.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Built once. Each selection shows the chosen text, stores the upload value prefixed with 1#
	 * in text2 and fetches the price again.
	 */
	private DataTimeSelectPop getDataTimePop() {
		if (dataTimePop == null) {
			dataTimePop = new DataTimeSelectPop(context,
					new DataTimeSelectPop.DataTimeSelectCakkBack() {
						@Override
						public void dataTimeSelectCakkBack(String actuallData, String uploadData) {
							pickupTimeView.setText(actuallData);
							orderParams.setText2("1#" + uploadData);
							fetchDeliveryTime();
						}

					});
		}
		return dataTimePop;
	}

	/**
	 * Built on the first call with the data given then; later calls ignore the argument and reuse
	 * that pop.
	 */
	private CityAreaSelectPop getCityAreaPop(String cityAreaData) {
		if (cityAreaPop == null) {
			cityAreaPop = new CityAreaSelectPop(context,
					new CityAreaSelectPop.SelectCallBack() {
						@Override
						public void addSelectCallBack(String cityAreaName, String cityAreaId) {
							getAddrView.setText(cityAreaName);
							// The detail text is appended on submit.
							orderParams.setText9(cityAreaName);
							orderParams.setText8(cityAreaId);
							fetchDeliveryTime();
						}
					}, cityAreaData);
		}
		return cityAreaPop;
	}

	private void initPops() {
		weightPop = new PopSelect(context.getString(R.string.t_weight), context,
				new PopSelect.PopSetCallBack() {

					@Override
					public void popSetCallBack(BeanSelect bean) {
						weightView.setText(bean.getName());
						selectedWeight = bean;
						orderParams.setText4(bean.getId());
						fetchDeliveryTime();
					}
				});
		typePop = new PopSelect(context.getString(R.string.t_weight), context,
				new PopSelect.PopSetCallBack() {

					@Override
					public void popSetCallBack(BeanSelect bean) {
						// Switching to type 1 while the selected weight is above 5 resets the
						// shown weight, selectedWeight and the weight parameter to 1 and fetches
						// the price again.
						if(Integer.valueOf(selectedWeight.getId()) > 5 && Integer.valueOf(bean.getId()) == 1){
							selectedWeight = new BeanSelect("1", context.getString(R.string.t_weight_select, "1"));
							weightView.setText(selectedWeight.getName());
							orderParams.setText4(selectedWeight.getId());
							// Set here, before fetchDeliveryTime, so that request already carries
							// the new type; it is set again below for the path without a reset.
							orderParams.setText3(bean.getId());
							fetchDeliveryTime();
						}
						typeView.setText(bean.getName());
						selectedType = bean;
						orderParams.setText3(bean.getId());
					}
				});
	}

	/**
	 * The next button stays disabled until a reply comes. The error listener, an error code or a
	 * parse failure re-enable it, while a successful order leaves it disabled.
	 */
	private void submitOrder() {
		orderParams.setText12(remarkEdit.getText().toString());
		progressDialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
		nextButton.setEnabled(false);
		// The addresses sent are the shown area and address with the detail edit text appended.
		orderParams.setText9(getAddrView.getText().toString()
				+ getAddrEdit.getText().toString());
		orderParams.setText5(sendAddrView.getText().toString()
				+ sendAddrEdit.getText().toString());
		KMApplication.getInstance().vxtCreateOrder(cityId, context,
				orderParams, createOrderListener(), createErrorListener());
	}

	/**
	 * Parses the create-order reply. A nonzero error field is shown through ResponseErrorHandler;
	 * otherwise the reply becomes a VxtOrderDetail passed to showNext.
	 */
	public Response.Listener<JSONObject> createOrderListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					System.out.println("数据："+response.toString());
					int error = response.getInt("error");
					// dismiss the progress dialog now that the response has come
					dismissProgress();
					if (error != 0) {
						nextButton.setEnabled(true);
						ResponseErrorHandler.handleError(response, context,
								true);
						return;
					}
					VxtOrderDetail detail = VxtOrderDetail.parse(response);
					nextListener.showNext(true, detail);
				} catch (JSONException e) {
					nextButton.setEnabled(true);
					dismissProgress();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * A successful reply stores the integer service_price as text in text13 (e.g. 25 becomes 25)
	 * and shows it as local currency. It also shows service_time and eta formatted together. An
	 * error code is shown through ResponseErrorHandler instead.
	 */
	public Response.Listener<JSONObject> createTimeListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					dismissProgress();
					int error = response.getInt("error");
					if (error != 0) {
						ResponseErrorHandler.handleError(response, context,
								true);
						return;
					}
					JSONObject data = response.getJSONObject("data");
					orderParams.setText13(String.valueOf(data
							.getInt("service_price")));
					servicePriceView.setText(CurrencyFormat.formatLocaleCurrency(
							context, orderParams.getText13()));
					distanceView.setText(AppUtils.formatServiceTime(
							String.valueOf(data.getLong("service_time")),
							String.valueOf(data.getLong("eta"))));
				} catch (JSONException e) {
					dismissProgress();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Caches the data array as its JSON string and opens the area pop built from it.
	 */
	public Response.Listener<JSONObject> createCityListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					dismissProgress();
					int error = response.getInt("error");
					if (error != 0) {
						ResponseErrorHandler.handleError(response, context,
								true);
						return;
					}
					cityAreaJson = response.getJSONArray("data").toString();
					getCityAreaPop(cityAreaJson).showAtLocation(
							((Activity) context).getWindow().getDecorView(),
							Gravity.BOTTOM, 0, 0);
				} catch (JSONException e) {
					dismissProgress();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Shared by the order, time and city requests. Any network failure re-enables the next button,
	 * closes the dialog and shows a network error toast.
	 */
	public Response.ErrorListener createErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				nextButton.setEnabled(true);
				dismissProgress();
				ToastUtils.showMessageOnce(context, context.getResources()
						.getString(R.string.network_error1));
			}
		};
	}

	/**
	 * progressDialog holds only the most recent dialog, since each request assigns a new one.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Sends no request while the time, weight, sender address or area is empty. Picking the area
	 * before a time therefore returns quietly, and the later time pick makes the request.
	 */
	private void fetchDeliveryTime() {
		if (TextUtils.isEmpty(orderParams.getText2())
				|| TextUtils.isEmpty(orderParams.getText4())
				|| TextUtils.isEmpty(orderParams.getText5())
				|| TextUtils.isEmpty(orderParams.getText9())) {
			return;
		}
		progressDialog = CustomProgress.show(context, context.getString(R.string.loading), false, null);
		KMApplication.getInstance().vxtGetTime(cityId, context,
				orderParams, createTimeListener(), createErrorListener());
	}

	/**
	 * Only a REQUEST_SEND_ADDRESS result changes fields. The detail text goes to the edit, the
	 * address to the label and text5, and the coordinates to text7 and text6. Any request code
	 * still triggers a price fetch.
	 */
	public void onAddressSelected(int requestCode, String address,
			String sendAddr, double lat, double lon) {
		if (DocumentCommenView.REQUEST_SEND_ADDRESS == requestCode) {
			sendAddrEdit.setText(sendAddr);
			sendAddrView.setText(address);
			orderParams.setText7(String.valueOf(lat));
			orderParams.setText6(String.valueOf(lon));
			orderParams.setText5(address);
		}
		fetchDeliveryTime();
	}
}
