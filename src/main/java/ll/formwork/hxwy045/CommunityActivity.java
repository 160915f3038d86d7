/*
 * Shows a paged, pull-to-refresh list of community offers fetched over HTTP, and opens the chosen
 * offer's page. initView sets up image options, the title and the list, then sends the first
 * query. showResult takes each answer, replaces or extends totalArrayList, and refreshes the
 * adapter through setContent. The pull callbacks and showResult share start, isRefresh, isSucceed
 * and isLoadMore. Because of that, a pull sends nothing until the previous answer has come back,
 * and a failed or empty load-more moves start back.
 */
package ll.formwork.hxwy045;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Announcement;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.Static;
import ll.formwork.wight.CustomizeToast;
import ll.formwork.wight.XListView;

public class CommunityActivity extends BaseActivity implements Qry, View.OnClickListener, XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * Offset sent as start in each query. It goes to 0 on refresh, up by 20 on each load-more, and
	 * back down by 20 when that load-more fails or comes back empty.
	 */
	private int start = 0;
	/**
	 * Sent unchanged as end in every query; only start moves between pages.
	 */
	private int end = 20;
	/**
	 * While true, the next page shown replaces the list and gets a new adapter. The first query
	 * from initView runs with it true, and showResult clears it after any page is shown, so later
	 * pages append.
	 */
	private boolean isRefresh = true;
	/**
	 * Set true only when an ANNOUNCEMENT answer arrives. onRefresh and onLoadMore send nothing
	 * while it is false, so a pull during a pending request adds no second request. An answer with
	 * any other status leaves it false, and pulls stay inert until a retry gets an ANNOUNCEMENT
	 * answer.
	 */
	private boolean isSucceed = false;
	/**
	 * Marks the request in flight as a load-more, so a failed or empty answer can move start back by 20.
	 */
	private boolean isLoadMore = false;
	private RelativeLayout initLayout;
	private ProgressBar progressBar;// 加载状态显示
	private TextView restartTextView;// 重试提示
	private Handler mHandler;
	private Commonality commonality;
	private ArrayList<Announcement> totalArrayList = new ArrayList<Announcement>();
	private ListAdapter listAdapter;
	private LinearLayout back_image_left;
	private CustomizeToast customizeToast;
	private Intent intentUp;
	private DisplayImageOptions options;

	@Override
	public void initView() {
		setContentView(R.layout.activity_circleitem1);
		// Row images are decoded at a reduced sample size in RGB_565 and cached in memory and on
		// disc. The loading drawable is shown while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).build();
		customizeToast = new CustomizeToast(this);
		// Kept so setTitle can read the "name" extra as the screen title.
		intentUp = getIntent();
		setTitle();
		initContent();
		// The first page goes out with start 0 and isRefresh true, so its answer clears the list
		// and attaches a new adapter.
		doQuery();
	}

	private void setTitle() {

		Button button = (Button) findViewById(R.id.item1);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.item2);
		textView.setText(intentUp.getStringExtra("name"));
		textView.setVisibility(View.VISIBLE);
		back_image_left = (LinearLayout) findViewById(R.id.back_image_left);
		back_image_left.setOnClickListener(this);

	}

	/** 初始化窗体内容 **/
	private void initContent() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		restartTextView = (TextView) findViewById(R.id.restart_textView);
		restartTextView.setOnClickListener(this);
		initLayout = (RelativeLayout) findViewById(R.id.initView_layout);
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
	}

	/** 获取到数据之后显示到列表中 **/
	private void setContent() {
		progressBar.setVisibility(View.GONE);
		initLayout.setVisibility(View.GONE);

		// A refresh page gets a new adapter over totalArrayList. A later page only notifies the
		// existing adapter, which an earlier refresh page must already have created.
		if (isRefresh) {
			listAdapter = new ListAdapter();
			mListView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// The work is posted to the handler. onLoad runs whether or not a query was sent, so the
		// pull-down header always closes.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (isSucceed) {
					isRefresh = true;
					start = 0;
					doQuery();
					isSucceed = false;
				}
				onLoad();
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isSucceed) {
					isRefresh = false;
					// Example: after the first page start is 0, so this sends start=20; a second
					// load-more sends start=40.
					start += 20;
					doQuery();
					isSucceed = false;
					// showResult reads this flag to know that an empty or failed answer must undo
					// the step just taken.
					isLoadMore = true;
				}
				onLoad();
			}
		});
	}

	/**
	 * Ends both the pull-down and pull-up animations and stamps the refresh label. It is called
	 * after every pull, even one that sent no query.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image_left:
			ScreenManager.getScreenManager().goBackPage();
			this.finish();
			break;
		case R.id.item1:
			ScreenManager.getScreenManager().goBackPage();
			this.finish();
			break;
		case R.id.restart_textView:
			// Retry resends the current start and skips the isSucceed check that the pull
			// callbacks use.
			doQuery();
			break;

		}
	}

	@Override
	public void showResult(int status, Object object) {
		// Only ANNOUNCEMENT answers are read as a Commonality; any other status goes to the
		// failure branch.
		if (status == Static.ANNOUNCEMENT) {
			isSucceed = true;
			commonality = (Commonality) object;
			if ("ok".equals(commonality.getCode())) {
				// 判断数据是否为空
				if (commonality.getAnnouncements().size() != 0) {
					if (isRefresh) {
						// A refresh answer replaces the rows, while a load-more answer is appended
						// after the existing ones.
						totalArrayList.clear();
					}
					int size = commonality.getAnnouncements().size();
					for (int i = 0; i < size; i++) {
						totalArrayList.add(commonality.getAnnouncements().get(
								i));
					}
					setContent();
					isRefresh = false;
				} else {
					// An empty page after a load-more undoes its step, as a failed one does.
					dataIsEmpty();
					if (isLoadMore) {
						start -= 20;
					}
				}
			} else {
				dataIsEmpty();
				// Example: a load-more moved start from 20 to 40 and the answer code was not "ok".
				// start returns to 20, so the next pull asks for the same rows again.
				if (isLoadMore) {
					start -= 20;
				}
			}
		} else {
			// A failed load-more undoes its step here too, before the retry prompt is shown.
			if (isLoadMore) {
				start -= 20;
			}
			linkDead();
		}
		// Cleared after every answer, so a later refresh answer never moves start back.
		isLoadMore = false;
	}

	// 数据为空
	private void dataIsEmpty() {
		restartTextView.setText("暂无特惠信息，尽情期待！");
		restartTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	// 链接失败
	private void linkDead() {
		restartTextView.setText("暂无特惠信息，尽情期待！");
		restartTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void doQuery() {
		progressBar.setVisibility(View.VISIBLE);
		restartTextView.setVisibility(View.GONE);
		// The query string carries orginCode, start and end. showResult then branches on the
		// status it receives.
		new LLAsyTask(this, this, false, true)
				.execute(new HttpQry(
						"GET",
						Static.ANNOUNCEMENT,
						Static.urlStringCommunity + "&orginCode="
								+ Static.ORGINCODE + "&start=" + start + "&end="
								+ end, null));
	}

	@Override
	public void showSuggestMsg() {

	}

	@Override
	public void isSucceed(boolean status) {
		// Whatever status is passed, this shows the retry prompt and hides the progress bar.
		linkDead();
	}

	/**
	 * The adapter reads straight from totalArrayList, so rows added to that list appear only after
	 * setContent runs.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return totalArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return totalArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated once and its views are cached in a ViewHolder stored as its tag;
			// recycled rows reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CommunityActivity.this)
						.inflate(R.layout.t_list_item, null);
				holder.text_title = (TextView) convertView
						.findViewById(R.id.text_title);
				holder.text_date = (TextView) convertView
						.findViewById(R.id.text_date);
				holder.coupons_bg = (ImageView) convertView
						.findViewById(R.id.coupons_bg);
				holder.coupons_bg_right = (ImageView) convertView
						.findViewById(R.id.coupons_bg_right);
				holder.lauyot_id = (LinearLayout) convertView
						.findViewById(R.id.lauyot_id);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			holder.text_title
					.setText(totalArrayList.get(position).getnTitle());
			holder.text_date.setText("截至日期:"
					+ totalArrayList.get(position).getCptime());
			// The announcement's picture path goes through Static.getImgUrl and is loaded with the
			// shared options built in initView.
			mImagerLoader.displayImage(Static.getImgUrl(totalArrayList.get(
					position).getnPic()), holder.coupons_bg, options);

			// A new listener is set on each bind and captures the current position, so a recycled
			// row opens the item it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent;
					// A logged-out user gets a toast and the login screen. A logged-in user is
					// routed by shopsign: "0" opens CLItemActivity with cid and type "2", "1"
					// opens CommunityPreferDetailsActivity with customerId, and any other value
					// opens nothing.
					if (Static.isLog) {
						if (totalArrayList.get(position).getShopsign()
								.equals("0")) {
							intent = new Intent(CommunityActivity.this,
									CLItemActivity.class);
							intent.putExtra("name", "社区特惠");
							intent.putExtra("cid", totalArrayList.get(position)
									.getnId());
							intent.putExtra("type", "2");
							ScreenManager.getScreenManager().StartPage(
									CommunityActivity.this, intent, true);

						} else if (totalArrayList.get(position).getShopsign()
								.equals("1")) {
							intent = new Intent(CommunityActivity.this,
									CommunityPreferDetailsActivity.class);
							intent.putExtra("name", totalArrayList
									.get(position).getnTitle());
							intent.putExtra("customerId",
									totalArrayList.get(position).getnId());
							ScreenManager.getScreenManager().StartPage(
									CommunityActivity.this, intent, true);
						}

					} else {
						customizeToast.SetToastShow("请你先登录！");
						intent = new Intent(CommunityActivity.this,
								LoginActivity.class);
						ScreenManager.getScreenManager().StartPage(
								CommunityActivity.this, intent, true);
					}

				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the row views found once at inflation and is stored as the row's tag.
	 */
	public class ViewHolder {

		private TextView text_title;
		private TextView text_date;
		private ImageView coupons_bg;
		private ImageView coupons_bg_right;
		private LinearLayout lauyot_id;

	}
}
