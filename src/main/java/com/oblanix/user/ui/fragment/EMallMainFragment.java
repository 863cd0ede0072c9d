/*
 * Builds the mall home screen: it sets the action bar title, shows the action bar cart button and
 * starts three requests (recommendations, banner ads, shop categories) through the application
 * object while a dialog is shown. Each success listener reads "data" only when "error" is 0. Ads
 * feed a looping auto-scrolling pager, categories feed the TipsView, and recommendations feed the
 * list adapter. Taps on recommendations or categories switch the activity to ShopsFragment or
 * EMallProductHotsFragment, passing id and title in a Bundle. All three requests share the tag
 * "EMallMainFragment", which onDestroyView uses to cancel whatever is still pending.
 */
package com.oblanix.user.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.cache.ShopDataCache;
import com.oblanix.user.base.BaseEMallActivity;
import com.oblanix.user.common.DeepLinkHandler;
import com.oblanix.user.common.ResponseErrorHandler;
import com.oblanix.user.common.ToastUtils;
import com.oblanix.user.network.Entity.BeanSelect;
import com.oblanix.user.network.Entity.BuyRecommend;
import com.oblanix.user.network.Entity.AdsItem;
import com.oblanix.user.network.VolleyRequestUtil;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.adapter.BuyRecommendAdapter;
import com.oblanix.user.ui.adapter.ImagePagerAdapter;
import com.oblanix.user.ui.adapter.ShopTypeAdapter;
import com.oblanix.user.ui.autoscrollviewpager.AutoScrollViewPager;
import com.oblanix.user.ui.indicator.CirclePageIndicator;
import com.oblanix.user.ui.view.CartView;
import com.oblanix.user.ui.view.TipsView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城 主页
 *
 */
