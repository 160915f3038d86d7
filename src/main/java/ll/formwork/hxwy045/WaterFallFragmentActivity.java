/*
 * Shows a paged wall of photo posts in a pull-to-refresh list. initView sets up image options and
 * the list, then doQuery asks for the first page. Each page comes back through showResult, which
 * fills the shared totalArrayLists and calls setContent to bind a new adapter or refresh the
 * existing one. Pull-down and pull-up send a request only while isSucceed is true; showResult sets
 * that flag and each request clears it. The start offset moves by 20 per page and steps back when
 * a load-more returns nothing or a non-ok code.
 */
package ll.formwork.hxwy045;

import android.content.Context;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.mvc.model.PhotoWellBean;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.Static;
import ll.formwork.wight.CustomizeToast;
import ll.formwork.wight.FaceTextView;
import ll.formwork.wight.ShowProgress;
import ll.formwork.wight.XListViewPhotoWall;

/**
 * 
 * 瀑布流的Fragment
 */
public class WaterFallFragmentActivity extends BaseActivity implements Qry, XListViewPhotoWall.IXListViewListener  {
	
	private XListViewPhotoWall xListView;
	private ListAdapter listAdapter;
	private Commonality commonality;
	private ShowProgress showProgress;
	/**
	 * Created in initView; showSuggestMsg posts the progress-dialog display through it.
	 */
	public static Handler handler;
	private int sort = 3;
	/**
	 * Starts false, so pulls made before the first response only stop the list animations. Any
	 * picture-wall response sets it true, and each pull-issued request sets it false again.
	 */
	private boolean isSucceed =false;//是否成功
	private boolean more = false;
	/**
	 * Offset sent as the start query parameter: 0 for the first page or a refresh, raised by 20
	 * per load-more.
	 */
	private int start = 0;
	private int end = 20;
	/**
	 * Shared by reference with ListAdapter, so appending here and then calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private ArrayList<PhotoWellBean> totalArrayLists = new ArrayList<PhotoWellBean>();
	/**
	 * True at first, so the first non-empty response clears the list and creates the adapter.
	 * showResult sets it false after each non-empty page, so later pages append.
	 */
	private boolean isRefresh = true;
	/**
	 * Marks a pending load-more response so that an empty or failed page can undo the start
	 * increment.
	 */
	private boolean isLoadMore = false;
	private Handler mHandler;
	
	private DisplayImageOptions options;
	private CustomizeToast customizeToast;

	/**
	 * Used both to format the current time and to parse post times, so both sides of the age
	 * calculation in getView are cut to whole seconds.
	 */
	public DateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Fallback colours for circle names that match no known category; getView picks only indexes 1
	 * to 10.
	 */
	private int[] colorValue = new int[] {
			R.color.lamabang,R.color.lyou,R.color.xiaoliao,R.color.ershouwujian,
			R.color.chongwu,R.color.jiaoyou,R.color.tucao,R.color.qiuzhu,
			R.color.pinche,R.color.huodong,R.color.qita
	};
	
	@Override
	public void initView() {
		
		setContentView(R.layout.getweb_base_waterfall_fragment);
		
		handler = new Handler();
		customizeToast = new CustomizeToast(this);
		
		// One placeholder covers loading, an empty URL and failure. RGB_565 uses 2 bytes per pixel
		// instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(
						ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(
						R.drawable.zhaopianqing_image)
				.showImageForEmptyUri(
						R.drawable.zhaopianqing_image)
				.showImageOnFail(
						R.drawable.zhaopianqing_image).build();
		

		xListView = (XListViewPhotoWall) findViewById(R.id.web_base_xlistview);
		// 使得XListViewPhotoWall 松开后可以回到刷新状态
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Shows the current time as the last-refresh label before any refresh has happened.
		xListView.setRefreshTime(formatter.format(new Date()));
		xListView.setPullLoadEnable(true);
		// Routes pull gestures to onRefresh and onLoadMore below.
		xListView.setXListViewListener(this);
		// Built on the thread that runs initView, so runnables posted by the pull handlers run on
		// that thread's looper.
		mHandler = new Handler();
		// 请求数据
		doQuery();
		
	}

