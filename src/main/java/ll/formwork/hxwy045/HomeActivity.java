/*
 * Builds the home screen: a four-tile navigation grid, a banner carousel that rotates on its own,
 * a count label and a news icon, and it tracks the device's Baidu location. Data arrives through a
 * chain of requests, each started from showResult only after the one before it returns "ok":
 * red-point status, then banner images, then address data, then the app version check, then the
 * people count. Any failed step calls linkDead, which shows a "no data" label; tapping it calls
 * doQuery and restarts the chain from the top. Address data and coordinates are stored in static
 * fields, where other screens can read them.
 */
package ll.formwork.hxwy045;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.mvc.model.FloorInfoBean;
import ll.formwork.mvc.model.ImageTitle;
import ll.formwork.mvc.model.Versions;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.ApkUpdate;
import ll.formwork.util.Static;
import ll.formwork.wight.CustomizeToast;
import ll.formwork.wight.FlowIndicator;
import ll.formwork.wight.GuideGallery;
import ll.formwork.wight.ShowProgress;

/**
* 
* @描述：手机端主界面
 *
 */
public class HomeActivity extends BaseActivity implements Qry, LocationListener, View.OnClickListener {
	/**
	 * gridview导航
	 */
	private GridView gridView;
	/**
	 * Spinner shown while the banner images load; hidden once they arrive or the request fails.
	 */
	private ProgressBar progressBar;
	/**
	 * Carries the "no data" text after a failure and acts as the retry button that starts the
	 * request chain again.
	 */
	private TextView restartTextView;
	/**
	 * 加载提示
	 */
	private ShowProgress showProgress;
	/**
	 * 图片轮换消息与轮换时间
	 */
	private final static int MSG_CHANGE_PHOTO = 1;
	/**
	 * Delay in milliseconds between automatic carousel advances, and before the first one.
	 */
	private final static int PHOTO_CHANGE_TIME = 5000;
	/**
	 * 首页图片显示
	 */
	private GuideGallery mGallery;
	/**
	 * Dot indicator under the carousel; its count equals the number of banner images and its
	 * selection follows the gallery position modulo that number.
	 */
	private FlowIndicator mFlowIndicator;
	/**
	 * 楼号
	 */
	public static String[] floor = {};
	/**
	 * 单元号
	 */
	public static String[] unit = {};
	/**
	 * 房间号
	 */
	public static String[] homeNum = {};
	/**
	 * 阶段号
	 */
	public static String[] stage = {};
	/**
	 * Comma-separated source strings split into the arrays above when the address response message
	 * is "0"; they must be non-null by then, since split is called on them directly.
	 */
	public static String strFloor, strUnit, strHomeNum, strSlist;
	/**
	 * Message of the last "ok" address response; "0" means the flat arrays were filled, any other
	 * value means floorInfoList was filled.
	 */
	public static String msgType = "";
	private CustomizeToast customizeToast;
	/**
	 * 图片加载
	 */
	private DisplayImageOptions options;
	/**
	 * 轮播图list
	 */
	private Commonality commonality;
	/**
	 * Drives the carousel; built anew on each initFocus, and its pending MSG_CHANGE_PHOTO messages
	 * are removed there and in onDestroy so no rotation outlives the screen.
	 */
	private Handler mHandler = null;
	/**
	 * 地图
	 */
	private MKLocationManager mLocationManager = null;
	private BMapManager mapManager;
	private int i = 0;
	/**
	 * Filled from a non-"0" address response; cleared before each refill, so it holds only the
	 * latest response's entries.
	 */
	public static List<FloorInfoBean> floorInfoList = new ArrayList<FloorInfoBean>();
	/**
	 * 喇叭
	 */
	private GifView gif2;

	private RelativeLayout initLayout;

