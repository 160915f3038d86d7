/*
 * Robolectric tests of ConfirmIndentActivity, the order confirmation screen. intent() builds a
 * cart from rows of P, given as pairs of index and count, with fixed delivery, fee and payment
 * extras. Helpers drive the date and time pickers and the four-level address popup, and answer the
 * save-address prompt. Tests cover the price texts, count limits, the order of confirm checks,
 * cash and online orders as StubServer records them, and a server-side error.
 */
package ll.formwork.hxwy045;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ll.formwork.mvc.model.CLdetail;
import ll.formwork.mvc.model.PicList;
import ll.formwork.util.SharedPreferencesUtil;
import ll.formwork.util.Static;

public class ConfirmIndentActivityTest extends AppTestBase {
	/**
	 * Columns are id, name, original price and community-card price. P999 is not on the stub, so
	 * ordering it fails.
	 */
	private static final String[][] P = { { "P001", "鲜牛奶1L", "12.50", "11.00" },
			{ "P002", "东北大米5kg", "39.90", "35.00" }, { "P006", "桶装水18.9L", "18.00", "16.00" },
			{ "P999", "无此商品", "10.00", "9.00" } };

	/**
	 * The arguments are pairs of product index and count. For example, intent(0, 2, 1, 1) is two
	 * of P001 and one of P002.
	 */
	private Intent intent(int... counts) {
		ArrayList<CLdetail> list = new ArrayList<CLdetail>();
		for (int i = 0; i < counts.length; i += 2) {
			String[] p = P[counts[i]];
			CLdetail d = new CLdetail();
			d.setPid(p[0]); d.setPname(p[1]); d.setPgeneral(p[2]); d.setPvip(p[3]);
			d.setPdescribe(p[1] + "，新鲜直送");
			d.setNumber(counts[i + 1]);
			List<PicList> pics = new ArrayList<PicList>();
			for (String u : new String[] { "files/offer1.png", "files/banner1.png" }) {
				PicList pic = new PicList(); pic.setPurl(u); pics.add(pic);
			}
			d.setPicList(pics);
			list.add(d);
		}
		// Set before the activity starts, so every test here runs logged in.
		Static.isLog = true;
		// The asserted texts show how these extras are used: isonline 0 hides online payment,
		// money caps an online amount, and deliveryFee, exDeliveryFee and mitiFee set the delivery
		// fee shown.
		return new Intent(RuntimeEnvironment.getApplication(), ConfirmIndentActivity.class).putExtra("List", list)
				.putExtra("lpurchase", 0).putExtra("type", 1).putExtra("deliveryFee", "5")
				.putExtra("exDeliveryFee", "20").putExtra("hasDelivery", "1").putExtra("mitiFee", "2")
				.putExtra("isonline", "0").putExtra("cnum", "M01").putExtra("money", "500")
				.putExtra("warning", "雨天配送稍慢").putExtra("cid", "C01");
	}

	private static ConfirmIndentActivity start(Intent in) {
		return Robolectric.buildActivity(ConfirmIndentActivity.class, in).setup().get();
	}