	/**
	 * 设置内容
	 */
	private void setContent() {
		
		// Called only from showResult after a non-empty page. The refresh branch builds a new
		// adapter; the other branch relies on the adapter made by an earlier refresh response.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		if (isRefresh) {
			listAdapter = new ListAdapter(
					WaterFallFragmentActivity.this, totalArrayLists);
			xListView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * XLIstView的下拉刷新
	 */
	@Override
	public void onRefresh() {
		// onLoad runs whether or not a request was sent, so the spinner stops right away rather
		// than when the response arrives.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// 网络正常数据请求正常情况下
				if (isSucceed) {
					type = 1;
					isRefresh = true;
					// Resetting start to 0 and isRefresh to true makes the response replace the
					// list instead of appending to it.
					start = 0;
					LLAsyTask qryHttpTask = new LLAsyTask(
							WaterFallFragmentActivity.this,
							WaterFallFragmentActivity.this, false, true);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("ctime",
							preferencesUtil.getPointTime());
					qryHttpTask
							.execute(new HttpQry("GET",
									Static.PICTUREWELL,
									Static.urlPictureWell
											+ "&orginCode="
											+ Static.ORGINCODE
											+ "&start="
											+ start
											+ "&end=20", params));
					// Blocks further pulls until showResult handles this response.
					isSucceed = false;
				}
				onLoad();
			}
		});
	}
	
	/**
	 * XListView的加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// 网络正常数据请求正常情况下
				if (isSucceed) {
					type = 2;
					isRefresh = false;
					// For example, start goes from 0 to 20 and the URL asks for start=20 and
					// end=20; showResult takes it back to 0 if that page is empty.
					start += 20;
					LLAsyTask qryHttpTask = new LLAsyTask(
							WaterFallFragmentActivity.this,
							WaterFallFragmentActivity.this, false, true);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("ctime",
							preferencesUtil.getPointTime());
					qryHttpTask
							.execute(new HttpQry("GET",
									Static.PICTUREWELL,
									Static.urlPictureWell
											+ "&orginCode="
											+ Static.ORGINCODE
											+ "&start="
											+ start
											+ "&end=20", params));
					isSucceed = false;
					isLoadMore = true;
				}
				onLoad();
			}
		});
	}
	
	/**
	 * 停止刷新和加载，并更新刷新时间
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// Replaces the timestamp set in initView with a fixed label after each pull.
		xListView.setRefreshTime("刚刚");
	}
	
	
	@Override
	public void onDestroy() {
		// 清除图片缓存
		super.onDestroy();
		// Clears both the memory and disk caches of the image loader when the activity is
		// destroyed.
		mImagerLoader.clearMemoryCache();
		  mImagerLoader.clearDiskCache();
	}
	

	/**
	 * Binds each post to a row: a coloured category button, title, reply count, relative post time
	 * and an image sized from the server's dimensions.
	 */
	class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<PhotoWellBean> totalArrayList;

		public ListAdapter(Context context,
				ArrayList<PhotoWellBean> totalArrayList) {
			this.mInflater = LayoutInflater.from(context);
			this.totalArrayList = totalArrayList;
		}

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			ViewHolder holder = null;
			// Inflates and looks up the row views once; recycled rows reuse them from the
			// ViewHolder in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.show_imagedata, null);
				holder = new ViewHolder();

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.imageView.setTag(position);
				holder.button_ftlx = (Button) convertView
						.findViewById(R.id.button_ftlx);
				holder.text_tzcontent = (FaceTextView) convertView.findViewById(R.id.text_tzcontent);
				holder.text_tshfnumber = (TextView) convertView
						.findViewById(R.id.text_tshfnumber);
				holder.text_fatietime = (TextView) convertView
						.findViewById(R.id.text_fatietime);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			Static.getImgUrl(totalArrayList.get(position).getPic().getPurl());
			
			// Default colour, kept when the circle name is null or empty.
			holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.lamabang));
			holder.button_ftlx.setText(totalArrayList.get(position).getCircleName());
			//按钮
			String text = totalArrayList.get(position).getCircleName();
			
			if (text != null && !text.equals("")) {
				// The first matching substring wins; for example, a name containing both 驴友 and 交友
				// gets the lyou colour.
				if (text.contains("辣妈帮")) {
					holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.lamabang));
				} else
					if (text.contains("驴友")) {
						holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.lyou));
					} else 	if (text.contains("闲聊")) {
						holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.xiaoliao));
					} else 
							if (text.contains("二手物件")) {
								holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.ershouwujian));
							} else 
								if (text.contains("宠物")) {
									holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.chongwu));
								} else 	if (text.contains("交友")) {
									holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.jiaoyou));
								} else 
								if (text.contains("吐槽")) {
									holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.tucao));
								} else 	if (text.contains("求助")) {
									holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.qiuzhu));
								} else 	if (text.contains("拼车")) {
									holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.pinche));
								} else 	if (text.contains("活动")) {
									holder.button_ftlx.setBackgroundColor(getResources().getColor(R.color.huodong));
								} else {
								// Drawn again on every bind, so a row with an unknown category can
								// change colour when it scrolls back into view.
								Random r = new Random();
								int number = r.nextInt(10)+1; //下标1-10
								holder.button_ftlx.setBackgroundColor(getResources().getColor(colorValue[number]));
					}
			
			}
			holder.text_tzcontent.setFaceText(totalArrayList.get(position).gettTitle());
			//帖子回复数量
			holder.text_tshfnumber.setText(totalArrayList.get(position).getiCount()+"条");
			//发帖时间
			String ftsj = totalArrayList.get(position).gettCreateTime();
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			 // Formatted and then parsed again so that milliseconds are dropped before the
			 // difference is taken.
			 String systime = df.format(curDate);  

	         Date d2;
	         Date d1;  
	         try {  
	             d2 = df.parse(systime);  
	             d1 = df.parse(ftsj);    
	            // For example, a post 2 h 5 min old gives diff 7,500,000 ms, so days 0, hours 2
	            // and minutes 5, and only the largest non-zero unit is shown: 2小时前.
	            long diff = d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别  
	      
	            long days = diff / (1000 * 60 * 60 * 24);  
	             
	            long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);  
	              
	            long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60); 
	              
	            if (days!=0) {
	            	holder.text_fatietime.setText(days+"天前");
				} else 
	            if (hours!=0) {
	            	holder.text_fatietime.setText(hours+"小时前");
				} else  if (minutes!=0) {
	            	holder.text_fatietime.setText(minutes+"分钟前");
				} else {
					if (days==0&&hours==0&&minutes==0) {
						holder.text_fatietime.setText("刚刚");
					}
				}
	             
	         } catch (ParseException e) {  
	            // If the time doesn't match the pattern, the label is not set and keeps the text
	            // of the recycled row.
	            e.printStackTrace();  
	         }

			String imagewidth = totalArrayList.get(position).getPic().getPwidth();
			// An empty width falls back to zpq_width. Dimension strings are stripped of "dip" and
			// ".0", so a value such as 150.0dip parses as 150.
			if (imagewidth.equals("")) {
				imagewidth = getResources().getString(R.dimen.zpq_width).replace("dip", "").replace(".0", "");
			}		
			if (Integer.parseInt(imagewidth)>Integer.parseInt(getResources().getString(R.dimen.mrwigth).replace("dip", "").replace(".0", ""))) {
				imagewidth = getResources().getString(R.dimen.mrwigth).replace("dip", "").replace(".0", "");
			}
			
			String imageHeight = totalArrayList.get(position).getPic().getPheight();
			// An empty height falls back to zpq_height; a height above the mrwigth value is
			// replaced by mrheight. A non-numeric value throws NumberFormatException while
			// binding.
			if (imageHeight.equals("")) {
				imageHeight = getResources().getString(R.dimen.zpq_height).replace("dip", "").replace(".0", "");
			}
			if (Integer.parseInt(imageHeight)>Integer.parseInt(getResources().getString(R.dimen.mrwigth).replace("dip", "").replace(".0", ""))) {
				imageHeight = getResources().getString(R.dimen.mrheight).replace("dip", "").replace(".0", "");
			}
			
			String imageurl = totalArrayList.get(position).getPic().getPurl();
			// The sizes are in dip. A recycled row gets its own height, with or without a picture.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,(int) (Integer.parseInt(imageHeight) * getResources().getDisplayMetrics().density));
			holder.imageView.setLayoutParams(params);
			if (!imageurl.equals("")) {
					holder.imageView.setTag(Static.getImgUrl(totalArrayList.get(position).getPic().getPurl()));
					String tag = (String) holder.imageView.getTag();
				if (tag!=null) {
					if (tag.equals(totalArrayList.get(position).getPic().getPurl())) {
						
				}
				}
				// The loader resolves the full image URL through Static.getImgUrl and uses the
				// shared options for caching and placeholders.
				mImagerLoader.displayImage(Static.getImgUrl(totalArrayList.get(position).getPic().getPurl()),
					holder.imageView, options);
			}else {
				// A row without a picture drops the previous post's picture and its pending load.
				mImagerLoader.cancelDisplayTask(holder.imageView);
				holder.imageView.setImageDrawable(null);
				holder.imageView.setBackgroundResource(R.drawable.ic_launcher);
			}			
			
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// A new listener is attached on every bind and captures this bind's position, so a
			// recycled row opens the post it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Intent intent = new Intent(
							WaterFallFragmentActivity.this,
							CircleDetailsActivity.class);
					
					intent.putExtra("tid",totalArrayList.get(position).getThemeId());
					intent.putExtra("name",totalArrayList.get(position).getiDetails());
					intent.putExtra("imgurl",totalArrayList.get(position).getHead());
					intent.putExtra("yhnc",totalArrayList.get(position).getYhnc());
					intent.putExtra("title", totalArrayList.get(position).getiDetails());
					// The reply count is parsed as an int; a non-numeric value throws when the row
					// is tapped.
					intent.putExtra("number",Integer.parseInt(totalArrayList.get(position).getiCount()));
					intent.putExtra("type", "1");
					intent.putExtra("delete", "1");
					ScreenManager.getScreenManager().StartPage(
						    WaterFallFragmentActivity.this, intent, true);
				}
			});
			

			return convertView;
		}

	}

	/**
	 * Holds the row's child views in the convertView tag so they aren't looked up again on reuse.
	 */
	class ViewHolder {
		ImageView imageView;
		Button button_ftlx;
		FaceTextView text_tzcontent;
		TextView text_tshfnumber;
		TextView text_fatietime;


	}
	
	/**
	 * Set to 1 by a refresh and to 2 by a load-more.
	 */
	int type = 1;
	@Override
	public void showResult(int id, Object object) {
		// 照片墙数据返回
				if (id == Static.PICTUREWELL) {
					isSucceed = true;
					commonality = (Commonality) object;

					// A non-ok code or an empty page leaves the list and adapter untouched.
					if ("ok".equals(commonality.getCode())) {
						if (commonality.getPhotoWell().size() != 0) {
							if (isRefresh) {
								totalArrayLists.clear();
							}
							int size = commonality.getPhotoWell().size();
							for (int i = 0; i < size; i++) {
								totalArrayLists.add(commonality
										.getPhotoWell().get(i));
							}
							setContent();
							isRefresh = false;
						} else if (isLoadMore){
							// Undoes the load-more step; for example, start 40 goes back to 20, so
							// the next pull asks for the same page again.
							start = start - 20;
						}
						
					} else if (isLoadMore){
						start = start - 20;
					}
					// Cleared on every picture-wall response, so only the response to a load-more
					// can trigger a rollback.
					isLoadMore = false;
				}
				
	}
	
	@Override
	public void showSuggestMsg() {
		// Gets the progress dialog with the loading text and posts its display through the static
		// handler.
		showProgress = ShowProgress.getInstance(
				WaterFallFragmentActivity.this,
				getResources().getString(R.string.loading));
		handler.post(new Runnable() {
			@Override
			public void run() {
				showProgress
						.showProgress(WaterFallFragmentActivity.this);
			}
		});
	}

	@Override
	public void doQuery() {
		// 请开始请求数据
		LLAsyTask qryHttpTask = new LLAsyTask(
				WaterFallFragmentActivity.this,
				WaterFallFragmentActivity.this, true, true);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ctime",
				preferencesUtil
						.getPointTime());
		qryHttpTask.execute(new HttpQry("GET",
				Static.PICTUREWELL,
				Static.urlPictureWell
						+ "&orginCode="
						+ Static.ORGINCODE
						+ "&start="
						+ start
						+ "&end=20", params));
	}

	@Override
	public void isSucceed(boolean succeed) {
	}

}
