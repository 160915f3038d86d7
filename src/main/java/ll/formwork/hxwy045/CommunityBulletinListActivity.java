/*
 * Shows a paged, pull-to-refresh list of community announcements and opens each one in
 * CommunityBulletinActivity. initView sets the title, builds the list and sends the first query.
 * showResult appends to or replaces totalArrayList, then setContent refreshes the adapter.
 * Requests go out only when the intent's "type" extra is "noticelist.do". The pull callbacks and
 * showResult share start, isRefresh, isSucceed and isLoadMore: a pull sends nothing until the
 * previous answer arrives, and a failed or empty load-more moves start back by 20.
 */
package ll.formwork.hxwy045;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Announcement;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.Static;
import ll.formwork.wight.XListView;

/** 社区公告列表**/
public class CommunityBulletinListActivity extends BaseActivity implements Qry,
		View.OnClickListener, XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * Query offset: 0 on refresh, plus 20 for each load-more, minus 20 when that load-more gets an
	 * empty or non-ok answer.
	 */
	private int start = 0;
	/**
	 * Sent unchanged as end in each query.
	 */
	private int end = 20;
	private boolean isRefresh = true;
	/**
	 * Set true only when an ANNOUNCEMENT answer arrives; a pull made while it is false sends
	 * nothing.
	 */
	private boolean isSucceed = false;
	/**
	 * Marks the request in flight as a load-more, so showResult knows when to move start back.
	 */
	private boolean isLoadMore = false;
	private RelativeLayout initLayout;
	private ProgressBar progressBar;//加载状态显示
	private TextView restartTextView;//重试提示
	private Handler mHandler;
	private Commonality commonality;
	private ArrayList<Announcement> totalArrayList = new ArrayList<Announcement>();
	private ListAdapter listAdapter;
	private LinearLayout back_image_left;
	private Intent intentUp;
	private LinearLayout menu_image_right;
	private Static staticData;

	@Override
	public void initView() {
		setContentView(R.layout.activity_circleitem);
		staticData = new Static();
		intentUp = getIntent();
		setTitle();
		initContent();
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
		back_image_left.setVisibility(View.VISIBLE);
		back_image_left.setOnClickListener(this);
		menu_image_right = (LinearLayout) findViewById(R.id.menu_image_right);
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
		// existing adapter, which must already exist from an earlier refresh page.
		if (isRefresh) {
			listAdapter = new ListAdapter();
			mListView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Example: start is 40 after two load-mores. A pull-down resets it to 0, and the
				// answer replaces the whole list.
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
					// Example: after the first page start is 0, so this sends start=20.
					start += 20;
					doQuery();
					isSucceed = false;
					isLoadMore = true;
				}
				onLoad();
			}
		});
	}

	/**
	 * Closes both pull animations and stamps the refresh time after every pull, including one that
	 * sent nothing.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item1:
			ScreenManager.getScreenManager().goBackPage();
			this.finish();
			break;
		case R.id.restart_textView:
			// Retry resends the current start without checking isSucceed.
			doQuery();
			break;

		case R.id.back_image_left:
			ScreenManager.getScreenManager().goBackPage();
			this.finish();
			break;
		}
	}

	@Override
	public void showResult(int status, Object object) {
		
		// An answer with any other status changes no field, including isLoadMore.
		if (status == Static.ANNOUNCEMENT) {
			isSucceed = true;
			commonality = (Commonality) object;
			if ("ok".equals(commonality.getCode())) {
				// 判断数据是否为空
				if (commonality.getAnnouncements().size() != 0) {
					// A refresh answer replaces the rows, while a load-more answer is appended
					// after them.
					if (isRefresh) {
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
					// An empty page and a non-ok code show different prompt texts, but both undo a
					// load-more step.
					dataIsEmpty();
					if (isLoadMore) {
						start -= 20;
					}
				}
			} else {
				if (isLoadMore) {
					start -= 20;
				}
				linkDead();
			}
			isLoadMore = false;
		}
	
	}

	// 数据为空
	private void dataIsEmpty() {
		restartTextView.setText("暂无信息！");
		restartTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	// 链接失败
	private void linkDead() {
		restartTextView.setText("暂无数据！");
		restartTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void doQuery() {
		progressBar.setVisibility(View.VISIBLE);
		restartTextView.setVisibility(View.GONE);
		// With any other type nothing is sent, so the progress bar stays visible with no answer to
		// hide it.
		if (intentUp.getStringExtra("type").equals("noticelist.do")) {//公告查询
			Map<String, Object> param = new HashMap<String, Object>();
			// The current longitude and latitude travel in the request's parameter map, while the
			// paging values go in the URL.
			param.put("longitude", Static.mLongitude);
			param.put("latitude", Static.mLatitude);
			new LLAsyTask(this, this, false, true)
					.execute(new HttpQry("GET", Static.ANNOUNCEMENT,
							Static.urlStringAnnouncement + "&orginCode="
									+ Static.ORGINCODE + "&start=" + start
									+ "&end=" + end, param));
		}
	}
	@Override
	public void showSuggestMsg() {
	}

	@Override
	public void isSucceed(boolean status) {
		// Whatever status is passed, this shows the "no data" prompt and hides the progress bar.
		linkDead();
	}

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
			// A row is inflated once and its two text views are cached in the tag's ViewHolder;
			// recycled rows reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						CommunityBulletinListActivity.this).inflate(
						R.layout.department_childs3, null);
				holder.text_name = (TextView) convertView
						.findViewById(R.id.department_childs);
				holder.text_date = (TextView) convertView
						.findViewById(R.id.department_childs_date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text_name.setText(totalArrayList.get(position).getnTitle());
			holder.text_date.setText(totalArrayList.get(position)
					.getnCreateTime());

			// A new listener on each bind captures the current position. The "name" and "nid"
			// extras it sends are what CommunityBulletinActivity reads for its title and detail
			// URL.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(
							CommunityBulletinListActivity.this,
							CommunityBulletinActivity.class);
					intent.putExtra("name", totalArrayList.get(position)
							.getnTitle());
					intent.putExtra("nid", totalArrayList.get(position)
							.getnId());
					ScreenManager.getScreenManager().StartPage(
							CommunityBulletinListActivity.this, intent, true);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the title and date views found once at inflation and is stored as the row's tag.
	 */
	public class ViewHolder {

		private TextView text_name;
		private TextView text_date;

	}
}
