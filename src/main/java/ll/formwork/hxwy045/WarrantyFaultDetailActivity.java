/*
 * Loads one repair order's details by faultId with a GET request, then fills a step-by-step
 * progress timeline according to the order's state code. Attached photos appear in a grid, and
 * tapping one opens a full-screen popup preview. initView reads the extras, builds the image
 * options, binds the views and calls doQuery. showResult copies the reply into warrantyFaultDetail
 * and calls setContent, which reads only element 0 of that list. The evaluation button opens
 * WarrantEvaluateActivity, onActivityResult reloads when a RESULT_OK result carries isRefresh, and
 * goBack hands the same flag to this screen's own caller.
 */
package ll.formwork.hxwy045;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.mvc.model.WarrantyFaultDetail;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.Static;
import ll.formwork.util.StringUtil;

/**
 * 报修结果
 */
public class WarrantyFaultDetailActivity extends BaseActivity implements Qry,
		View.OnClickListener {
	private Handler mHandler;
	private TextView restartTextView, gzdetail_code, gzdetail_type,
			gzdetail_fjh, gzdetail_timelocation, gzdetail_detailinfo,
			gzdetail_submittime, gzdetail_submitcontent,
			gzdetail_shoulicontent, gzdetail_pjtime, gzdetail_pj_content,
			gzdetail_wctime, gzdetail_ysl_timelocation;
	private LinearLayout back_image_left, tijiao_layout, ysl_linerlayout,
			ywc_linerlayout, ypj_linerlayout, all_layout;
	private ImageView gzdetail_sl_image, img_arrows_tj, img_arrows_sl,
			img_arrows_wc;
	private Button item3;
	public RatingBar atingbars;
	private Intent intentUp;
	private RelativeLayout initLayout;
	private ProgressBar progressBar;
	private GridView gzdetail_imageloading;
	/**
	 * Image paths obtained by splitting the record's comma-separated fpic value; ListAdapter reads
	 * it directly.
	 */
	private String[] item;
	private ListAdapter listAdapter;
	private ImageView imageView_pop;
	private Commonality commonality;
	/**
	 * Records from the last reply; the setX methods all read index 0.
	 */
	private ArrayList<WarrantyFaultDetail> warrantyFaultDetail = new ArrayList<WarrantyFaultDetail>();
	/**
	 * When true, showResult clears the list before appending, so a reload replaces the old record
	 * instead of stacking a second one behind it.
	 */
	private boolean isRefresh = true;
	private DisplayImageOptions options;
	/**
	 * Default to empty strings, so a missing faultId extra still builds a URL, with an empty
	 * faultId value.
	 */
	private String fid = "", ftitle = "";
	private PopupWindow mPopupWindow;

	@Override
	public void initView() {
		setContentView(R.layout.activity_warrantyfaultdetail);
		intentUp = getIntent();
		if (intentUp.hasExtra("faultId")) {
			fid = intentUp.getStringExtra("faultId");
		}
		if (intentUp.hasExtra("ftitle")) {
			ftitle = intentUp.getStringExtra("ftitle");
		}
		// Images are cached in memory and on disk, decoded with in-sample scaling and RGB_565 (2
		// bytes per pixel instead of 4). The loading drawable is used while loading, for empty
		// URIs and on failure.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).build();
		setTitle();
		initContent();
		doQuery();
	}

	/**
	 * Grid adapter over item; it must only be created after item is assigned, which setContent
	 * does just before setAdapter.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return item.length;
		}

		@Override
		public Object getItem(int position) {
			return item[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a cell only when there is no recycled view; otherwise it reuses the
			// ImageView cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						WarrantyFaultDetailActivity.this).inflate(
						R.layout.adapter_warrantyfaultimage, null);
				holder.img_gridview = (ImageView) convertView
						.findViewById(R.id.img_gridview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final String imagepath = item[position];
			holder.img_gridview.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.img_gridview.setPadding(5, 5, 5, 5);
			mImagerLoader.displayImage(Static.getImgUrl(imagepath),
					holder.img_gridview, options);
			// The listener is set on every bind, so a recycled cell opens the path of its current
			// position, not the one it first showed.
			holder.img_gridview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					initPopupWindow(imagepath);
				}
			});

			return convertView;
		}
	}

	public class ViewHolder {
		private ImageView img_gridview;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A RESULT_OK result whose isRefresh extra is true, such as the one
			// WarrantEvaluateActivity sets, triggers a fresh query.
			if (data.getBooleanExtra("isRefresh", false)) {
				isRefresh = true;
				doQuery();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* 上部标题 **/
	private void setTitle() {
		Button item1 = (Button) findViewById(R.id.item1);
		item1.setVisibility(View.VISIBLE);
		item1.setOnClickListener(this);
		back_image_left = (LinearLayout) findViewById(R.id.back_image_left);
		back_image_left.setOnClickListener(this);
		TextView item2 = (TextView) findViewById(R.id.item2);
		item2.setText("报修详情");
		item2.setVisibility(View.VISIBLE);

		// Evaluation button; setContent shows it only for state "2".
		item3 = (Button) findViewById(R.id.item3);
		item3.setText("评价");
		item3.setOnClickListener(this);
	}

	private void initContent() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		restartTextView = (TextView) findViewById(R.id.restart_textView);
		restartTextView.setOnClickListener(this);
		initLayout = (RelativeLayout) findViewById(R.id.initView_layout);
		gzdetail_type = (TextView) findViewById(R.id.gzdetail_type);
		gzdetail_code = (TextView) findViewById(R.id.gzdetail_code);
		gzdetail_fjh = (TextView) findViewById(R.id.gzdetail_fjh);
		gzdetail_timelocation = (TextView) findViewById(R.id.gzdetail_timelocation);
		gzdetail_detailinfo = (TextView) findViewById(R.id.gzdetail_detailinfo);
		gzdetail_sl_image = (ImageView) findViewById(R.id.gzdetail_sl_image);
		gzdetail_submittime = (TextView) findViewById(R.id.gzdetail_submittime);
		gzdetail_submitcontent = (TextView) findViewById(R.id.gzdetail_submitcontent);
		tijiao_layout = (LinearLayout) findViewById(R.id.tijiao_layout);
		gzdetail_shoulicontent = (TextView) findViewById(R.id.gzdetail_shoulicontent);
		gzdetail_ysl_timelocation = (TextView) findViewById(R.id.gzdetail_ysl_timelocation);
		ysl_linerlayout = (LinearLayout) findViewById(R.id.ysl_linerlayout);
		gzdetail_wctime = (TextView) findViewById(R.id.gzdetail_wctime);
		ywc_linerlayout = (LinearLayout) findViewById(R.id.ywc_linerlayout);
		gzdetail_pjtime = (TextView) findViewById(R.id.gzdetail_pjtime);
		gzdetail_pj_content = (TextView) findViewById(R.id.gzdetail_pj_content);
		ypj_linerlayout = (LinearLayout) findViewById(R.id.ypj_linerlayout);
		all_layout = (LinearLayout) findViewById(R.id.all_layout);

		img_arrows_tj = (ImageView) findViewById(R.id.img_arrows_tj);
		img_arrows_sl = (ImageView) findViewById(R.id.img_arrows_sl);
		img_arrows_wc = (ImageView) findViewById(R.id.img_arrows_wc);
		atingbars = (RatingBar) findViewById(R.id.atingbars);

		gzdetail_imageloading = (GridView) findViewById(R.id.gzdetail_imageloading);
		mHandler = new Handler();
	}

	/* 传递数据这里必定有值 **/
	private void setContent() {
		progressBar.setVisibility(View.GONE);
		initLayout.setVisibility(View.GONE);
		gzdetail_type.setText(StringUtil.handlingEmptyString(warrantyFaultDetail
				.get(0).getFtname()));// 保修类型
		gzdetail_code.setText(StringUtil.handlingEmptyString(warrantyFaultDetail
				.get(0).getFid()));// 保修编码
		gzdetail_fjh.setText(StringUtil.handlingEmptyString(warrantyFaultDetail
				.get(0).getFaddress()));// 房间名称的一些信息
		gzdetail_timelocation
				.setText(StringUtil.handlingEmptyString(warrantyFaultDetail
						.get(0).getDisposetime()));
		gzdetail_detailinfo
				.setText(StringUtil.handlingEmptyString(warrantyFaultDetail
						.get(0).getFcontent()));// 内容

		StringUtil.handlingEmptyString(warrantyFaultDetail.get(0).getFcontent());
		float starSize = StringUtil.handlingEmpty(warrantyFaultDetail.get(0)
				.getStar());

		atingbars.setRating(starSize);

		// Each state adds one more timeline section, e.g. "1" shows submitted and accepted, while
		// "2" adds completed and reveals the evaluation button. "3" adds the evaluation section
		// and hides the button again. Any other value leaves the sections at their layout
		// defaults.
		String fstate = StringUtil.handlingEmptyString(warrantyFaultDetail
				.get(0).getFstate());
		if (fstate.equals("0")) {
			all_layout.setVisibility(View.VISIBLE);
			tijiao_layout.setVisibility(View.VISIBLE);
			setSubmit();
			item3.setVisibility(View.GONE);
		} else if (fstate.equals("1")) {
			all_layout.setVisibility(View.VISIBLE);
			tijiao_layout.setVisibility(View.VISIBLE);
			setSubmit();
			ysl_linerlayout.setVisibility(View.VISIBLE);
			setShouLi();
			item3.setVisibility(View.GONE);
		} else if (fstate.equals("2")) {
			all_layout.setVisibility(View.VISIBLE);
			tijiao_layout.setVisibility(View.VISIBLE);
			setSubmit();
			ysl_linerlayout.setVisibility(View.VISIBLE);
			setShouLi();
			ywc_linerlayout.setVisibility(View.VISIBLE);
			setOver();
			item3.setVisibility(View.VISIBLE);
		}
		// The separate if does not change behaviour, because fstate cannot equal both "3" and one
		// of the earlier values.
		if (fstate.equals("3")) {
			all_layout.setVisibility(View.VISIBLE);
			tijiao_layout.setVisibility(View.VISIBLE);
			setSubmit();
			ysl_linerlayout.setVisibility(View.VISIBLE);
			setShouLi();
			ywc_linerlayout.setVisibility(View.VISIBLE);
			setOver();
			ypj_linerlayout.setVisibility(View.VISIBLE);
			setEvaluation();
			item3.setVisibility(View.GONE);
		}
		// 图片的处理
		String fpic = StringUtil.handlingEmptyString(warrantyFaultDetail.get(0)
				.getFpic());
		// An empty value hides the grid; "a.jpg,b.jpg" splits into two paths and two grid cells.
		if (fpic.equals("")) {
			gzdetail_imageloading.setVisibility(View.GONE);
		} else {
			item = fpic.split(",");
			listAdapter = new ListAdapter();
			gzdetail_imageloading.setAdapter(listAdapter);
		}
	}

	/**
	 * Marks the submitted step with its icon, the creation time and the fixed submit text.
	 */
	public void setSubmit() {
		gzdetail_sl_image.setBackgroundResource(R.drawable.gzdetail_ytj_logo);
		gzdetail_submittime.setText(StringUtil.handlingEmptyString(warrantyFaultDetail
				.get(0).getFcreatetime()));// 提交时间
		gzdetail_submitcontent.setText(getResources().getString(
				R.string.submitcontent));// 提交信息
	}

	/**
	 * Shows the arrow leading into the accepted step, plus the handling description and the
	 * prefixed handling time.
	 */
	public void setShouLi() {
		img_arrows_tj.setVisibility(View.VISIBLE);
		gzdetail_shoulicontent
				.setText(StringUtil.handlingEmptyString(warrantyFaultDetail
						.get(0).getDealDesc()));// 维修事物
		gzdetail_ysl_timelocation.setText(getResources().getString(
				R.string.timelocation)// 时间
				+ StringUtil.handlingEmptyString(warrantyFaultDetail.get(0)
						.getDisposetime()));// 处理时间
	}

	/**
	 * Shows the arrow into the completed step and the completion time.
	 */
	public void setOver() {
		img_arrows_sl.setVisibility(View.VISIBLE);
		gzdetail_wctime
				.setText(StringUtil.handlingEmptyString(warrantyFaultDetail.get(
						0).getCompletetime()));// 维修完成时间
	}

	/**
	 * Shows the arrow into the evaluated step, plus the evaluation time and text.
	 */
	public void setEvaluation() {
		img_arrows_wc.setVisibility(View.VISIBLE);
		gzdetail_pjtime
				.setText(StringUtil.handlingEmptyString(warrantyFaultDetail
						.get(0).getEvaluationtime()));// 评价时间
		gzdetail_pj_content
				.setText(StringUtil.handlingEmptyString(warrantyFaultDetail
						.get(0).getEvaluation()));
	}

	/**
	 * Always reports isRefresh=true, so the caller reloads whether or not anything changed here.
	 */
	private void goBack() {
		ScreenManager.getScreenManager().goBackPage();
		Intent intent = new Intent();
		intent.putExtra("isRefresh", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image_left:
			goBack();
			break;
		case R.id.restart_textView:
			doQuery();
			break;
		case R.id.item3:
			// The extra keys number, type and faddress match the ones WarrantEvaluateActivity
			// reads.
			Intent entEvaluate = new Intent(WarrantyFaultDetailActivity.this,
					WarrantEvaluateActivity.class);
			entEvaluate.putExtra("number", warrantyFaultDetail.get(0).getFid());
			entEvaluate.putExtra("type", warrantyFaultDetail.get(0).getFtname());
			entEvaluate.putExtra("faddress", warrantyFaultDetail.get(0)
					.getFaddress());
			ScreenManager.getScreenManager().StartPage(this, entEvaluate, true);
			break;
		case R.id.item1:
			goBack();
			break;
		}
	}

	@Override
	public void doQuery() {
		Map<String, Object> params = new HashMap<String, Object>();
		// faultId and orginCode go into the URL; the params map stays empty.
		new LLAsyTask(this, this, false, true).execute(new HttpQry(
				"GET", Static.GZBXXQ, Static.urlWarrantFaultDetail
						+ "&faultId=" + fid + "&orginCode="
						+ Static.ORGINCODE, params));
	}

	@Override
	public void showSuggestMsg() {
	}

	@Override
	public void isSucceed(boolean succeed) {

	}

	@Override
	@SuppressWarnings("unchecked")
	public void showResult(int flag, Object object) {
		if (flag == Static.GZBXXQ) {
			commonality = (Commonality) object;
			if ("ok".equals(commonality.getCode())) {
				// An "ok" reply with no records leaves the screen untouched, and the progress bar
				// stays visible.
				if (commonality.getWarrantyFaultDetail().size() != 0) {
					if (isRefresh)
						warrantyFaultDetail.clear();
					for (int i = 0, size = commonality.getWarrantyFaultDetail()
							.size(); i < size; i++) {
						warrantyFaultDetail.add(commonality
								.getWarrantyFaultDetail().get(i));
					}
					setContent();
				}
			} else {
				// The retry text doubles as the no-data message, and tapping it runs doQuery
				// again.
				restartTextView.setText("暂无数据！");
				restartTextView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/* 图片弹出框 **/
	@SuppressWarnings("deprecation")
	private void initPopupWindow(final String imgUrl) {
		// The popup and its ImageView are built once on first use and reused for later taps.
		if (mPopupWindow == null) {
			View popupWindow = LayoutInflater.from(this).inflate(
					R.layout.imageview_pop, null);
			imageView_pop = (ImageView) popupWindow.findViewById(R.id.img_pop);
			mPopupWindow = new PopupWindow(popupWindow,
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true); // 设置外部可点击
			mPopupWindow.update();
			imageView_pop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the enlarged image dismisses the popup.
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAsDropDown(v);
					}
				}
			});
		}
		// 把之前的图片清空再重新加载 不然会重复
		imageView_pop.setImageDrawable(null);
		// 赋值并显示
		if (imgUrl.equals("null") || imgUrl == null || imgUrl.equals("")) {
			imageView_pop.setImageDrawable(getResources().getDrawable(
					R.drawable.loading));
		} else {
			mImagerLoader.displayImage(Static.getImgUrl(imgUrl), imageView_pop,
					options);
		}
		// The popup is centred over the w_d_layout view each time a photo is tapped.
		mPopupWindow.showAtLocation((View) findViewById(R.id.w_d_layout),
				Gravity.CENTER, 0, 0);
	}
}