	/**
	 * Builds the views, starts the request chain with doQuery, wires the grid, then starts Baidu
	 * location updates, which arrive through onLocationChanged.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.activity_home);
		customizeToast = new CustomizeToast(this);
		// Any banner that is loading, has no URL or fails to load shows the same blank banner
		// drawable.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.andr_blank_banner)
				.showImageForEmptyUri(R.drawable.andr_blank_banner)
				.showImageOnFail(R.drawable.andr_blank_banner).build();

		// 加载网格布局
		adapter = new GridViewAdapter();
		people_number = (TextView) findViewById(R.id.people_number);
		gif2 = (GifView) findViewById(R.id.gif2);
		gif2.setGifImage(R.drawable.home_image_laba);
		gif2.setOnClickListener(this);
		gif2.setShowDimension(300, 410);
		gif2.setGifImageType(GifView.GifImageType.COVER);
		// The decoded bitmap serves only to read its width and height, which replace the 300 by
		// 410 size set a few lines above.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.home_image_laba);

	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    
		gif2.setShowDimension(width, height);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		restartTextView = (TextView) findViewById(R.id.restart_textView);
		restartTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doQuery();
			}
		});
		initLayout = (RelativeLayout) findViewById(R.id.initView_layout);
		// 请求服务器数据
		doQuery();
		setGridView();

		mapManager = new BMapManager(getApplication());
		// 初始化百度地图管理器
		mapManager.init("YOUR_BAIDU_MAP_KEY", null);
		mLocationManager = mapManager.getLocationManager();
		mLocationManager.requestLocationUpdates(this);
		mLocationManager.enableProvider(0);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		mLocationManager = null;
		if (mHandler != null) {
			mHandler.removeMessages(MSG_CHANGE_PHOTO);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		if (mapManager != null) {
			mapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mapManager != null) {
			mapManager.start();
		}

		super.onResume();
		// An empty cached count leaves the label as it is; Static.peoplenumber must be non-null
		// here because equals is called on it.
		if(Static.peoplenumber.equals("")){
			
		}else {
			people_number.setText(Static.peoplenumber+"");
		}
		
		adapter.notifyDataSetInvalidated();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.baidu.mapapi.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			Static.mLongitude = location.getLongitude() + "";
			Static.mLatitude = location.getLatitude() + "";
		}
	}

	@Override
	public void doQuery() {
		getRedPoint();
	}
	
	/**
	 * Second step of the chain, called after an "ok" red-point response; the result comes back in
	 * showResult as Static.IMAGE.
	 */
	public void getImages(){
		// 显示进度条，隐藏刷新控件
		progressBar.setVisibility(View.VISIBLE);
		restartTextView.setVisibility(View.GONE);
		// 请求图片数据
		new LLAsyTask(this, this, false, false).execute(new HttpQry(
				"GET", Static.IMAGE, Static.urlStringImage + "&orginCode="
						+ Static.ORGINCODE, null));
	}