	private static void prefs(String phone, String address) {
		// A null address removes the key, so the screen starts with no stored address.
		RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferencesUtil.NAME, 0).edit()
				.putString("phone", phone).putString("address", address).commit();
	}

	private static String text(ConfirmIndentActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tap(View v) {
		v.performClick();
		// Idling runs work posted by the click, such as the dialog that follows, before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View row(ConfirmIndentActivity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.c_i_listview);
		return lv.getAdapter().getView(i, null, lv);
	}

	private static void pickTime(ConfirmIndentActivity a) {
		tap(a.findViewById(R.id.text_time));
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month index is zero-based, so 2 is shown as 03.
		dp.updateDate(2030, 2, 5);
		tap(dp.getButton(Dialog.BUTTON_POSITIVE));
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(9, 7);
		tap(tp.getButton(Dialog.BUTTON_POSITIVE));
		// The hour is not padded and the minutes are: 9:07.
		assertEquals("2030年03月05日9:07", text(a, R.id.text_time));
	}

	private static void pickAddress(ConfirmIndentActivity a) throws Exception {
		shadowOf(a).setCurrentFocus(a.findViewById(R.id.eidt_phone));
		tap(a.findViewById(R.id.info_address));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int[] lists = { R.id.info_pop_listview0, R.id.info_pop_listview1, R.id.info_pop_listview2, R.id.info_pop_listview3 };
		for (int i = 0; i < 4; i++) {
			((ListView) pop.findViewById(lists[i])).performItemClick(null, 1, 0);
		}
		tap(pop.findViewById(R.id.d_submit));
		assertEquals("二期2栋2单元102", text(a, R.id.info_address));
	}

	private static void answer(int button) {
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
	}

	private static Intent next(ConfirmIndentActivity a) throws Exception {
		// The next activity starts only after the server answers, so the test polls for it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void cashOrderEndsOnOrderDetail() throws Exception {
		prefs("13800000001", null);
		ConfirmIndentActivity a = start(intent(0, 2, 1, 1));
		// 2 × 12.50 + 39.90 = 64.9. The card price is 2 × 11 + 35 = 57.0, which saves 7.9. No
		// delivery fee is added at this amount.
		assertEquals("总价：64.9元", text(a, R.id.text_price_c));
		assertEquals("社区卡支付：57.0元 (省7.9元)", text(a, R.id.text_zprice_c));
		assertEquals(View.GONE, a.findViewById(R.id.info_zaixianzhifu).getVisibility());
		pickAddress(a);
		pickTime(a);
		tap(a.findViewById(R.id.text_confirm));
		// A typed-in address that is not yet stored prompts to save it. The positive answer later
		// stores it.
		assertEquals("是否保存地址为您的常用地址？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent next = next(a);
		Map<String, Object> order = server.orders().get(0);
		assertEquals(IndentDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(order.get("oid"), next.getStringExtra("oid"));
		// Cash order: payfor 1 and the QR-code toast, with the address, time and items as the
		// server recorded them.
		assertEquals("1", next.getStringExtra("payfor"));
		assertEquals("恭喜您下单成功！支付时请点击右上角出示二维码进行支付！", ShadowToast.getTextOfLatestToast());
		assertEquals("二期2栋2单元102", order.get("laddress"));
		assertEquals("2030年03月05日9:07", order.get("lfetchtime"));
		assertEquals("[P001x2, P002x1]", items(order));
		assertEquals("二期2栋2单元102", new SharedPreferencesUtil(a).getAddress());
	}

	@SuppressWarnings("unchecked")
	private static String items(Map<String, Object> order) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> i : (List<Map<String, String>>) order.get("items")) {
			out.add(i.get("pid") + "x" + i.get("pcount"));
		}
		return out.toString();
	}

	@Test
	public void deliveryFeeFollowsFullAmounts() throws Exception {
		ConfirmIndentActivity a = start(intent(2, 2));
		// The asserted fees fit a 5 yuan fee cut by 2 for each full 20 of goods: 36 gives 3 (total
		// 39), 54 gives 1 (total 55), 72 gives 0.
		assertEquals("(含外送费3.0元)", text(a, R.id.text_price_wsfree));
		assertEquals("总价：39.0元", text(a, R.id.text_price_c));
		// The card total also includes the fee: 2 × 16 + 3 = 35, saving 4.
		assertEquals("社区卡支付：35.0元 (省4.0元)", text(a, R.id.text_zprice_c));
		View add = row(a, 0).findViewById(R.id.text_add_cld);
		tap(add);
		assertEquals("(含外送费1.0元)", text(a, R.id.text_price_wsfree));
		assertEquals("总价：55.0元", text(a, R.id.text_price_c));
		tap(add);
		assertEquals("(含外送费0.0元)", text(a, R.id.text_price_wsfree));
		assertEquals("总价：72.0元", text(a, R.id.text_price_c));
		tap(row(a, 0).findViewById(R.id.text_subtract_cld));
		assertEquals("总价：55.0元", text(a, R.id.text_price_c));

		a = start(intent(2, 2).putExtra("hasDelivery", "0"));
		// With hasDelivery 0, the flat 5 yuan charge is shown and the fee-reduction line is
		// hidden.
		assertEquals("(含派送费5元)", text(a, R.id.text_price_wsfree));
		assertEquals(View.GONE, a.findViewById(R.id.linre_yh).getVisibility());

		a = start(intent(2, 2).putExtra("type", 0));
		assertEquals(View.GONE, a.findViewById(R.id.text_price_wsfree).getVisibility());
		// type 0 shows no delivery fee, so the total is just 2 × 18.
		assertEquals("总价：36.0元", text(a, R.id.text_price_c));
	}

	@Test
	public void countsStayWithin0To99AndTotalsFollow() throws Exception {
		ConfirmIndentActivity a = start(intent(0, 1, 2, 98).putExtra("type", 0));
		View milk = row(a, 0), water = row(a, 1);
		for (int i = 0; i < 2; i++) {
			tap(milk.findViewById(R.id.text_subtract_cld));
			tap(water.findViewById(R.id.text_add_cld));
		}
		// Counts stop at 0 and 99: milk goes 1 → 0 → 0 and water 98 → 99 → 99.
		assertEquals("0", ((TextView) milk.findViewById(R.id.text_number_cld)).getText().toString());
		assertEquals("99", ((TextView) water.findViewById(R.id.text_number_cld)).getText().toString());
		// 99 × 18 = 1782 and 99 × 16 = 1584, saving 198, with milk at 0 adding nothing.
		assertEquals("总价：1782.0元", text(a, R.id.text_price_c));
		assertEquals("社区卡支付：1584.0元 (省198.0元)", text(a, R.id.text_zprice_c));

		// Tapping the row opens a product dialog with name, both prices and the description.
		tap(water.findViewById(R.id.liner_jiajian_bj));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("桶装水18.9L", ((TextView) d.findViewById(R.id.text_pop_name)).getText().toString());
		assertEquals("社区卡价￥16.00", ((TextView) d.findViewById(R.id.text_pop_xianjia)).getText().toString());
		assertEquals("原价￥18.00", ((TextView) d.findViewById(R.id.text_pop_yuanjia)).getText().toString());
		assertEquals("桶装水18.9L，新鲜直送", ((TextView) d.findViewById(R.id.text_pop_detail)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.text_pop_image).getVisibility());
		((Gallery) d.findViewById(R.id.home_gallery)).performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse("the pictures stop turning", ((Handler) ReflectionHelpers.getField(a, "mHandler")).hasMessages(2));
		PopupWindow full = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(full.isShowing());
		assertNotNull(full.getContentView().findViewById(R.id.img_pop));
	}

	@Test
	public void confirmChecksTimeAddressPhonePaymentItemsInOrder() throws Exception {
		ConfirmIndentActivity a = start(intent(0, 1));
		View confirm = a.findViewById(R.id.text_confirm);
		tap(confirm);
		// Each confirm stops at the first missing field, in this order: time, address, phone.
		assertEquals("时间不能为空！", ShadowToast.getTextOfLatestToast());
		pickTime(a);
		tap(confirm);
		assertEquals("收货地址不能为空！", ShadowToast.getTextOfLatestToast());
		pickAddress(a);
		tap(confirm);
		assertEquals("电话不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.eidt_phone)).setText("13800000001");
		tap(confirm);
		// This first order goes through without any payment choice.
		answer(AlertDialog.BUTTON_POSITIVE);
		next(a);
		tap(row(a, 0).findViewById(R.id.text_subtract_cld));
		tap(confirm);
		// Once an order has gone through, a new confirm asks for a payment method first. With cash
		// chosen, a cart whose counts are all 0 is refused.
		assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
		tap(a.findViewById(R.id.info_huodao));
		tap(confirm);
		assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());
		// Only the first confirm reached the server.
		assertEquals(1, server.orders().size());
	}

	@Test
	public void onlinePaymentMustStayBelowMoney() throws Exception {
		prefs("13800000001", "一期1栋1单元101");
		ConfirmIndentActivity a = start(intent(0, 2, 1, 1).putExtra("isonline", "1").putExtra("money", "57"));
		pickTime(a);
		tap(a.findViewById(R.id.info_zaixianzhifu));
		tap(a.findViewById(R.id.text_confirm));
		// The card total is 57.0 and money is 57, so an equal amount is refused too. The absence
		// of a progress dialog shows no request was sent.
		assertEquals("在线支付金额不能超过57元", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		tap(a.findViewById(R.id.info_huodao));
		tap(a.findViewById(R.id.text_confirm));
		// With the address already stored, the cash order goes through without answering a save
		// prompt here.
		assertEquals(IndentDetailActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void onlineOrderOpensPayPage() throws Exception {
		prefs("13800000001", null);
		ConfirmIndentActivity a = start(intent(0, 2, 1, 1).putExtra("isonline", "1"));
		pickAddress(a);
		pickTime(a);
		tap(a.findViewById(R.id.info_zaixianzhifu));
		tap(a.findViewById(R.id.text_confirm));
		// The negative answer sends sfbc 0 and leaves the address unsaved.
		answer(AlertDialog.BUTTON_NEGATIVE);
		Intent next = next(a);
		Map<String, Object> order = server.orders().get(0);
		assertEquals(SpecialGoodsActivity.class.getName(), next.getComponent().getClassName());
		String payurl = next.getStringExtra("payurl");
		// lpaymode 2 marks online payment, and the pay page URL carries the new order id.
		assertTrue(payurl, payurl.endsWith("paypage.do?oid=" + order.get("oid")));
		assertEquals("2", order.get("lpaymode"));
		assertEquals("0", order.get("sfbc"));
		assertNull(new SharedPreferencesUtil(a).getAddress());
		SpecialGoodsActivity pay = Robolectric.buildActivity(SpecialGoodsActivity.class, next).setup().get();
		// SpecialGoodsActivity loads the pay URL it was given.
		assertEquals(payurl, shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void serverErrorShowsItsMessage() throws Exception {
		prefs("13800000001", null);
		ConfirmIndentActivity a = start(intent(3, 1));
		pickAddress(a);
		pickTime(a);
		tap(a.findViewById(R.id.text_confirm));
		answer(AlertDialog.BUTTON_POSITIVE);
		// The server's error text is shown as a toast.
		waitFor(() -> "商品不存在: P999".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		// Even with the save prompt answered yes, no address is stored and no activity starts when
		// the order fails.
		assertNull(new SharedPreferencesUtil(a).getAddress());
		assertTrue(server.orders().isEmpty());
	}
}
