package com.oblanix.user.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblanix.backend.Backend;
import com.oblanix.user.AppDriver;
import com.oblanix.user.KMApplication;
import com.oblanix.user.R;
import com.oblanix.user.cache.ShopDataCache;
import com.oblanix.user.network.Entity.HomeFragmentListBean;
import com.oblanix.user.ui.activity.EMallActivity;
import com.oblanix.user.ui.activity.LoginActivity;
import com.oblanix.user.ui.activity.NewHomeActivity;
import com.oblanix.user.ui.adapter.ImagePagerAdapter;
import com.oblanix.user.ui.fragment.CategoryProductsFragment;
import com.oblanix.user.ui.fragment.EMallMainFragment;
import com.oblanix.user.ui.fragment.EmallOrderConfirmFragment;
import com.oblanix.user.ui.fragment.ProductsDetailFragment;
import com.oblanix.user.ui.fragment.ShopHomeFragment;
import com.oblanix.user.ui.fragment.ShopProductSearchFragment;
import com.oblanix.user.ui.fragment.ShoppingCartFragment;
import com.oblanix.user.ui.fragment.ShopsFragment;
import com.oblanix.user.ui.pop.PopPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The e-mall, entered from the home list's "Shops" row (a link DeepLinkHandler
 * opens when the region's show_shop is on), its shops, the cart and the checkout.
 * A tall screen lets the lists lay out all their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EMallTest {

	/** A previous pick of Guangzhou (show_shop "1"), a location fix there, shops open now. */
	@Before
	public void setUp() {
		Backend.ensureStarted();
		KMApplication.getInstance().setCityShortName("gz");
		locate(23.1291, 113.2644);
		Backend.setOrderCutTime("1", window(180, 60));
		Backend.setOrderCutTime("2", window(180, 60));
	}

	@After
	public void newProcess() {
		AppDriver.newProcess();
	}

	/** Home "Shops" -> e-mall main page (banners, categories, recommended rows) -> a category's shops, a banner. */
	@Test
	public void openMallFromHomeAndBrowseShops() {
		EMallActivity m = openMall();
		ViewPager pager = top(m).getView().findViewById(R.id.view_pager);
		assertEquals(2, ((ImagePagerAdapter) pager.getAdapter()).getRealCount());
		assertNotNull(find(top(m), "Recommended products"));

		tap(find(top(m).getView().findViewById(R.id.v_shop_type), "Bakery"));
		assertTrue(await(() -> find(top(m), "Pearl Bakery") != null, 5000));
		assertEquals(ShopsFragment.class, top(m).getClass());
		assertNull(find(top(m), "Fresh Market Tianhe"));

		m.onBackPressed();
		await(() -> top(m) instanceof EMallMainFragment, 2000);
		banner(pager).performClick();
		Intent shop = shadowOf(m).getNextStartedActivity();
		assertEquals(EMallActivity.class.getName(), shop.getComponent().getClassName());
		assertTrue(Arrays.asList("1", "2").contains(shop.getStringExtra("shopId")));
	}

	/**
	 * Home's "Hot" tag -> its shops -> a shop opens on its "Hot" goods (searched in the SQLite cache),
	 * then the shop home (merchant, products), its categories, a search by name and a product's detail.
	 */
	@Test
	public void browseShopCategoriesSearchAndDetail() {
		Activity home = home();
		tap(find(home.getWindow().getDecorView(), "Hot"));
		EMallActivity m = (EMallActivity) AppDriver.follow(home);
		await(() -> find(top(m), "Fresh Market Tianhe") != null, 5000);
		assertEquals("Hot", ((TextView) m.findViewById(R.id.ab_title)).getText().toString());
		tap(find(top(m), "Fresh Market Tianhe"));
		assertTrue(await(() -> top(m) instanceof ShopProductSearchFragment && find(top(m), "Apples 1 kg") != null, 8000));
		assertNull(find(top(m), "Bananas 1 kg"));

		m.onBackPressed();
		await(() -> top(m) instanceof ShopHomeFragment, 2000);
		assertTrue(texts(m).containsAll(Arrays.asList("Fresh Market Tianhe", "Fruit", "Apples 1 kg", "Drinks")));
		m.findViewById(R.id.ab_item_2).performClick();
		await(() -> find(top(m), "Drinks") != null, 5000);
		tap(find(top(m), "Drinks"));
		await(() -> top(m) instanceof CategoryProductsFragment, 2000);
		assertTrue(texts(m).containsAll(Arrays.asList("Orange juice 1 L", "Mineral water 6 x 550 ml")));
		assertNull(find(top(m), "Apples 1 kg"));

		m.onBackPressed();
		m.onBackPressed();
		await(() -> top(m) instanceof ShopHomeFragment, 2000);
		m.findViewById(R.id.ab_title).performClick();
		await(() -> top(m) instanceof ShopProductSearchFragment, 2000);
		EditText search = m.findViewById(R.id.ab_search);
		search.setText("juice");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(await(() -> find(top(m), "Orange juice 1 L") != null, 2000));
		assertNull(find(top(m), "Apples 1 kg"));

		tap(find(top(m), "Orange juice 1 L"));
		await(() -> find(top(m), "Freshly squeezed") != null, 5000);
		assertTrue(texts(m).containsAll(Arrays.asList("Orange juice 1 L", "$12.00", "1")));
	}

	/** Add from product detail, change the quantity, 0 removes, long-press deletes; total per merchant. */
	@Test
	public void cartAddChangeAndRemove() {
		EMallActivity m = openShop();
		addToCart(m, "Apples 1 kg", 1);
		addToCart(m, "Bananas 1 kg", 3);
		assertEquals(Arrays.asList("4"), AppDriver.texts(m.findViewById(R.id.ab_item_1)));

		m.findViewById(R.id.ab_item_1).performClick();
		await(() -> top(m) instanceof ShoppingCartFragment, 2000);
		assertTrue(texts(m).containsAll(Arrays.asList("x1", "x3", "Total: $0.00")));
		tap(find(top(m), "Fresh Market Tianhe"));
		assertNotNull(find(top(m), "Total: $38.30"));

		tap(find(top(m), "Bananas 1 kg"));
		await(() -> find(top(m), "Ripe bananas") != null, 5000);
		assertNotNull(find(top(m), "Already in cart"));
		top(m).getView().findViewById(R.id.btn_reduce).performClick();
		assertNotNull(find(top(m), "Update amount"));
		top(m).getView().findViewById(R.id.btn_reduce).performClick();
		top(m).getView().findViewById(R.id.btn_reduce).performClick();
		top(m).getView().findViewById(R.id.btn_add_shoppingcart).performClick();
		await(() -> top(m) instanceof ShoppingCartFragment, 2000);
		assertNull(find(top(m), "Bananas 1 kg"));
		assertNotNull(find(top(m), "Total: $12.80"));

		longTap(find(top(m), "Apples 1 kg"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertTrue(await(() -> find(top(m), "Apples 1 kg") == null, 2000));
		assertEquals(View.VISIBLE, top(m).getView().findViewById(R.id.lay_no_goods).getVisibility());
		assertEquals(0, ShopDataCache.getInstance().getTotalCartCount(m));
	}

	/** A new user checks out: logged out -> login screen, then check, price, order, pay popup; the items leave the cart. */
	@Test
	public void checkoutPlacesOrderAndOpensPayPopup() {
		EMallActivity m = openShop();
		toCheckout(m, 2);
		TextView fee = top(m).getView().findViewById(R.id.tv_service_price);
		await(() -> fee.getText().length() > 0, 5000);
		assertNotNull(find(top(m), "Total: $25.60"));
		top(m).getView().findViewById(R.id.btn_sure).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof PopPay, 5000);
		PopupWindow pay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pay.isShowing());
		assertEquals(0, ShopDataCache.getInstance().getTotalCartCount(m));
	}

	/** The checkout's checks: closed hours, no shop selected, sold-out goods, an address outside the service area. */
	@Test
	public void checkoutChecks() {
		Backend.setOrderCutTime("1", window(-60, 120));
		locate(22.2819, 114.1581);
		EMallActivity m = openShop();
		addToCart(m, "Mineral water 6 x 550 ml", 1);
		addToCart(m, "Apples 1 kg", 1);
		m.findViewById(R.id.ab_item_1).performClick();
		await(() -> top(m) instanceof ShoppingCartFragment, 2000);

		top(m).getView().findViewById(R.id.gopay).performClick();
		assertEquals(Arrays.asList("Notice", "Please select a shop first.", "OK"), dialogTexts());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();

		tap(find(top(m), "Fresh Market Tianhe"));
		top(m).getView().findViewById(R.id.gopay).performClick();
		assertEquals("Shop closed", dialogTexts().get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(await(() -> dialogTexts().contains("Some goods are out of stock. Please remove them."), 5000));
		assertNotNull(find(top(m), "Sold out"));

		longTap(find(top(m), "Mineral water 6 x 550 ml"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		top(m).getView().findViewById(R.id.gopay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		await(() -> shadowOf(m).peekNextStartedActivity() != null, 5000);
		logIn(m);
		top(m).getView().findViewById(R.id.gopay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		await(() -> top(m) instanceof EmallOrderConfirmFragment, 5000);
		top(m).getView().findViewById(R.id.btn_sure).performClick();
		assertTrue(dialogTexts().contains("The delivery address is outside our service area."));
		assertEquals(1, ShopDataCache.getInstance().getTotalCartCount(m));
	}

	/** Checkout on a new install that got no location fix: submit asks for the delivery address, not a crash. */
	@Test
	public void checkoutWithoutLocationAsksForAddress() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		EMallActivity m = openShop();
		assertTrue(toCheckout(m, 1));
		await(() -> false, 2500);
		ShadowToast.reset();
		top(m).getView().findViewById(R.id.btn_sure).performClick();
		assertEquals("请选择配送地址", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShopDataCache.getInstance().getTotalCartCount(m));
	}

	/** The e-mall's gate: in a region whose show_shop is "0" (Shanghai) the "Shops" link opens nothing. */
	@Test
	public void regionWithoutShopsKeepsMallClosed() {
		KMApplication.getInstance().setCityShortName("sh");
		Activity home = home();
		homeImage(home, "Shops").performClick();
		await(() -> false, 500);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	// ---- the app as a user runs it ----

	/** From the launcher to home, then the home list's "Shops" image to the e-mall's main page. */
	static EMallActivity openMall() {
		Activity home = home();
		homeImage(home, "Shops").performClick();
		EMallActivity m = (EMallActivity) AppDriver.follow(home);
		await(() -> find(top(m), "Recommended shops") != null && find(top(m), "Groceries") != null, 8000);
		return m;
	}

	/** From home, the shop link next to "Shops" (Fresh Market Tianhe's page) to its shop home. */
	static EMallActivity openShop() {
		Activity home = home();
		((View) homeImage(home, "Shops").getParent()).findViewById(R.id.img_2).performClick();
		EMallActivity m = (EMallActivity) AppDriver.follow(home);
		await(() -> top(m) instanceof ShopHomeFragment && find(top(m), "Apples 1 kg") != null
				&& find(top(m), "Fresh Market Tianhe") != null, 8000);
		return m;
	}

	/** The banner page on show (the one nearest the pager's scroll position, as it may be sliding). */
	static View banner(ViewPager pager) {
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View c = pager.getChildAt(i);
			if (page == null || Math.abs(c.getLeft() - pager.getScrollX()) < Math.abs(page.getLeft() - pager.getScrollX())) {
				page = c;
			}
		}
		return page;
	}

	/** Logs in on the login screen the app just opened, as a new user (phone, code, nickname). */
	static void logIn(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		Activity login = AppDriver.start(intent);
		String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		((TextView) login.findViewById(R.id.phone_value)).setText(phone);
		login.findViewById(R.id.vcode_send).performClick();
		await(() -> ((TextView) login.findViewById(R.id.vcode_value)).getText().length() > 0, 5000);
		((TextView) login.findViewById(R.id.nick_value)).setText("Shopper");
		login.findViewById(R.id.login_confirm).performClick();
		await(login::isFinishing, 8000);
		assertTrue(KMApplication.getInstance().isLogin());
	}

	static List<String> dialogTexts() {
		return AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	static Activity home() {
		Activity a = AppDriver.launch();
		if (!(a instanceof NewHomeActivity)) {
			a.findViewById(R.id.btn_welcome).performClick();
			a = AppDriver.follow(a);
		}
		final Activity home = a;
		await(() -> homeImage(home, "Shops") != null, 8000);
		return home;
	}

	/** On a shop's home: puts apples in the cart, logs in from the cart's checkout as a new user and checks out again. */
	static boolean toCheckout(EMallActivity m, int apples) {
		addToCart(m, "Apples 1 kg", apples);
		m.findViewById(R.id.ab_item_1).performClick();
		await(() -> top(m) instanceof ShoppingCartFragment, 2000);
		tap(find(top(m), "Fresh Market Tianhe"));
		top(m).getView().findViewById(R.id.gopay).performClick();
		await(() -> shadowOf(m).peekNextStartedActivity() != null, 5000);
		logIn(m);
		top(m).getView().findViewById(R.id.gopay).performClick();
		return await(() -> top(m) instanceof EmallOrderConfirmFragment, 5000);
	}

	/** On a shop's home: opens the product, sets the quantity and adds it to the cart. */
	static void addToCart(EMallActivity m, String product, int count) {
		tap(find(top(m), product));
		await(() -> top(m) instanceof ProductsDetailFragment && find(top(m), product) != null, 5000);
		for (int i = 1; i < count; i++) {
			top(m).getView().findViewById(R.id.btn_add).performClick();
		}
		top(m).getView().findViewById(R.id.btn_add_shoppingcart).performClick();
		await(() -> false, 200);
	}

	/** Moves the device (Android's location service, read by the location stand-in). */
	static void locate(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** "HH:mm-HH:mm" from now + minutes, lasting the given minutes. */
	static String window(int fromNow, int length) {
		SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
		long t = System.currentTimeMillis() + fromNow * 60000L;
		return f.format(new Date(t)) + "-" + f.format(new Date(t + length * 60000L));
	}

	// ---- looking and tapping ----

	/** Like AppDriver.waitFor, but lets the app's clock run so posted delays come due. */
	static boolean await(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}

	/** The left image of the home list's image row with this title, once shown. */
	static View homeImage(Activity home, String title) {
		AdapterView<?> list = home.findViewById(R.id.l_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View img = list.getChildAt(i).findViewById(R.id.img_1);
			if (img != null && img.getTag() instanceof Integer
					&& title.equals(((HomeFragmentListBean) list.getAdapter().getItem((Integer) img.getTag())).getTitle())) {
				return img;
			}
		}
		return null;
	}

	/** The e-mall screen on top (fragments are stacked with add, so the lower ones stay in the tree). */
	static Fragment top(EMallActivity m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.l_container);
	}

	static List<String> texts(EMallActivity m) {
		return AppDriver.texts(top(m).getView());
	}

	static TextView find(Fragment f, String text) {
		return f.getView() == null ? null : find(f.getView(), text);
	}

	static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps a view: the first clickable view around it, or the item of the list it sits in. */
	static void tap(View v) {
		View child = v;
		while (child.getParent() instanceof View) {
			if (child.isClickable()) {
				child.performClick();
				return;
			}
			View parent = (View) child.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int pos = list.getPositionForView(child);
				list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
				return;
			}
			child = parent;
		}
		v.performClick();
	}

	/** Long-presses the list item the view sits in. */
	static void longTap(View v) {
		View child = v;
		while (!(child.getParent() instanceof AdapterView)) {
			child = (View) child.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) child.getParent();
		int pos = list.getPositionForView(child);
		list.getOnItemLongClickListener().onItemLongClick(list, child, pos, list.getItemIdAtPosition(pos));
	}
}