	/**
	 * Needs commonality set with at least one image, because every position is taken modulo the
	 * image count.
	 */
	private void initFocus() {
		mGallery = (GuideGallery) findViewById(R.id.home_gallery);
		mGallery.setVisibility(View.VISIBLE);
		mGallery.setSize(commonality.getImageTitles().size());
		mFlowIndicator = (FlowIndicator) findViewById(R.id.myView);
		// A carousel loaded again (retry) replaces the old rotation instead of running beside it.
		if (mHandler != null) {
			mHandler.removeMessages(MSG_CHANGE_PHOTO);
		}
		mHandler = new Handler(this.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Each message moves the gallery one item right and queues the next one, so the
				// rotation keeps going until the messages are removed.
				case MSG_CHANGE_PHOTO:
					// Moves the gallery one item, the same way a right key press would.
					mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);// 递归调用自己，5秒钟后触发本方法
				default:
					break;
				}
			}
		};

		GalleryAdapter mGalleryAdapter = new GalleryAdapter(this, commonality);
		mFlowIndicator.setCount(commonality.getImageTitles().size());
		// First automatic advance comes PHOTO_CHANGE_TIME after setup; later ones are queued by
		// handleMessage.
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		mGallery.setAdapter(mGalleryAdapter);

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the gallery's very large position back to an image index, for example
				// position 7 with 3 images selects dot 1.
				mFlowIndicator.setSelection(position
						% commonality.getImageTitles().size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the detail screen with the title, intro and id of the tapped image, using
				// the same modulo mapping as the indicator.
				Intent intent = new Intent(HomeActivity.this,
						AnnouncementDActivity.class);
				intent.putExtra(
						"name",
						commonality
								.getImageTitles()
								.get(position
										% commonality.getImageTitles().size())
								.getPtitle());
				intent.putExtra(
						"nContent",
						commonality
								.getImageTitles()
								.get(position
										% commonality.getImageTitles().size())
								.getPintroduct());
				intent.putExtra(
						"pid",
						commonality
								.getImageTitles()
								.get(position
										% commonality.getImageTitles().size())
								.getPid());
				ScreenManager.getScreenManager().StartPage(HomeActivity.this,
						intent, true);
			}
		});

	}

	/**
	 * 网格布局
	 */
	private int[] imgGridView = new int[] { R.drawable.home_tenement,
			R.drawable.home_live, R.drawable.home_xcircle,
			R.drawable.home_preference, };
	/**
	 * Tile labels, passed as "name" to the screens opened for tiles 1 to 3.
	 */
	private String[] strGridView = new String[] {"物业服务", "社区生活", "小区圈子", "社区特惠" };
	private GridViewAdapter adapter;

	/**
	 * Shows the people count from the PEOPLENUMBER response or from Static.peoplenumber on resume.
	 */
	private TextView people_number;

	/**
	 * Supplies the four navigation tiles; getView inflates a new view on each call, so every
	 * redraw reads Static.msgNum again.
	 */
	class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imgGridView.length;
		}

		@Override
		public Object getItem(int position) {
			return imgGridView[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(HomeActivity.this).inflate(
					R.layout.home_night_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.ItemImage);
			ImageView imageViewxqqz_point = (ImageView) view
					.findViewById(R.id.imageViewxqqz_point);
			imageView.setImageResource(imgGridView[position]);
			// 小区圈子显示新消息红点
			if (position == 2) {
				if (Static.msgNum == 0) {
					imageViewxqqz_point.setVisibility(View.GONE);
				}
				if (Static.msgNum != 0) {
					imageViewxqqz_point.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}

	private void setGridView() {
		gridView = (GridView) findViewById(R.id.gridview1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Tile 0 opens the property screen; tiles 1 and 2 open the same community screen
				// with "type" "2" or "1"; tile 3 opens the offers screen.
				if (position == 0) {
					Intent intent = new Intent(HomeActivity.this,PropertyActivity.class);
					ScreenManager.getScreenManager().StartPage(HomeActivity.this,intent, true);
				} else if (position == 1) {

					Intent intent = new Intent(HomeActivity.this,CommunityLifeActivity.class);
					intent.putExtra("type", "2");
					intent.putExtra("name", strGridView[position]);
					ScreenManager.getScreenManager().StartPage(HomeActivity.this,intent, true);
				} else if (position == 2) {
					// Opening tile 2 counts its messages as read: the counter is zeroed and the
					// same broadcast is sent that follows a red-point response.
					Static.msgNum = 0;
					Intent pointIntent = new Intent("ll.formwork.PointTimeReceiver");
					sendBroadcast(pointIntent);
					Intent intent = new Intent(HomeActivity.this,CommunityLifeActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("name", strGridView[position]);
					ScreenManager.getScreenManager().StartPage(HomeActivity.this,intent, true);
				} else if (position == 3) {
					Intent intent = new Intent(HomeActivity.this,CommunityActivity.class);
					intent.putExtra("name", strGridView[position]);
					ScreenManager.getScreenManager().StartPage(HomeActivity.this,intent, true);
				}
			}
		});
	}

	/**
	 * Makes the carousel endless: it reports Integer.MAX_VALUE items and maps each position onto
	 * the image list by modulo.
	 */
	class GalleryAdapter extends BaseAdapter {
		private Context mContext;
		private Commonality commonality;
		LinearLayout.LayoutParams params;

		public GalleryAdapter(Context cnt, Commonality commonality) {
			mContext = cnt;
			this.commonality = commonality;
		}

		@Override
		public int getCount() {
			// 无限循环轮播
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			// With 3 images, position 5 returns image 2 and position 6 returns image 0.
			return commonality.getImageTitles().get(position % commonality.getImageTitles().size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup viewGroup) {
			// Reuses the recycled view and its holder when one is given, and inflates and tags a
			// new one only when contentView is null.
			ViewHolderFocus holder = null;
			if (null == contentView) {
				holder = new ViewHolderFocus();
				contentView = LayoutInflater.from(mContext).inflate(
						R.layout.focus_gallery_item, null);
				holder.imageView = (ImageView) contentView
						.findViewById(R.id.home_img);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolderFocus) contentView.getTag();
			}
			// Sizes each banner to the full window width and 60 percent of it in height, for
			// example 720 wide gives 432 high.
			params = new LinearLayout.LayoutParams(Static.windowWidth,
					(int) (Static.windowWidth * 0.60));

			mImagerLoader.displayImage(Static.getImgUrl(commonality
					.getImageTitles()
					.get(position % commonality.getImageTitles().size())
					.getPpic()), holder.imageView, options);
			holder.imageView.setLayoutParams(params);
			return contentView;

		}
	}

	private static class ViewHolderFocus {
		ImageView imageView;
	}

	/**
	 * Third step of the chain, started after the carousel is built; its result is handled in
	 * showResult as Static.ADDRESS.
	 */
	private void getAddress() {
		new LLAsyTask(this, this, false, false)
				.execute(new HttpQry("GET", Static.ADDRESS,
						Static.urlStringAddress + "&orginCode=" + Static.ORGINCODE, null));
	}

	/**
	 * 获取红点
	 */
	private void getRedPoint() {
		// Sends the last-seen times saved in preferences plus the login id; the response is
		// handled as Static.REDPOINT.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ctime", preferencesUtil.getPointTime());
		params.put("ttime", preferencesUtil.getTZPointTime());
		params.put("rtime", preferencesUtil.getPLPointTime());
		params.put("moreTime", preferencesUtil.getMorePointTime());
		params.put("yhlsh", preferencesUtil.getLogId());
		new LLAsyTask(this, this, false, false)
				.execute(new HttpQry("GET", Static.REDPOINT,
						Static.urlStringRedPoint + "&orginCode="
								+ Static.ORGINCODE, params));
	}

	@Override
	public void showSuggestMsg() {
		showProgress = ShowProgress.getInstance(this,
				getResources().getString(R.string.loading));
		handler.post(new Runnable() {

			@Override
			public void run() {
				showProgress.showProgress(HomeActivity.this);
			}
		});
	}

	private void showToast(String msg) {
		customizeToast.SetToastShow(msg);
	}

	@Override
	public void showResult(int reqType, Object result) {
		if (reqType == Static.IMAGE) {
			Commonality commonality = (Commonality) result;
			if ("ok".equals(commonality.getCode())) {
				// A missing image list is treated like a failed request, so the retry label
				// appears.
				if (commonality.getImageTitles() != null) {
					this.commonality = commonality;
					progressBar.setVisibility(View.GONE);
					initFocus();
					getAddress();
				} else {
					linkDead();
				}
			}else {
				linkDead();
			}
		} else if (reqType == Static.ADDRESS) {
			Commonality data = (Commonality) result;
			if ("ok".equals(data.getCode())) {
				msgType = data.getMsg();
				if (data.getMsg().equals("0")) {
					// Each comma-separated string becomes an array, for example "1,2,3" becomes
					// {"1","2","3"}.
					floor = strFloor.split(",");
					unit = strUnit.split(",");
					homeNum = strHomeNum.split(",");
					stage = strSlist.split(",");
				} else {
					floorInfoList.clear();
					int i = data.getFloorInfoBean().size();
					for (int j = 0; j < i; j++) {
						floorInfoList.add(data.getFloorInfoBean().get(j));
					}
				}
				upDateVersion();
			}
		} else if (reqType == Static.REDPOINT) {
			Commonality comm = (Commonality) result;
			if ("ok".equals(comm.getCode())) {

				// Lets the receiver registered for this action refresh its point times before the
				// banner images are requested.
				Intent intent = new Intent("ll.formwork.PointTimeReceiver");
				sendBroadcast(intent);
				getImages();
			}
		} else if (reqType == Static.UPDATE) {
			Commonality data = (Commonality) result;
			if ("ok".equals(data.getCode())) {
				checkUpdate(data);
				peopleNum();
			}
		}else if (reqType == Static.PEOPLENUMBER) {
			Commonality data = (Commonality) result;
			if ("ok".equals(data.getCode())) {
				Static.peoplenumber = data.getMsg();
				// The count is also stored in Static, so onResume can show it again without a new
				// request.
				people_number.setText(data.getMsg()+"");
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Sends type "1" when Static.isLog is set and "0" otherwise, and asks for the count for the
	 * current org code.
	 */
	private void peopleNum() {
		if (Static.isLog) {
			new LLAsyTask(this, this, true, true).execute(new HttpQry(
					"GET", Static.PEOPLENUMBER, Static.urlPeopleNum
							+ "&orginCode=" + Static.ORGINCODE + "&type=" + "1", null));
		} else {
			new LLAsyTask(this, this, true, true).execute(new HttpQry(
					"GET", Static.PEOPLENUMBER, Static.urlPeopleNum
							+ "&orginCode=" + Static.ORGINCODE + "&type=" + "0", null));
		}
	}
	private void upDateVersion() {
		new LLAsyTask(this, this, true, true).execute(new HttpQry("GET",
				Static.UPDATE, Static.urlStringUpdate + "&orginCode="
						+ Static.ORGINCODE, null));
	}

	/**
	 * Reads only the first entry of the versions list, which must not be empty, and starts an
	 * update whenever its getBbgxrq value differs from the installed version code.
	 */
	private void checkUpdate(Commonality data) {
		if (!data.getVersions().get(0).getBbgxrq()
				.equals((Static.getVersionCode(this)))) {
			VersionUpdate(data.getVersions().get(0).getXzdz(), data
					.getVersions().get(0).getBbh(), data.getVersions().get(0)
					.getPcontent(), 1);
		}
	}

	private void VersionUpdate(String updateURL, String versionId,
			String contentstr, int id) {
		ApkUpdate apkUpdate = new ApkUpdate(HomeActivity.this, updateURL,
				versionId, contentstr, id);
		apkUpdate.CheckUpdate();
	}

	@Override
	public void isSucceed(boolean isSucceed) {
		linkDead();
	}

	/**
	 * 连接不可用
	 */
	private void linkDead() {
		restartTextView.setText("暂无数据！");
		restartTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
}