public class EMallMainFragment extends EMallBaseFragment implements

		BuyRecommendAdapter.OnMItemClick {
	@SuppressWarnings("unused")
	private static final String TAG = "EMallMainFragment";

	private Context mContext;

	private KMApplication app;

	private AutoScrollViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private ListView ml_list_adv;
	private TextView mFoot;
	/**
	 * Built with this fragment as its click callback, so row taps arrive in mItemClick; it also
	 * supplies the product adapter used by updateProNums.
	 */
	private BuyRecommendAdapter recAdapter;
	private List<AdsItem> imgData;// 顶部adv数据
	private List<BuyRecommend> recData;// 中间推荐数据
	private LinearLayout l_main;
	private TipsView ml_shop_type;
	private List<BeanSelect> shoptypes;
	private CartView mShoppingCartView;
	private Intent intent;

	/**
	 * Created in viewPageInit and used only by banner clicks, which pass the ad's data string to
	 * openLink.
	 */
	private DeepLinkHandler swithUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		app = KMApplication.getInstance();

		// 设置Actionbar 标题
		EMallActivity mAct = (EMallActivity) getActivity();
		mAct.setActionBarTitle(getString(R.string.service_name_shopper));

		// 获取Actionbar上的购物车按钮
		mShoppingCartView = ((BaseEMallActivity) getActivity())
				.getActionBarItem1();
		View view = inflater.inflate(R.layout.fragment_shopbuy, container,
				false);
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		// The lists are created before any request fires, so the listeners can append to them
		// without null checks.
		imgData = new ArrayList<AdsItem>();
		recData = new ArrayList<BuyRecommend>();
		recAdapter = new BuyRecommendAdapter(mContext,this);
		shoptypes = new ArrayList<BeanSelect>();
		mFoot = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.include_tv_foot, null);
		l_main = (LinearLayout) view.findViewById(R.id.l_main);
		ml_list_adv = (ListView) view.findViewById(R.id.v_list_adv);
		mViewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewPager
				.getLayoutParams();
		// The banner height is a third of the screen width, e.g. a 1080 px wide screen gives 360
		// px; the cast needs the pager's parent to be a FrameLayout.
		params.height = mContext.getResources().getDisplayMetrics().widthPixels / 3;
		mViewPager.setLayoutParams(params);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		ml_shop_type = (TipsView) view.findViewById(R.id.v_shop_type);
		ml_list_adv.setAdapter(recAdapter);
		ml_list_adv.addFooterView(mFoot);
		// Tapping the footer finishes the host activity, leaving the mall.
		mFoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// One dialog covers all three requests; each listener dismisses it on the paths it
		// handles, so it closes once the first reply arrives.
		dialogShow();
		// The same tag on all three requests lets onDestroyView cancel them with one call.
		app.getShopHomeRecommend("EMallMainFragment", mContext,
				reqHomeRecommendSuccessListener(), reqErrorListener());
		app.adsBuy("EMallMainFragment", mContext, reqAdsSuccessListener(),
				reqErrorListener());
		app.getShopHomeType("EMallMainFragment", mContext,
				reqShopTypeSuccessListener(), reqErrorListener());
		mShoppingCartView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs only from the ads listener after imgData has at least one item.
	 */
	private void viewPageInit(){
		swithUtil = new DeepLinkHandler(TAG,mContext);
		mViewPager.setAdapter(new ImagePagerAdapter(mContext, imgData,new ImagePagerAdapter.ItemClickCallBack() {
			@Override
			public void adItemClick(String data) {
				swithUtil.openLink(data,"");
			}
		}));

		// The indicator is attached only when there is more than one image to page through.
		if(imgData.size()>1){
			mIndicator.setViewPager(mViewPager);
		}

		// Starts near the middle of the int range, rounded down to a multiple of the size reported
		// by ImagePagerAdapter.getSize, so the page index modulo that size starts at the first
		// image and the user can swipe far in both directions. With a size of 2: 1073741823 % 2 =
		// 1, giving 1073741822.
		mViewPager.setCurrentItem(Integer.MAX_VALUE / 2- Integer.MAX_VALUE / 2% ImagePagerAdapter.getSize(imgData));
		mViewPager.setInterval(2000);
		mViewPager.startAutoScroll();
	}

	/**
	 * 图片轮播
	 */
	public Response.Listener<JSONObject> reqAdsSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleAdsResponse(response);
			}

			private void handleAdsResponse(JSONObject response) {
				// A null response is ignored.
				if (response != null) {
					Log.d("post success", response.toString());
					try {
						if (response.getInt("error") == 0) {
							AdsItem beanImg;
							JSONArray json = response.getJSONArray("data");
							for (int i = 0; i < json.length(); i++) {
								beanImg = AdsItem.parse(json
										.getJSONObject(i));
								// Items are appended to imgData rather than replacing it.
								imgData.add(beanImg);
							}

							if (imgData.size() > 0) {
								mViewPager.setVisibility(View.VISIBLE);
								viewPageInit();
							} else {
								mViewPager.setVisibility(View.GONE);
							}
							dismissDialog();
						} else {
							dismissDialog();
							// A non-zero error code is passed to ResponseErrorHandler with the
							// host activity.
							ResponseErrorHandler.handleError(response,
									getActivity(), true);
						}
					} catch (JSONException e) {
						dismissDialog();
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * 商家分类
	 */
	public Response.Listener<JSONObject> reqShopTypeSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleShopTypeResponse(response);
			}

			private void handleShopTypeResponse(JSONObject response) {
				try {
					if (response.getInt("error") == 0) {
						JSONArray json = response.getJSONArray("data");
						for (int i = 0; i < json.length(); i++) {
							shoptypes.add(BeanSelect.parse(json.getJSONObject(i)));
						}
						// l_main is passed along with the list and a listener that maps a tapped
						// position back into shoptypes.
						ml_shop_type.initViewBean(shoptypes,new ShopTypeItemClickListener(),l_main);
						dismissDialog();
					} else {
						ResponseErrorHandler.handleError(response,getActivity(), true);
						dismissDialog();
					}
				} catch (JSONException e) {
					dismissDialog();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 中间推荐列表
	 */
	public Response.Listener<JSONObject> reqHomeRecommendSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleHomeRecommendResponse(response);
			}

			private void handleHomeRecommendResponse(JSONObject response) {
				try {
					if (response.getInt("error") == 0) {
						JSONObject json = response.getJSONObject("data");
						// The whole recommendation list is replaced, not appended, and parsed from
						// the "data" object rather than an array.
						recData = BuyRecommend.parse(json);
						recAdapter.update(recData);
						recAdapter.notifyDataSetChanged();
						// The argument is false, so only the cart badge count is refreshed, not
						// product quantities.
						updateShoppingCartNumber(false);
						dismissDialog();
					} else {
						ResponseErrorHandler.handleError(response,getActivity(), true);
						dismissDialog();
					}

				} catch (JSONException e) {
					// The cart badge is still refreshed when the reply cannot be parsed.
					updateShoppingCartNumber(false);
					dismissDialog();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 请求错误监听器
	 */
	public Response.ErrorListener reqErrorListener() {
		// Shared by all three requests, so each failed one dismisses the dialog and shows the
		// network error message.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				updateShoppingCartNumber(false);
				dismissDialog();
				ToastUtils
						.showMessageOnce(getActivity(), getResources().getString(R.string.network_error1));
			}
		};
	}

	// 点击item
	@Override
	public void mItemClick(int content) {
		// content is a position in recData. Product entries open the hot products page; any other
		// entry opens the shop list filtered by its id and title.
		if(recData.get(content).isProduct()){
			EMallActivity mAct = (EMallActivity) getActivity();
			mAct.switchFragment(new EMallProductHotsFragment(), "EMallProductHotsFragment", null, false);
		}else {
			// 跳转到商家列表页面
			Bundle extras = new Bundle();
			extras.putString("shoptype_id", recData.get(content).getId());
			extras.putString("shoptype", recData.get(content).getTitle());
			((EMallActivity)getActivity()).switchFragment(new ShopsFragment(),
					"ShopsFragment", extras, false);
		}
	}

	/**
	 * Reads the total from ShopDataCache, so the badge reflects the cache, not the server reply.
	 * Passing true also refreshes product quantities in the recommendation list.
	 */
	public void updateShoppingCartNumber(boolean updateProduct) {
		if (mShoppingCartView != null) {
			int totalCartCount = ShopDataCache.getInstance().getTotalCartCount(mContext);
			mShoppingCartView.setCount(totalCartCount);
		}

		if (updateProduct && recAdapter != null) {
			updateProNums();
		}
	}

	/**
	 * Fetched lazily from recAdapter on the first updateProNums call and then reused.
	 */
	ShopTypeAdapter shopTypeAdapter;

	private void updateProNums(){
		if(shopTypeAdapter == null){
			// If the recommendation adapter has no product adapter yet, this stays null and is
			// fetched again on the next call.
			shopTypeAdapter = recAdapter.getProductAdapter();
		}
		if(shopTypeAdapter != null){
			shopTypeAdapter.updateProdctNums();
		}
	}

	@Override
	public void onDestroyView() {

		// Cancelling before super stops late replies from touching views that are being torn down.
		VolleyRequestUtil.cancelRequestsByTag("EMallMainFragment");
		super.onDestroyView();
	}

	/**
	 * position indexes shoptypes in the order the category reply listed them; the extras use the
	 * same keys as the non-product branch of mItemClick.
	 */
	private class ShopTypeItemClickListener implements TipsView.OnItemClick {
		@Override
		public void onClick(int position) {
			// 跳转到商家列表页面
			Bundle extras = new Bundle();
			extras.putString("shoptype", shoptypes.get(position).getName());
			extras.putString("shoptype_id", shoptypes.get(position).getId());
			((EMallActivity)getActivity()).switchFragment(new ShopsFragment(),
					"ShopsFragment", extras, false);
		}
	}
}
