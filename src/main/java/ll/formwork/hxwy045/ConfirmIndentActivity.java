/*
 * Order confirmation screen: it takes a list of chosen goods plus delivery and payment settings
 * from the launching Intent and lets the user change quantities, pick a delivery or pickup time,
 * pick an address from four lists and choose cash on delivery or online payment before sending the
 * order. initView reads the extras, then setTitle binds the goods list and findID works out the
 * opening totals. After that each quantity change recomputes priceTotal, zpriceTotal and the
 * delivery fee bhwsf, and confirmOrder sends all three. Network calls go through LLAsyTask with an
 * HttpQry whose id, Static.CONFIRM or Static.ADDRESS, is what showResult switches on. The time is
 * chosen in two steps: a date dialog, then a time dialog whose result is appended to the date
 * text.
 */
package ll.formwork.hxwy045;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.CLdetail;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.mvc.model.PayforUrlModel;
import ll.formwork.mvc.model.PicList;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.Static;
import ll.formwork.wight.APPDialog;
import ll.formwork.wight.CustomizeToast;
import ll.formwork.wight.FlowIndicator;
import ll.formwork.wight.GuideGallery;
import ll.formwork.wight.ScrollListView;
import ll.formwork.wight.ShowProgress;

/**
 * Implements Qry so it can be handed to LLAsyTask as its callback target. The title button, back,
 * address, time, payment and confirm taps are handled in the single onClick switch below.
 */
