/*
 * A ListView that builds its own header and footer in code. Dragging down at the top grows the
 * header; releasing past 60 dp calls onRefresh. Going idle on the last row, or tapping the footer,
 * calls onLoadMore. The refreshing and loading flags block new calls until stopRefresh or
 * stopLoadMore clears them, so the owner must call those once its answer arrives. The header
 * content's height is the shared state that both touch handling and the hint text read.
 */
package ll.formwork.wight;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** A ListView with pull-down refresh (header) and load more at its end (footer), built in code. */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * These callbacks are fired by gestures. Each must be followed by stopRefresh or stopLoadMore,
	 * or later gestures stay blocked.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 90 px drag grows the header by 50 px.
	 */
	private static final float PULL_RATE = 1.8f;
	private IXListViewListener listener;
	private LinearLayout headerContent;
	private TextView headerHint, headerTime;
	private TextView footerView;
	private final int refreshHeight;
	/**
	 * −1 marks no gesture in progress. onTouchEvent then seeds it from the current event.
	 */
	private float lastY = -1;
	/**
	 * refreshing and loading each block a new call. pullLoadEnable gates only load more.
	 */
	private boolean refreshing, loading, pullLoadEnable;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The release threshold, and also the height the header holds while refreshing.
		refreshHeight = dp(60);
		// 头部: its content's height follows the finger
		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHint = text(context, "下拉刷新");
		headerTime = text(context, "");
		headerTime.setVisibility(GONE);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		// Height 0 keeps the header collapsed until a pull.
		header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The header is not selectable, but it takes adapter position 0, so data row i sits at
		// position i + 1.
		addHeaderView(header, null, false);
		// 底部: a wrapper whose text is shown only when loading more is on
		LinearLayout footer = new LinearLayout(context);
		footerView = text(context, "加载更多");
		footerView.setPadding(0, dp(12), 0, dp(12));
		footerView.setVisibility(GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The footer wrapper stays in the list even while its text is GONE, so it always counts in
		// getFooterViewsCount.
		addFooterView(footer, null, false);
		// The list listens to its own scroll state. A later setOnScrollListener call replaces this
		// listener and turns off load more at the end.
		super.setOnScrollListener(this);
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	private static TextView text(Context context, String s) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setTextColor(Color.GRAY);
		t.setGravity(Gravity.CENTER);
		return t;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** Shows or hides the footer "加载更多" */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerView.setText("加载更多");
	}

	/** 上次刷新时间 */
	public void setRefreshTime(String time) {
		headerTime.setText("最后更新：" + time);
		headerTime.setVisibility(VISIBLE);
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Clamped at 0, so pushing back past the top collapses the header instead of making its
		// height negative.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
		// While refreshing, the hint set on release is kept. Otherwise it switches at the
		// threshold: 61 dp shows the release hint, 60 dp the pull hint.
		if (!refreshing) {
			headerHint.setText(lp.height > refreshHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void startLoadMore() {
		// Ignored while disabled, while a load is running or during a refresh, so a double tap
		// calls onLoadMore once.
		if (!pullLoadEnable || loading || refreshing) {
			return;
		}
		loading = true;
		footerView.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen since the last release, lastY is seeded here so the first delta is
		// 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// 在顶部下拉或收回头部
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(headerHeight() + (int) (deltaY / PULL_RATE));
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// On release: above the threshold a refresh starts and the header snaps to 60 dp; at
			// or below it, the header collapses.
			if (!refreshing && headerHeight() > 0) {
				if (headerHeight() > refreshHeight) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					headerHint.setText("正在刷新...");
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event always reaches ListView, so normal scrolling and row clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