public class ConfirmIndentActivity extends BaseActivity implements Qry,
		View.OnClickListener {

	private CustomizeToast customizeToast;
	private TextView text_time, text_price_c, text_zprice_c, text_confirm,
			text_name_c;
	private TextView goods_psf, goods_yh, goods_addres, confirm_wxts,
			text_price_wsfree;
	private LinearLayout back_image_left;
	private Button info_huodao, info_zaixianzhifu;
	private EditText eidt_Message, eidt_phone;
	private ImageView imageView_pop,imageView_pop1,text_pop_image,clode_image;
	private LinearLayout layout;

	/**
	 * selectArrayList holds every goods entry from the Intent, including entries whose count is
	 * zero. confirmArrayList is rebuilt on each confirm tap with only the entries whose count is
	 * non-zero, and only those are sent.
	 */
	private ArrayList<CLdetail> selectArrayList = new ArrayList<CLdetail>();
	private ArrayList<CLdetail> confirmArrayList = new ArrayList<CLdetail>();

	private InfoListAdapter adapter0, adapter1, adapter2, adapter3;
	private ScrollListView listView;
	private PopupWindow mPopupWindow,mPopupWindow1;
	private ShowProgress showProgress;
	private TextView info_address;

	private Commonality commonality;
	/**
	 * priceTotal is the sum of original price times count, and zpriceTotal is the same sum using
	 * the community (vip) price. bhwsf is the delivery fee left after the spend-based reduction.
	 * findID and the plus and minus buttons keep all three current, and confirmOrder reads them.
	 */
	private double priceTotal, zpriceTotal, bhwsf = 0;
	private boolean isHave = false;
	/**
	 * type comes from the "lpurchase" extra. It picks the time label (0 delivery, 1 pickup,
	 * anything else appointment) and is sent back as lpurchase. address0 to address3 are the
	 * chosen row indexes of the four address lists. isSaveAddress is 1 when the user agreed to
	 * store the typed address, and it is sent as sfbc.
	 */
	private int type,address0 = 0, address1 = 0, address2 = 0, address3 = 0,
			isSaveAddress = 0;
	/**
	 * Set when the time field is tapped and cleared after one time is appended, so a tap adds a
	 * time to the text only once.
	 */
	private boolean isSetTime = false;

	/**
	 * Payment mode: "1" for cash on delivery, "2" for online payment, and "" after an order has
	 * gone through, which makes the next confirm ask for a payment method again.
	 */
	private String payfor = "";
	private String isonline = "";
	/**
	 * cnum is sent as mchnt_no. money is the ceiling for online payment and is parsed only when
	 * confirming with payment mode "2".
	 */
	private String cnum = "";
	private String money = "";
	private SharedPreferences sp;
	

	private List<PayforUrlModel> payforUrl = new ArrayList<PayforUrlModel>();
	private FrameLayout fram_layout;
	
	// 配送费用
	private String deliveryFee = "";
	/**
	 * deliveryFee is the base fee. exDeliveryFee is the spend step and mitiFee the amount taken
	 * off for each full step. hasDelivery "0" shows the base fee as text without any reduction.
	 * All four are strings from the Intent and are parsed only where they are used.
	 */
	private String exDeliveryFee = "";
	private String hasDelivery = "";
	private String mitiFee = "";
	private String warning = "";
	// 1支持配送 配送类型
	private int psType = 0;
	private DisplayImageOptions options;
	private DisplayImageOptions options1;

	/**
	 * Created for each goods dialog that has pictures. It drives the gallery auto-advance with
	 * MSG_CHANGE_PHOTO every PHOTO_CHANGE_TIME milliseconds.
	 */
	private Handler mHandler = null;
	private static final int MSG_CHANGE_PHOTO = 2;
	private static final int PHOTO_CHANGE_TIME = 5000;
	private LinearLayout linre_yh, linre_psf, price_text;

	private GuideGallery mGallery;
	private APPDialog sharedialog;
	private FlowIndicator mFlowIndicator;
	private TextView text_pop_yuanjia, text_pop_detail, text_pop_xianjia,
			text_pop_name;

	/**
	 * Seeded from the current calendar in initDate and overwritten by the pickers. mMonth is
	 * zero-based as in Calendar, so updateDisplay adds 1 before showing it.
	 */
	private int mDay, mHour, mMinute, mYear, mMonth;

	/**
	 * DATE_DIALOG_ID and TIME_DIALOG_ID go to Activity.showDialog and are handled in
	 * onCreateDialog. SHOW_DATAPICK and SHOW_TIMEPICK are message codes that saleHandler turns
	 * into those calls.
	 */
	private static final int DATE_DIALOG_ID = 1;

	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	private static final int TIME_DIALOG_ID = 3;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_confirmindent);
		
		// options uses the goods_loading placeholder and serves the detail gallery. options1 uses
		// the loading placeholder and serves the list thumbnails. Both sample images down and
		// decode them as RGB_565, which takes less memory per pixel.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.goods_loading)
		.showImageForEmptyUri(R.drawable.goods_loading)
		.showImageOnFail(R.drawable.goods_loading)
		.build();
		
		options1 = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading)
				.build();
		// Each optional extra keeps its empty-string default when absent. isonline "1" shows the
		// online payment button, and a non-empty warning fills the notice line.
		Intent intent = getIntent();
		
		if (intent.hasExtra("isonline")) {
			isonline = intent.getStringExtra("isonline");
		}
		if (intent.hasExtra("cnum")) {
			cnum = intent.getStringExtra("cnum");
		}
		if (intent.hasExtra("money")) {
			money = intent.getStringExtra("money");
		}
		if (intent.hasExtra("warning")) {
			warning = intent.getStringExtra("warning");
		}
		// The order matters: initDate must fill selectArrayList and psType before setTitle
		// attaches the list adapter and findID computes totals from them.
		initDate();
		setTitle();
		findID();
	}

	private void initDate() {
		customizeToast = new CustomizeToast(this);
		// Bundle.getInt returns 0 for a missing key, so a missing "type" leaves psType at 0 and
		// findID hides the fee rows.
		type = getIntent().getExtras().getInt("lpurchase");
		psType =  getIntent().getExtras().getInt("type");
		deliveryFee = getIntent().getExtras().getString("deliveryFee");
		exDeliveryFee = getIntent().getExtras().getString("exDeliveryFee");
		
		hasDelivery = getIntent().getExtras().getString("hasDelivery");
		mitiFee = getIntent().getExtras().getString("mitiFee");

		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// Replaces the empty list from the field initialiser with the Intent's list. The plus and
		// minus buttons later change these same CLdetail objects.
		selectArrayList = (ArrayList<CLdetail>) getIntent().getSerializableExtra(
				"List");

	}

	private void setTitle() {
		Button button1 = (Button) findViewById(R.id.item1);
		button1.setVisibility(View.VISIBLE);
		button1.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.item2);
		textView.setText("订单确认");
		textView.setVisibility(View.VISIBLE);
		back_image_left = (LinearLayout) findViewById(R.id.back_image_left);// 返回
		back_image_left.setOnClickListener(this);
		listView = (ScrollListView) findViewById(R.id.c_i_listview);
		// ListAdapter reads selectArrayList directly, so initDate must already have set it.
		listView.setAdapter(new ListAdapter());

	}

	private void findID() {
		linre_psf = (LinearLayout) findViewById(R.id.linre_psf);
		linre_yh = (LinearLayout) findViewById(R.id.linre_yh);
		confirm_wxts = (TextView) findViewById(R.id.confirm_wxts);
		goods_psf = (TextView) findViewById(R.id.goods_psf);
		goods_yh = (TextView) findViewById(R.id.goods_yh);
		goods_addres = (TextView) findViewById(R.id.goods_addres);
		info_huodao = (Button) findViewById(R.id.info_huodao);
		info_zaixianzhifu = (Button) findViewById(R.id.info_zaixianzhifu);
		info_huodao.setOnClickListener(this);
		info_zaixianzhifu.setOnClickListener(this);
		
		info_huodao.setBackgroundResource(R.drawable.hdfk_normal_image);
		info_zaixianzhifu.setBackgroundResource(R.drawable.zxzf_normal_image);
		eidt_Message = (EditText) findViewById(R.id.eidt_Message);
		eidt_phone = (EditText) findViewById(R.id.eidt_phone);
		if (preferencesUtil.getPhone() != null) {
			eidt_phone.setText(preferencesUtil.getPhone());
		}
		
		text_price_wsfree = (TextView) findViewById(R.id.text_price_wsfree);
		info_address = (TextView) findViewById(R.id.info_address);
		if (preferencesUtil.getAddress() != null) {
			info_address.setText(preferencesUtil.getAddress());
		}
		info_address.setOnClickListener(this);
		if("1".equals(isonline)){
			info_zaixianzhifu.setVisibility(View.VISIBLE);
		}else{
			info_zaixianzhifu.setVisibility(View.GONE);
		}
		if (psType == 1) {
 			text_price_wsfree.setVisibility(View.VISIBLE);
 		}else{
 			text_price_wsfree.setVisibility(View.GONE);
 			linre_psf.setVisibility(View.GONE);
 			linre_yh.setVisibility(View.GONE);
 		}
		// The shop line shows Static.orginName unless Static.organizationCode is 1, in which case
		// it shows the hostname stored in the host_ip preferences.
		sp = getSharedPreferences("host_ip", MODE_PRIVATE);
		String hostname =  sp.getString("hostname", "");
		if(Static.organizationCode != 1){
			goods_addres.setText(Static.orginName);
		}else{
			goods_addres.setText(hostname);
		}
		
		

		
		if(warning != null && !warning.equals("")){
			confirm_wxts.setText("温馨提示:" +warning);
		}else{
			confirm_wxts.setVisibility(View.GONE);
		}
		// Shows the base fee and the reduction rule built from exDeliveryFee and mitiFee. Both
		// rows are hidden above when psType is not 1.
		goods_psf.setText("+¥" +deliveryFee);
		goods_yh.setText("(满" + exDeliveryFee + "减" + mitiFee + "元)");
		

		
		// Cash on delivery is preselected, so payfor is not empty on the first confirm.
		payfor = "1";
		info_huodao.setBackgroundResource(R.drawable.hdfk_press_image);
		info_zaixianzhifu.setBackgroundResource(R.drawable.zxzf_normal_image);
		
		text_time = (TextView) findViewById(R.id.text_time);
		text_time.setOnClickListener(this);
		text_price_c = (TextView) findViewById(R.id.text_price_c);
		text_zprice_c = (TextView) findViewById(R.id.text_zprice_c);
		text_confirm = (TextView) findViewById(R.id.text_confirm);
		text_name_c = (TextView) findViewById(R.id.text_name_c);
		text_confirm.setOnClickListener(this);

		layout = (LinearLayout) findViewById(R.id.layout_time);

		if (type == 0) {
			text_name_c.setText("送货时间");
		} else if (type == 1) {
			text_name_c.setText("取货时间");
		} else {
			text_name_c.setText("预约时间");
		}
		// 原价，社区价格
		try {

			// Entries with a null original price are left out of both totals, and each unit price
			// is multiplied by its count. For example, a price of "12.5" with a count of 2 adds
			// 25.0.
			for (int i = 0; i < selectArrayList.size(); i++) {
				if (selectArrayList.get(i).getPgeneral() != null) {
					priceTotal += Double.parseDouble(selectArrayList.get(i)
							.getPgeneral()) * selectArrayList.get(i).getNumber();
					zpriceTotal += Double.parseDouble(selectArrayList.get(i)
							.getPvip()) * selectArrayList.get(i).getNumber();
				}
			}
			// 1支持配送
			if (psType == 1) {
				// With hasDelivery "0" the full base fee appears only as text and bhwsf stays 0,
				// so neither total line includes it.
				if(hasDelivery.equals("0")){
					text_price_wsfree.setText("(含派送费" +deliveryFee + "元)");
					linre_yh.setVisibility(View.GONE);
				}else{
					//* （原价/满减额度）向下取整
					linre_yh.setVisibility(View.VISIBLE);
					if(!deliveryFee.equals("0")){
						// Each full step of exDeliveryFee in priceTotal takes mitiFee off
						// deliveryFee, and the fee never goes below 0. With fee 5, step 30 and
						// mitiFee 2: priceTotal 40 gives floor(1.33) = 1 step, a reduction of 2
						// and bhwsf 3. priceTotal 95 gives 3 steps and a reduction of 6, which
						// exceeds 5, so bhwsf is 0.
						double wfprice =  (priceTotal/Double.parseDouble(exDeliveryFee));
						double wsf1 = Math.floor(wfprice);
						//满减金额
						double wsf =  wsf1 * Double.parseDouble(mitiFee);
						double wsf2 = Double.parseDouble(deliveryFee);
						//最终配送费
						if(wsf > wsf2){
							bhwsf = 0;
						}else{
							bhwsf = wsf2 - wsf;
						}
						text_price_wsfree.setText("(含外送费" +bhwsf + "元)");
					}else{
						// A base fee of "0" hides the fee note, and bhwsf keeps its current value.
						text_price_wsfree.setVisibility(View.GONE);
					}
				}
			}
			text_price_c.setText("总价：" + (priceTotal + bhwsf) + "元");
			// 省的钱
			double zjg = (priceTotal - zpriceTotal) * 100;
			long num = Math.round(zjg);
			double newjg = num / 100.0;
			BigDecimal b = new BigDecimal(newjg);
			double price = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			
			// The community total is rounded to two places half-up, and the fee is added to it for
			// the card payment line.
			BigDecimal c = new BigDecimal(zpriceTotal);
			
			double price2 = c.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			
			text_zprice_c.setText("社区卡支付："
					+ (bhwsf + price2) + "元"
					+ " (省" + price + "元)");
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.info_address:
			
			// Hides the soft keyboard before the address popup opens at the bottom of the screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			info_address.setFocusable(true);
			info_address.setFocusableInTouchMode(true);
			// The address lists are fetched only while HomeActivity.floor is empty. In that case a
			// Static.ADDRESS request is sent and showResult opens the popup when the reply
			// arrives; otherwise the popup opens at once.
			if (HomeActivity.floor.length == 0) {
				new LLAsyTask(ConfirmIndentActivity.this,
						ConfirmIndentActivity.this, true, true)
						.execute(new HttpQry(
								"GET",
								Static.ADDRESS,
								Static.urlStringAddress + "&orginCode="
										+ Static.ORGINCODE, null));

			} else {
				
				initPopupWindow();
			}
			break;

		case R.id.text_time:
			
			// setDateTime only posts a message, so isSetTime is already true when the dialogs run.
			setDateTime();
			isSetTime = true;
			break;
		case R.id.info_huodao:
			payfor = "1";
			info_huodao.setBackgroundResource(R.drawable.hdfk_press_image);
			info_zaixianzhifu.setBackgroundResource(R.drawable.zxzf_normal_image);
			break;
		case R.id.info_zaixianzhifu:
			payfor = "2";
			info_huodao.setBackgroundResource(R.drawable.hdfk_normal_image);
			info_zaixianzhifu.setBackgroundResource(R.drawable.zxzf_press_image);
			break;

		case R.id.text_confirm:

			// Rebuilt on every tap, so items that were set back to zero since the last tap are
			// dropped.
			confirmArrayList.clear();

			for (int i = 0; i < selectArrayList.size(); i++) {
				if (selectArrayList.get(i).getNumber() != 0) {
					confirmArrayList.add(selectArrayList.get(i));
				}
			}
			

			// The checks run in the order time, address, phone, payment mode. The first one that
			// fails shows a toast and leaves the switch. The time text must also differ from the
			// placeholder prompt.
			if (text_time.getText().toString().trim() == null
					|| text_time.getText().toString().trim()
							.equals("请选择时间")
					|| text_time.getText().toString().trim()
							.equals("")) {
				customizeToast.SetToastShow("时间不能为空！");
				break;
			}
			if (info_address.getText().toString().trim() == null
					|| info_address.getText().toString().trim()
							.equals("")) {
				customizeToast.SetToastShow("收货地址不能为空！");
				break;
			}
			if (eidt_phone.getText().toString().trim() == null
					|| eidt_phone.getText().toString().trim()
							.equals("")) {
				customizeToast.SetToastShow("电话不能为空！");
				break;
			}
			
			if(payfor.equals("")){
				customizeToast.SetToastShow("请选择支付方式！");
				break;
			}
		

			if (confirmArrayList.size() != 0) {

				// An address that differs from the saved one first asks whether to save it. Both
				// answers then run the same payment check as the else branch.
				if (!info_address.getText().toString().trim().equals(preferencesUtil.getAddress())) {
					showDialog();
				} else {
					isSaveAddress = 0;
					double newmoney = Double.parseDouble(money);
					// Online payment is allowed only when the community total is strictly below
					// money. For example, money "200" with zpriceTotal 200.0 is refused with a
					// toast.
					if (payfor.equals("2")) {
						if (zpriceTotal < newmoney) {
							confirmOrder();
						} else {
							customizeToast.SetToastShow("在线支付金额不能超过" + money
									+ "元");
						}

					} else {

						confirmOrder();
					}

				}

			} else {
				customizeToast.SetToastShow("请选择商品！");
			}
			break;
		case R.id.item1:
			ScreenManager.getScreenManager().goBackPage();
			this.finish();
			break;
		case R.id.back_image_left:
			ScreenManager.getScreenManager().goBackPage();
			this.finish();
			break;
		}
	}
	
	/**
	 * A private no-argument overload, separate from the Activity.showDialog(int) used for the
	 * pickers. "Yes" sets isSaveAddress to 1 so that showResult stores the address after a
	 * successful order; "No" sets it to 0.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否保存地址为您的常用地址？");
		builder.setTitle("提示");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				isSaveAddress = 1;
				double newmoney = Double.parseDouble(money);
				if (payfor.equals("2")) {
					if (zpriceTotal < newmoney) {
						confirmOrder();
					} else {
						customizeToast.SetToastShow("在线支付金额不能超过" + money + "元");
					}

				} else {

					confirmOrder();
				}

			}

		});

		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isSaveAddress = 0;
				double newmoney = Double.parseDouble(money);
				if (payfor.equals("2")) {
					if (zpriceTotal < newmoney) {
						confirmOrder();
					} else {
						customizeToast.SetToastShow("在线支付金额不能超过" + money + "元");
					}

				} else {

					confirmOrder();
				}
			}
		});
		builder.create().show();
	}

	private void confirmOrder() {
		// Builds a flat request map: order-level fields first, then each goods entry under
		// orderAry[i].field keys. For example, the second entry's count goes under
		// orderAry[1].pcount.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lmessage", eidt_Message.getText().toString().trim());
		params.put("lphone", eidt_phone.getText().toString().trim());
		params.put("laddress", info_address.getText().toString().trim());
		params.put("lpaymode", payfor);

		// The amounts use the same rounding as the on-screen labels. lspare is the rounded
		// savings, lprice is the original total plus the fee, and lpay is the fee plus the rounded
		// community total, so the request matches what the user saw.
		double zjg = (priceTotal - zpriceTotal) * 100;
		long num = Math.round(zjg);
		double newjg = num / 100.0;
		BigDecimal b = new BigDecimal(newjg);
		params.put("lspare", b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
		params.put("lprice", priceTotal + bhwsf);

		BigDecimal c = new BigDecimal(zpriceTotal);
		
		double price2 = c.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		
		params.put("lpay",bhwsf + price2);

		params.put("lfetchtime", text_time.getText().toString().trim());

		params.put("lower", preferencesUtil.getLogId());
		// The customer id is read again from the launching Intent's "cid" extra.
		params.put("lcustomer", getIntent().getExtras().getString(
				"cid"));
		params.put("lpurchase", type);
		params.put("sfbc", isSaveAddress);
		params.put("longitude", Static.mLongitude);
		params.put("latitude", Static.mLatitude);

		for (int i = 0; i < confirmArrayList.size(); i++) {
			params.put("orderAry[" + i + "].cid",
					confirmArrayList.get(i).getPid());
			params.put("orderAry[" + i + "].pactivity", confirmArrayList.get(i)
					.getPactivity());
			params.put("orderAry[" + i + "].pcreatetime",
					confirmArrayList.get(i).getPcreatetime());
			params.put("orderAry[" + i + "].pdescribe", confirmArrayList.get(i)
					.getPdescribe());
			params.put("orderAry[" + i + "].pgeneral", confirmArrayList.get(i)
					.getPgeneral());
			params.put("orderAry[" + i + "].pid", confirmArrayList.get(i)
					.getPid());
			params.put("orderAry[" + i + "].pname", confirmArrayList.get(i)
					.getPname());
			params.put("orderAry[" + i + "].porder", confirmArrayList.get(i)
					.getPorder());
			params.put("orderAry[" + i + "].power", confirmArrayList.get(i)
					.getPower());
			params.put("orderAry[" + i + "].ppic", confirmArrayList.get(i)
					.getPpic());
			params.put("orderAry[" + i + "].pprice", confirmArrayList.get(i)
					.getPprice());
			params.put("orderAry[" + i + "].pstate", confirmArrayList.get(i)
					.getPstate());
			params.put("orderAry[" + i + "].pvip", confirmArrayList.get(i)
					.getPvip());
			params.put("orderAry[" + i + "].pcount", confirmArrayList.get(i)
					.getNumber());
		}

		params.put("mchnt_no", cnum);
		params.put("p_flag", "1");
		params.put("p_data", Static.EquipmentName);
		params.put("lpaymode", payfor);
		// Sent with id Static.CONFIRM, the id showResult checks to handle the order reply.
		new LLAsyTask(ConfirmIndentActivity.this,
				ConfirmIndentActivity.this, true, true)
				.execute(new HttpQry("GET", Static.CONFIRM,
						Static.urlStringConfirm + "&orginCode="
								+ Static.ORGINCODE, params));
	}

	@Override
	public void doQuery() {

	}

	@Override
	public void showSuggestMsg() {
		// The progress display is started through a Runnable posted to handler.
		showProgress = ShowProgress.getInstance(this, getResources().getString(
				R.string.loading));
		handler.post(new Runnable() {
			public void run() {
				showProgress.showProgress(ConfirmIndentActivity.this);
			}
		});
	}

	@Override
	public void isSucceed(boolean isSucceed) {
	}

	@Override
	public void showResult(int id, Object object) {
		// Branches on the request id given to HttpQry: Static.CONFIRM for the order,
		// Static.ADDRESS for the address lists.
		if (id == Static.CONFIRM) {
			commonality = (Commonality) object;
			if ("ok".equals(commonality.getCode())) {
				// Only the first payment URL is used. An "ok" reply without any URL leaves the
				// screen as it is and payfor unchanged.
				if (commonality.getPayforUrl().size() > 0) {
					payforUrl.add(commonality.getPayforUrl()
							.get(0));
					// Cash on delivery opens the order detail, with the order id taken from
					// getMsg. Online payment opens SpecialGoodsActivity with the payment URL and
					// type "dqzf".
					if (payfor.equals("1")) {
						customizeToast.SetToastShow("恭喜您下单成功！支付时请点击右上角出示二维码进行支付！");
						Intent intent = new Intent(
								ConfirmIndentActivity.this,
								IndentDetailActivity.class);
						intent.putExtra("oid", commonality.getMsg());
						intent.putExtra("payfor", payfor);
						ScreenManager.getScreenManager().StartPage(
								ConfirmIndentActivity.this, intent, true);
					} else {
						Intent intent = new Intent(
								ConfirmIndentActivity.this,
								SpecialGoodsActivity.class);
						intent.putExtra("payurl", payforUrl.get(0).getText());
						intent.putExtra("type", "dqzf");
						ScreenManager.getScreenManager().StartPage(
								ConfirmIndentActivity.this, intent, false);
					}
					// payfor is cleared so that another confirm must choose a payment method
					// again. The address is stored only if the user answered yes in the save
					// dialog.
					payfor = "";
					if (isSaveAddress == 1) {
						preferencesUtil.setAddress(info_address.getText().toString());
					}

				}

			} else {
				customizeToast.SetToastShow(commonality.getMsg());
			}
		} else if (id == Static.ADDRESS) {
			if ("ok".equals(((Commonality) object).getCode())) {
				// Splits the comma-separated strings held in HomeActivity into the four arrays
				// shown by the popup lists; for example, "1,2,3" becomes three rows.
				HomeActivity.floor = HomeActivity.strFloor.split(",");
				HomeActivity.unit = HomeActivity.strUnit.split(",");
				HomeActivity.homeNum = HomeActivity.strHomeNum.split(",");
				HomeActivity.stage = HomeActivity.strSlist.split(",");
				initPopupWindow();
			}
		}

	}

	/**
	 * Adapter for one column of the address popup. The selectItem row gets the gray background and
	 * every other row the blue one. selectItem starts at 0, matching the default of 0 for address0
	 * to address3, so the first row is marked until a tap.
	 */
	class InfoListAdapter extends BaseAdapter {
		String[] str;

		public InfoListAdapter(String[] str) {
			this.str = str;
		}

		@Override
		public int getCount() {
			return str.length;
		}

		@Override
		public Object getItem(int position) {
			return str[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		private int selectItem = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The row view and its holder are reused when the list passes back a convertView.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ConfirmIndentActivity.this).inflate(
						R.layout.age_textview, null);
				viewHolder.text_name = (TextView) convertView
						.findViewById(R.id.age_list_textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text_name.setText(str[position]);
			if (position == selectItem) {
				convertView.setBackgroundResource(R.drawable.shape_gray);
			} else {
				convertView.setBackgroundResource(R.drawable.blue_bg);
			}
			return convertView;
		}
	}

	public class ViewHolder {
		private TextView text_name;
	}

	/**
	 * Adapter for the goods rows. It inflates a fresh row on every call and binds the name, both
	 * prices, the thumbnail, the count and the plus and minus buttons that change the shared
	 * CLdetail counts and totals.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return selectArrayList.size();
		}

		@Override
		public Object getItem(int position) {

			return selectArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view1 = LayoutInflater.from(ConfirmIndentActivity.this).inflate(
					R.layout.cldetail_listitem, null);
			ImageView img_cld = (ImageView) view1.findViewById(R.id.img_cld);
			TextView text_name = (TextView) view1.findViewById(R.id.text_name_cld);
			TextView text_price = (TextView) view1
					.findViewById(R.id.text_price_cld);
			TextView text_zprice = (TextView) view1
					.findViewById(R.id.text_zprice_cld);
			TextView text_subtract = (TextView) view1
					.findViewById(R.id.text_subtract_cld);
			final TextView text_number = (TextView) view1
					.findViewById(R.id.text_number_cld);

			LinearLayout liner_jiajian_bj = (LinearLayout) view1
					.findViewById(R.id.liner_jiajian_bj);

			// The count is shown in black at zero and in red otherwise, and the buttons below keep
			// this up to date.
			if (selectArrayList.get(position).getNumber() == 0) {
				text_number.setTextColor(getResources().getColor(R.color.black));
			} else {
				text_number.setTextColor(getResources().getColor(R.color.red));
			}

			// Tapping the row's layout opens the detail dialog for this entry.
			liner_jiajian_bj.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showGooddialog(position);
				}
			});

			text_number.setText(selectArrayList.get(position).getNumber() + "");

			final TextView text_add = (TextView) view1.findViewById(R.id.text_add_cld);

			text_subtract.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only counts above 0 go down. Each tap takes one unit of each price off the
					// totals, then the fee and both labels are recomputed with the same rule as in
					// findID.
					int number = selectArrayList.get(position).getNumber();

					if (number > 0) {
						number = number - 1;
						text_number.setText(number + "");
						if (number == 0) {
							text_number.setTextColor(getResources().getColor(
									R.color.black));
						} else {
							text_number.setTextColor(getResources().getColor(
									R.color.red));
						}

						try {
							selectArrayList.get(position).setNumber(number);
							priceTotal = priceTotal
									- Double.parseDouble(selectArrayList.get(
											position).getPgeneral());
							zpriceTotal = zpriceTotal
									- Double.parseDouble(selectArrayList.get(
											position).getPvip());
							
							if (psType == 1) {
								if(hasDelivery.equals("0")){
									text_price_wsfree.setText("(含外送费" +deliveryFee + "元)");
									linre_yh.setVisibility(View.GONE);
								}else{
									//* （原价/满减额度）向下取整
									linre_yh.setVisibility(View.VISIBLE);
									if(!deliveryFee.equals("0")){
										double wfprice =  (priceTotal/Double.parseDouble(exDeliveryFee));
										double wsf1 = Math.floor(wfprice);
										//满减金额
										double wsf =  wsf1 * Double.parseDouble(mitiFee);
										double wsf2 = Double.parseDouble(deliveryFee);
										//最终配送费
										if(wsf > wsf2){
											bhwsf = 0;
										}else{
											bhwsf = wsf2 - wsf;
										}
										text_price_wsfree.setText("(含外送费" +bhwsf + "元)");
									}else{
										text_price_wsfree.setVisibility(View.GONE);
									}
								}
							}
							text_price_c.setText("总价：" + (priceTotal + bhwsf)
									+ "元");

							double zjg = (priceTotal - zpriceTotal) * 100;
							long num = Math.round(zjg);
							double newjg = num / 100.0;

							BigDecimal b = new BigDecimal(newjg);
							double price = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							
							BigDecimal c = new BigDecimal(zpriceTotal);
							
							double price2 = c.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();

							text_zprice_c.setText("社区卡支付："
									+ (bhwsf + price2) + "元"
									+ " (省" + price + "元)");

						} catch (Exception e) {

						}
					}

				}
			});

			text_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int number = selectArrayList.get(position).getNumber();
					// Counts are capped at 99. Each tap adds one unit of each price to the totals
					// before the same fee and label recomputation.
					if (number < 99) {
						number = number + 1;
						text_number.setText(number + "");
						text_number.setTextColor(getResources().getColor(
								R.color.red));
						try {
							selectArrayList.get(position).setNumber(number);
							priceTotal = priceTotal
									+ Double.parseDouble(selectArrayList.get(
											position).getPgeneral());
							zpriceTotal = zpriceTotal
									+ Double.parseDouble(selectArrayList.get(
											position).getPvip());
									
							if (psType == 1) {
								if(hasDelivery.equals("0")){
									text_price_wsfree.setText("(含外送费" +deliveryFee + "元)");
									linre_yh.setVisibility(View.GONE);
								}else{
									//* （原价/满减额度）向下取整
									linre_yh.setVisibility(View.VISIBLE);
									if(!deliveryFee.equals("0")){
										double wfprice =  (priceTotal/Double.parseDouble(exDeliveryFee));
										double wsf1 = Math.floor(wfprice);
										//满减金额
										double wsf =  wsf1 * Double.parseDouble(mitiFee);
										double wsf2 = Double.parseDouble(deliveryFee);
										//最终配送费
										if(wsf > wsf2){
											bhwsf = 0;
										}else{
											bhwsf = wsf2 - wsf;
										}
										text_price_wsfree.setText("(含外送费" +bhwsf + "元)");
									}else{
										text_price_wsfree.setVisibility(View.GONE);
									}
								}
							}
							text_price_c.setText("总价：" + (priceTotal + bhwsf)
									+ "元");

							double zjg = (priceTotal - zpriceTotal) * 100;
							long num = Math.round(zjg);
							double newjg = num / 100.0;

							BigDecimal b = new BigDecimal(newjg);
							double price = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
							
							BigDecimal c = new BigDecimal(zpriceTotal);
							
							double price2 = c.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();

							text_zprice_c.setText("社区卡支付："
									+ (bhwsf + price2) + "元"
									+ " (省" + price + "元)");

						} catch (Exception e) {

						}
					}
				}
			});

			text_name.setText(selectArrayList.get(position).getPname());

			text_price.setText("原价:" + selectArrayList.get(position).getPgeneral()
					+ "元");
			text_zprice.setText("社区价:" + selectArrayList.get(position).getPvip()
					+ "元");
			// Thumbnails load through mImagerLoader with options1, which shows the loading
			// drawable until the picture arrives.
			mImagerLoader.displayImage(
					Static.getImgUrl(selectArrayList.get(position).getPpic()),
					img_cld, options1);

			return view1;
		}
	}

	/**
	 * The date and time pickers are opened through messages, so the time picker is requested from
	 * inside the date listener but shown after that listener returns.
	 */
	Handler saleHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * First step of time selection: opens the date picker.
	 */
	private void setDateTime() {
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		saleHandler.sendMessage(msg);
	}

	/**
	 * Pads the month and day to two digits; for example, mMonth 2 and mDay 7 give "03月07日" after
	 * the year. Then it asks for the time.
	 */
	private void updateDisplay() {
		text_time.setText(new StringBuilder().append(mYear).append("年")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("月").append((mDay < 10) ? "0" + mDay : mDay)
				.append("日"));

		setTimeOfDay();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stores the chosen date so that updateDisplay and any later picker start from it.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	private void setTimeOfDay() {
		Message msg = new Message();
		msg.what = SHOW_TIMEPICK;
		saleHandler.sendMessage(msg);
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The time is always stored, but it is appended to the text only while isSetTime is
			// set.
			mHour = hourOfDay;
			mMinute = minute;
			if (isSetTime) {
				updateTimeDisplay();
			}
		}
	};

	private void updateTimeDisplay() {
		// The flag is cleared first, then "H:MM" is appended to the date text. The hour is not
		// padded but the minute is, so 9 and 5 give "9:05".
		isSetTime = false;
		text_time.setText(text_time.getText().toString()
				+ new StringBuilder().append(mHour).append(":")
						.append((mMinute < 10) ? "0" + mMinute : mMinute));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog calls this only the first time each id is used and reuses that
		// dialog afterwards, so the starting values come from the fields at that first call. The
		// time picker runs in 24-hour mode.
		Dialog dialog = null;
		switch (id) {

		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, true);
			break;
		}
		return dialog;
	}

	private void initPopupWindow() {
		
		// The address popup is built once and reused. Each column shows the stage, floor, unit or
		// homeNum array as it was when the popup was built. Tapping a row records its index in
		// address0 to address3 and redraws the column so the marked row moves.
		if (mPopupWindow == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.info_pop_address,
					null);

			ListView listView0 = (ListView) view
					.findViewById(R.id.info_pop_listview0);
			adapter0 = new InfoListAdapter(HomeActivity.stage);
			listView0.setAdapter(adapter0);
			listView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					adapter0.setSelectItem(position);
					address0 = position;
					adapter0.notifyDataSetInvalidated();
				}
			});
			ListView listView1 = (ListView) view
					.findViewById(R.id.info_pop_listview1);
			adapter1 = new InfoListAdapter(HomeActivity.floor);
			listView1.setAdapter(adapter1);
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					adapter1.setSelectItem(position);
					address1 = position;
					adapter1.notifyDataSetInvalidated();
				}
			});

			ListView listView2 = (ListView) view
					.findViewById(R.id.info_pop_listview2);
			adapter2 = new InfoListAdapter(HomeActivity.unit);
			listView2.setAdapter(adapter2);
			listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					adapter2.setSelectItem(position);
					address2 = position;
					adapter2.notifyDataSetInvalidated();
				}
			});
			ListView listView3 = (ListView) view
					.findViewById(R.id.info_pop_listview3);
			adapter3 = new InfoListAdapter(HomeActivity.homeNum);
			listView3.setAdapter(adapter3);
			listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					adapter3.setSelectItem(position);
					address3 = position;
					adapter3.notifyDataSetInvalidated();
				}
			});
			ImageButton imageButton_cancel = (ImageButton) view
					.findViewById(R.id.d_cancel);
			ImageButton imageButton_ok = (ImageButton) view
					.findViewById(R.id.d_submit);
			// Height is two thirds of Static.windowWidth with integer division. For example, 1080
			// / 3 * 2 = 720.
			mPopupWindow = new PopupWindow(view, Static.windowWidth, Static.windowWidth/ 3 * 2, true);
			// Together, focus, a background drawable and outside touch let a tap outside the popup
			// close it.
			mPopupWindow.setFocusable(true);
			mPopupWindow
					.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.update();
			imageButton_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			imageButton_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					// OK joins the four chosen entries in the order stage, floor, unit, homeNum.
					// If any array is empty, the address text is left unchanged.
					if (HomeActivity.floor.length != 0
							&& HomeActivity.stage.length != 0
							&& HomeActivity.unit.length != 0
							&& HomeActivity.homeNum.length != 0) {
						info_address
								.setText(HomeActivity.stage[address0]
										+ HomeActivity.floor[address1]
										+ HomeActivity.unit[address2]
										+ HomeActivity.homeNum[address3]);
					}
				}
			});
		}
		mPopupWindow.showAtLocation((View) findViewById(R.id.layout_confimindent),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	
	
	/**
	 * Opens a new detail dialog for the entry at position, with its prices, name and description,
	 * and either a picture gallery or a single placeholder image.
	 */
	private void showGooddialog(final int position){
		 
		 	sharedialog = new APPDialog(this, R.style.DialogStyle);
	        sharedialog.setContentView(R.layout.good_show);
	        sharedialog.show();
	        price_text = (LinearLayout) sharedialog.findViewById(R.id.price_text);
	        text_pop_name = (TextView) sharedialog.findViewById(R.id.text_pop_name);
	        text_pop_image = (ImageView) sharedialog.findViewById(R.id.text_pop_image);
	        text_pop_xianjia = (TextView) sharedialog.findViewById(R.id.text_pop_xianjia);
	        text_pop_yuanjia = (TextView) sharedialog.findViewById(R.id.text_pop_yuanjia);
	        text_pop_detail = (TextView) sharedialog.findViewById(R.id.text_pop_detail);
	        clode_image = (ImageView) sharedialog.findViewById(R.id.clode_image);
	        fram_layout = (FrameLayout) sharedialog.findViewById(R.id.fram_layout);
	        
	        price_text.setVisibility(View.VISIBLE);
	        
	        text_pop_xianjia.setText("社区卡价￥" +selectArrayList.get(position).getPvip());
	        text_pop_yuanjia.setText("原价￥" +selectArrayList.get(position).getPgeneral());
	        // The original price is drawn with a strike-through next to the community price.
	        text_pop_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	        text_pop_name.setText(selectArrayList.get(position).getPname());
	        
	        fram_layout.setVisibility(View.VISIBLE);
	        text_pop_image.setVisibility(View.GONE);
	        
	        text_pop_detail.setText(selectArrayList.get(position).getPdescribe());
	        
	        clode_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					sharedialog.cancel();
				}
			});
	        
	       
	        
	        // With no pictures the gallery frame is hidden and the placeholder image is shown;
	        // otherwise the gallery is set up below.
	        if(selectArrayList.get(position).getPicList().size() <= 0 ){
	        	fram_layout.setVisibility(View.GONE);
	        	text_pop_image.setVisibility(View.VISIBLE);
	        	text_pop_image.setImageDrawable(getResources().getDrawable(R.drawable.goods_loading));
	        }else{
	        	mGallery = (GuideGallery) sharedialog.findViewById(R.id.home_gallery);
		        mGallery.setVisibility(View.VISIBLE);
				mGallery.setSize(selectArrayList.get(position).getPicList().size());
				mFlowIndicator = (FlowIndicator) sharedialog.findViewById(R.id.myView);
				
				// 定时切换到下一张图片
				mHandler = new Handler(getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case MSG_CHANGE_PHOTO:
								mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
										null);
								mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,PHOTO_CHANGE_TIME);
								break;
							default:
								break;
							}
						}
					};
					GalleryAdapter mGalleryAdapter = new GalleryAdapter( this,selectArrayList.get(position).getPicList());
					mFlowIndicator.setCount(selectArrayList.get(position).getPicList().size());
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,PHOTO_CHANGE_TIME);
					// The pictures stop turning when the dialog goes.
					sharedialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mHandler.removeMessages(MSG_CHANGE_PHOTO);
						}
					});
					
					mGallery.setAdapter(mGalleryAdapter);
					mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int galleryPosition, long id) {
							if(selectArrayList.get(position).getPicList().size() > 0){
								// The modulo maps the endless gallery position to an indicator
								// dot; for example, position 7 with 3 pictures selects dot 1.
								mFlowIndicator.setSelection(galleryPosition % selectArrayList.get(position).getPicList().size());
							}
						}
	
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
	
						}
					});
					mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int galleryPosition, long id) {
							// A tap closes the detail dialog and opens the full-screen image for
							// the picture at position modulo the picture count.
							sharedialog.dismiss();
							String imageUrl = selectArrayList.get(position).getPicList().get(galleryPosition%(selectArrayList.get(position).getPicList().size())).getPurl();
							initPopupWindow(imageUrl);
						}
					});
	        }
			
	}

	@Override
	protected void onDestroy() {
		// Stops the auto-advance loop so that no gallery message runs after the activity is
		// destroyed.
		if (mHandler != null) {
			mHandler.removeMessages(MSG_CHANGE_PHOTO);
		}
		super.onDestroy();
	}
	
	
	/**
	 * Endless gallery adapter: the count is Integer.MAX_VALUE and getView uses position % size, so
	 * scrolling wraps around the pictures.
	 */
	class GalleryAdapter extends BaseAdapter {
		private Context mContext;
		private List<PicList> picList;

		public GalleryAdapter(Context cnt, List<PicList> picList) {
			this.mContext = cnt;
			this.picList = picList;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return picList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view,
				ViewGroup arg2) {
			ViewHolderFocus holder;

			if (view == null) {

				holder = new ViewHolderFocus();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.goods_gallery_item, null);

				holder.imageView = (ImageView) view.findViewById(R.id.goods_home_img);

				view.setTag(holder);

			} else {

				holder = (ViewHolderFocus) view.getTag();
			}
			
			
			// Each picture fills the screen width with a height of 0.56 times that width,
			// truncated to an int; for example, 1080 gives 604.
			params = new LinearLayout.LayoutParams(Static.windowWidth, (int) (Static.windowWidth*.56) );
			
			mImagerLoader.displayImage(
					Static.getImgUrl(picList.get(position % picList.size()).getPurl()),
					holder.imageView,options);

			holder.imageView.setLayoutParams(params);

			return view;
		}

		LinearLayout.LayoutParams params;

		
		
	}
	
	private static class ViewHolderFocus {
		ImageView imageView;
	}
	
	

	private void initPopupWindow(String imgUrl) {
		// The full-screen image popup is built once and reused. Tapping the image while the popup
		// is showing dismisses it.
		if (mPopupWindow1 == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.imageview_pop,
					null);
			imageView_pop = (ImageView) view.findViewById(R.id.img_pop);
			mPopupWindow1 = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			mPopupWindow1.setFocusable(true);
			mPopupWindow1.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow1.setOutsideTouchable(true);
			mPopupWindow1.update();
			imageView_pop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPopupWindow1.isShowing()) {
						mPopupWindow1.dismiss();
					} else {
						mPopupWindow1.showAsDropDown(v);
					}
				}
			});
		}
		// The previous image is cleared first so it does not show while the new one loads. A null,
		// empty or "null" URL shows the loading placeholder instead.
		imageView_pop.setImageDrawable(null);
		if (imgUrl != null && !imgUrl.equals("null") && !imgUrl.equals("")) {
			mImagerLoader.displayImage(Static.getImgUrl(imgUrl), imageView_pop);
		} else {
			imageView_pop.setImageDrawable(getResources().getDrawable(
					R.drawable.loading));
		}
		mPopupWindow1.showAtLocation((View) findViewById(R.id.layout_confimindent), Gravity.CENTER, 0,
				0);
	}
}
