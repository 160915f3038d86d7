/*
 * Runs the app's main screen: a tab host with four tabs (home, circle, personal center, more),
 * driven by a custom bottom bar instead of the tab indicators, plus a photo button that posts a
 * picture to a chosen circle. A bar click resets every icon and label, switches the tab by tag and
 * slides the old and new views in a direction chosen by comparing view ids. A receiver registered
 * in onStart shows or hides red-dot badges from counters kept in Static. The photo flow runs
 * dialog, camera or gallery, onActivityResult, doQuery and then either a network fetch answered in
 * showResult or the cached circle list. That list dialog then opens PostedActivity with the
 * picture path.
 */
package ll.formwork.hxwy045;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Circle;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.SharedPreferencesUtil;
import ll.formwork.util.Static;
import ll.formwork.wight.APPDialog;
import ll.formwork.wight.CustomizeToast;
import ll.formwork.wight.ShowProgress;

public class MainActivity extends TabActivity implements Qry,View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct from each other.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	
	/**
	 * Tags given to buildTabSpec in setupIntent and passed back to setCurrentTabByTag; a tag that
	 * matches no added tab selects nothing.
	 */
	public static String TAB_TAG_HOME      = "appointment";
	public static String TAB_TAG_CIRCLE    = "introduce";
	public static String TAB_TAG_MY_CENTER = "traffic";
	public static String TAB_TAG_PHOTO     = "photo";
	public static String TAB_TAG_MORE      = "more";

	/**
	 * Polls every second until the bottom bar has been laid out; the handler in prepareView
	 * cancels it.
	 */
	private Timer timer; 

	private  LinearLayout layout_bottom;
	private Bitmap photo;
	private ImageView imageView_point2,imageView_point3,imageView4_point;
	TextView textView1,textView2,textView3,textView4,textview2_photo;
	ImageView mBut1,mBut2,imageView_photo,mBut3,mBut4;
	private Button item3;

	/**
	 * Static so the static setCurrentTabByTag can reach it; it holds the host of the most recently
	 * created instance and is null until setupIntent runs.
	 */
	public static TabHost mTabHost;

	/**
	 * Resource id of the last bar view acted on; onClick ignores a click on this same view, and
	 * beforeInfo compares it with the clicked id to pick the slide direction.
	 */
	int mCurTabId = R.id.channel1;

	private Animation left_in, left_out, right_in, right_out;

	/**
	 * Written by beforeInfo and read by afterInfo, so the two must be called in that order around
	 * each tab switch.
	 */
	boolean slideLeft;

	Intent mHomeIntent;
	
	Intent mCircleIntent;

	Intent mMyCenterIntent;
	
	Intent mMoreIntent;

	Intent intent;

	private BroadcastReceiver bcr;
	
	FrameLayout.LayoutParams lp;
	
    public static SharedPreferencesUtil preferencesUtil;//信息推送时间戳
    
    private SharedPreferences sp = null;
	/**
	 * Launch extra; the value "sspok" makes setupIntent use the plain home icon and makes onCreate
	 * finish with the circle tab selected.
	 */
	private String  rerurn="";
	
	public String  openPush;
	public String  openPushId;
	private TextView textView_title;
	
	private File fileNew,cacheDir;
	/**
	 * Named once when the instance is built, so every photo taken during this activity's life is
	 * written to the same file.
	 */
	private File tempFile=new File(Environment.getExternalStorageDirectory(),getPhotoFileName());
	
	private int type=0;
	/**
	 * Path of the picture chosen by camera or gallery; it is later handed to PostedActivity.
	 */
	private String picUrl="";
	
	private APPDialog sharedialogList;//弹窗dialog
	private ListView mListView;
	private ListAdapter listAdapter;
	private APPDialog sharedialog;//弹窗dialog
	private ShowProgress showProgress;				//加载条
	private ImageView clode_image;
	protected ImageLoader mImagerLoader=ImageLoader.getInstance();
	private DisplayImageOptions options; 
	private Handler handler = null;
	private CustomizeToast customizeToast;
	
	/**
	 * Circles from the server; once it has entries, doQuery shows them again instead of fetching.
	 */
	private ArrayList<Circle> totalArrayList=new ArrayList<Circle>();
	private Commonality commonality;
	/**
	 * Set to 2 by the photo button and to 0 by any tab; while it is 2, onClick runs even for the
	 * view already recorded in mCurTabId.
	 */
	int id =0;

	/**
	 * The order matters: setupIntent needs the intents from prepareIntent and the rerurn value
	 * read above it, and the "sspok" block at the end needs the views found in prepareView.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		customizeToast = new CustomizeToast(this);

		preferencesUtil=new SharedPreferencesUtil(this);
		handler = new Handler();
		
		// Used for each list row's logo: cached in memory and on disc, decoded as RGB_565, with
		// the loading drawable shown while loading, on empty uri and on failure.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)																										//内存缓存
			.cacheOnDisc(true)																											//SD卡缓存
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)																				//从内存里加载成本低的小图，低内存的设备上可以节省内存			
			.bitmapConfig(Bitmap.Config.RGB_565)																						//设置图片的解码类型
			.showImageOnLoading(R.drawable.loading)																						//设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.loading)																					//设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.loading)																						//设置图片加载/解码过程中错误时候显示的图片
			.build();
		
		cacheDir = StorageUtils.getOwnCacheDirectory(this,"liul/imgCache");																//缓存文件夹路径
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.memoryCacheExtraOptions(480, 800)																							// maxwidth, max height，即保存的每个缓存文件的最大长宽
			.threadPoolSize(3)																											//线程池内加载的数量
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024											// 内存缓存的最大值
					))
			.memoryCacheSize(2 * 1024 * 1024)
			.discCache(new UnlimitedDiscCache(cacheDir	))																				//自定义缓存路径 
			.discCacheFileCount(1000)																									//缓存的文件数量
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
			.writeDebugLogs().build();
		// The loader has to be initialised before ListAdapter calls displayImage.
		mImagerLoader.init(config);
		
		
		imageView_point2=(ImageView) findViewById(R.id.imageView2_point);
		imageView_point3=(ImageView) findViewById(R.id.imageView3_point);
		imageView4_point=(ImageView) findViewById(R.id.imageView4_point);
		
		item3=(Button) findViewById(R.id.item3);
		item3.setVisibility(View.INVISIBLE);
		item3.setOnClickListener(this);
		Intent intent = getIntent();
		// An organisation passed in at launch becomes current in Static and is kept in the
		// "host_ip" preferences under "host" and "hostname".
		if(intent.hasExtra("orginCode")){
			String  orginCode = intent.getStringExtra("orginCode");
			String orginName=intent.getStringExtra("orginName");
			Static.ORGINCODE=orginCode;
			Static.orginName=orginName;
			
			sp=getSharedPreferences("host_ip", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
		    editor.putString("host", orginCode);	
		    editor.putString("hostname", orginName);	
		    editor.commit();
		}
		
		rerurn="";
		if(intent.hasExtra("rerurn")){
			rerurn = intent.getStringExtra("rerurn");
		}
		// When organizationCode is not 1, this overrides any organisation taken from the intent
		// just above, because it runs after it.
		if(Static.organizationCode!=1){//区县版判断
			Static.ORGINCODE=Static.project;
			Static.orginName=Static.projectName;
		}
		prepareAnim();
		
		prepareIntent();
		
		setupIntent();
		
		prepareView();
		
		// Each badge follows its own counters: msgNum for the circle tab, msgTzNum or msgHfNum for
		// the personal center tab, and moreHfNum for the more tab; zero hides the badge and
		// nonzero shows it.
		bcr = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if(Static.msgNum==0){
					imageView_point2.setVisibility(View.GONE);
				}
				if(Static.msgNum!=0){
					imageView_point2.setVisibility(View.VISIBLE);
				}
				if(Static.msgTzNum==0&&Static.msgHfNum==0){
					imageView_point3.setVisibility(View.GONE);
				}
				if(Static.msgTzNum!=0||Static.msgHfNum!=0){
					imageView_point3.setVisibility(View.VISIBLE);
				}
				if(Static.moreHfNum==0){//更多
					imageView4_point.setVisibility(View.GONE);
				}
				if(Static.moreHfNum!=0){//更多
					imageView4_point.setVisibility(View.VISIBLE);
				}
				
			}
		};
		
		// Selects home and then circle, leaving the circle tab shown and highlighted with its
		// badge hidden; mCurTabId becomes channel2, so a later click on channel2 does nothing.
		if(rerurn.equals("sspok")){
			setCurrentTabByTag(TAB_TAG_HOME);
			mBut1.setImageResource(R.drawable.home_home);
			textView1.setTextColor(getResources().getColor(R.color.text_black));
			textView_title.setText(getResources().getString(R.string.home));
			setCurrentTabByTag(TAB_TAG_CIRCLE);
			mBut2.setImageResource(R.drawable.home_circlel_c);
			imageView_point2.setVisibility(View.GONE);
			textView2.setTextColor(getResources().getColor(R.color.orange));
			textView_title.setText(getResources().getString(R.string.circle));
			mCurTabId=R.id.channel2;
		}
	}

	/**
	 * Listens for the badge broadcast action; the receiver is unregistered in onDestroy.
	 */
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ll.formwork.PointTimeReceiver");
		registerReceiver(bcr, filter);
		}

	private void prepareAnim() {
		left_in = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		right_in = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		right_out = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
	}

	private void prepareView() {
		mBut1 = (ImageView) findViewById(R.id.imageView1);
		mBut2 = (ImageView) findViewById(R.id.imageView2);
		imageView_photo = (ImageView) findViewById(R.id.imageView_photo);
		mBut3 = (ImageView) findViewById(R.id.imageView3);
		mBut4 = (ImageView) findViewById(R.id.imageView4);
		textView1 = (TextView) findViewById(R.id.textview1);
		textView2 = (TextView) findViewById(R.id.textview2);
		textview2_photo = (TextView) findViewById(R.id.textview2_photo);
		textView3 = (TextView) findViewById(R.id.textview3);
		textView4 = (TextView) findViewById(R.id.textview4);
		findViewById(R.id.channel1).setOnClickListener(this);
		findViewById(R.id.channel2).setOnClickListener(this);
		findViewById(R.id.channel_photo).setOnClickListener(this);
		findViewById(R.id.channel3).setOnClickListener(this);
		findViewById(R.id.channel4).setOnClickListener(this);

		textView_title=(TextView) findViewById(R.id.item2);
		textView_title.setText(getResources().getString(R.string.home));
		textView_title.setVisibility(View.VISIBLE);
		
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		// 轮询直到底栏完成布局，记录其高度
		Handler myHandler = new Handler() {  
            public void handleMessage(Message msg) {   
                 switch (msg.what) { 
                      case 1: 
                    	  if(layout_bottom.getWidth()!=0){
                    		  Static.bottomHeight=layout_bottom.getHeight();
                    		  timer.cancel();
                    	  }
                 } 
           } 
          }; 
		  
       timer = new Timer(); 
        TimerTask task = new TimerTask() {  
           public void run() {  
                Message message = new Message();      
                message.what = 1;      
                myHandler.sendMessage(message);     
           }  
         };
         // First message after 10 ms, then one every 1000 ms until the bar has a width.
         timer.schedule(task, 10, 1000);
	}

	private void prepareIntent() {
		mHomeIntent = new Intent(this, HomeActivity.class);
		mCircleIntent = new Intent(this, WaterFallFragmentActivity.class);
		mMyCenterIntent = new Intent(this, MyCenterActivity.class);
		mMoreIntent = new Intent(this, MoreActivity.class);
	}
	/**
	 * A first back press is consumed, so back does not leave this screen; repeated key events and
	 * other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Tabs are added in the order home, circle, personal center, more; only the home icon depends
	 * on rerurn.
	 */
	private void setupIntent() {
		mTabHost = this.getTabHost();		
      if(!rerurn.equals("sspok")){
		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME,
				R.string.home, R.drawable.home_home_c,
				mHomeIntent));
      }else{
    	  mTabHost.addTab(buildTabSpec(TAB_TAG_HOME,
  				R.string.home, R.drawable.home_home,
  				mHomeIntent));
      }
		mTabHost.addTab(buildTabSpec(TAB_TAG_CIRCLE,
				R.string.circle, R.drawable.home_circlel,
				mCircleIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MY_CENTER,
				R.string.mide, R.drawable.home_head,
				mMyCenterIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MORE,
				R.string.more, R.drawable.home_more,
				mMoreIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * Must not be called before setupIntent has set mTabHost.
	 */
	public static void setCurrentTabByTag(String tab) {
		mTabHost.setCurrentTabByTag(tab);
	}

	/**
	 * The guard passes when the clicked view differs from mCurTabId or the last action was the
	 * photo button. It then resets every icon and label to the unselected look and highlights only
	 * the chosen channel.
	 */
	public void onClick(View v) {
		if(id==2||mCurTabId!=v.getId()){
			mBut1.setImageResource(R.drawable.home_home);
			textView1.setTextColor(getResources().getColor(R.color.text_black));
			mBut2.setImageResource(R.drawable.home_circlel);
			textView2.setTextColor(getResources().getColor(R.color.text_black));
			imageView_photo.setImageResource(R.drawable.photo_normal);
			textview2_photo.setTextColor(getResources().getColor(R.color.orange));
			mBut3.setImageResource(R.drawable.home_head);
			textView3.setTextColor(getResources().getColor(R.color.text_black));
			mBut4.setImageResource(R.drawable.home_more);
			textView4.setTextColor(getResources().getColor(R.color.text_black));
			
			int checkedId = v.getId();
			switch(checkedId){
			case R.id.channel1:
				id=0;
				beforeInfo(checkedId);
				 setCurrentTabByTag(TAB_TAG_HOME);
				 mBut1.setImageResource(R.drawable.home_home_c);
				 textView1.setTextColor(getResources().getColor(R.color.orange));
				 textView_title.setText(getResources().getString(R.string.home));
				 afterInfo(checkedId);
				 break;
			case R.id.channel2:
				id=0;
				beforeInfo(checkedId);
				setCurrentTabByTag(TAB_TAG_CIRCLE);
				mBut2.setImageResource(R.drawable.home_circlel_c);
				imageView_point2.setVisibility(View.GONE);
				textView2.setTextColor(getResources().getColor(R.color.orange));
				textView_title.setText(getResources().getString(R.string.circle));
				afterInfo(checkedId);
				break;
			// The photo button switches no tab, but recording its id lets the next click on the
			// tab still showing pass the guard; beforeInfo then compares against the photo view's
			// id.
			case R.id.channel_photo:
				id=2;
				showdialog();
				mCurTabId=checkedId;
				break;
			case R.id.channel3:
				id=0;
				beforeInfo(checkedId);
				setCurrentTabByTag(TAB_TAG_MY_CENTER);
				mBut3.setImageResource(R.drawable.home_head_c);
				imageView_point3.setVisibility(View.GONE);
				textView3.setTextColor(getResources().getColor(R.color.orange));
				textView_title.setText(getResources().getString(R.string.mide));
				afterInfo(checkedId);
				break;
			case R.id.channel4:
				id=0;
				beforeInfo(checkedId);
				setCurrentTabByTag(TAB_TAG_MORE);
				mBut4.setImageResource(R.drawable.home_more_c);
				imageView4_point.setVisibility(View.GONE);
				textView4.setTextColor(getResources().getColor(R.color.orange));
				textView_title.setText(getResources().getString(R.string.more));
				afterInfo(checkedId);
				break;
		}
		}
	}

	/**
	 * Direction comes from comparing generated resource ids numerically, not tab positions. For
	 * example, a clicked id greater than mCurTabId gives slideLeft true, so the outgoing view
	 * plays left_out and afterInfo plays left_in.
	 */
	private void beforeInfo(int checkedId){
		if (mCurTabId < checkedId) {
			slideLeft = true;
		} else {
			   slideLeft = false;
		}
		if (slideLeft) {
			mTabHost.getCurrentView().startAnimation(left_out);
		} else {
			mTabHost.getCurrentView().startAnimation(right_out);
		}
	}
	
	/**
	 * Runs after the tab switch, so getCurrentView now returns the incoming tab's view; it also
	 * records the clicked id as the current one.
	 */
	private void afterInfo(int checkedId){
		if (slideLeft) {
			mTabHost.getCurrentView().startAnimation(left_in);
		} else {
			 mTabHost.getCurrentView().startAnimation(right_in);
		}
		mCurTabId=checkedId;
	}
	
	/**
	 * A new dialog and adapter are built on each call, both backed by totalArrayList; the close
	 * image only dismisses the dialog.
	 */
	private void showdialogList(){
		sharedialogList=new APPDialog(this,R.style.DialogStyle);
		sharedialogList.setContentView(R.layout.activity_takepicture);
		sharedialogList.show();
		
		mListView=(ListView) sharedialogList.findViewById(R.id.xListView);
		clode_image=(ImageView) sharedialogList.findViewById(R.id.clode_image);
		clode_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {sharedialogList.dismiss();}});
		listAdapter=new ListAdapter();
		mListView.setAdapter(listAdapter);
	}
	
	/**
	 * Posting to the handler shows the progress dialog from the UI thread's queue.
	 */
	public void showSuggestMsg() {
		showProgress = ShowProgress.getInstance(this,getResources().getString(R.string.loading));
		handler.post(new Runnable() {
			public void run() {
				showProgress.showProgress(MainActivity.this);
			}
		});
	}
	
	/***********************************选择图片***************************************/
	
	private void showdialog() {
		// Both choices need Static.isLog; without it the login page opens with a prompt toast. The
		// dialog is dismissed in every case.
		sharedialog=new APPDialog(this,R.style.DialogStyle);
		sharedialog.setContentView(R.layout.dialog_photo_well);
		sharedialog.show();
		LinearLayout photo_picture_wall=(LinearLayout) sharedialog.findViewById(R.id.photo_picture_wall);
		LinearLayout photo_get_xiangce=(LinearLayout) sharedialog.findViewById(R.id.photo_get_xiangce);
		
		photo_picture_wall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(Static.isLog){
				if(Static.hasSdcard()){
					// EXTRA_OUTPUT makes the camera write the full picture to tempFile, which
					// onActivityResult reads back.
					Intent cameraintent=new Intent("android.media.action.IMAGE_CAPTURE");
					cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
					startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);
				}else{
					Toast.makeText(MainActivity.this,"内存卡不存在", Toast.LENGTH_LONG).show();
				}
				}else{
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
       				ScreenManager.getScreenManager().StartPage(MainActivity.this, intent, true);
       				customizeToast.SetToastShow("请您先登录！");
				}
				sharedialog.dismiss();
			}
		});
		
		photo_get_xiangce.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(Static.isLog){
				// Asks any app that can supply an openable image; the returned uri is turned into
				// a file path in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
			    intent.addCategory(Intent.CATEGORY_OPENABLE);  
			    intent.setType("image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				}else{
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
       				ScreenManager.getScreenManager().StartPage(MainActivity.this, intent, true);
       				customizeToast.SetToastShow("请您先登录！");
				}
				sharedialog.dismiss();
			}
		});
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera writes to tempFile via EXTRA_OUTPUT, so the path is known without reading
			// data. A cancelled camera posts nothing.
			if (resultCode == RESULT_OK) {
				picUrl=tempFile.getAbsolutePath();
				doQuery();
			}
			break;
		case PHOTO_REQUEST_GALLERY:
			// A cancelled pick, or a picture with no file path, posts nothing.
			if (resultCode == RESULT_OK && data != null ) { 
				picUrl=getRealPathFromURI(data.getData());
				if (picUrl != null) {
					doQuery();
				}
			}
			break;
		// Result of the crop request from startPhotoZoom: the "data" bitmap is saved and its path
		// returned to the caller as "photo_path", and this activity finishes with RESULT_OK.
		case PHOTO_REQUEST_CUT:
			if (data != null) {
				photo = data.getExtras().getParcelable("data");
				if (photo != null) {
					data.putExtra("photo_path", saveBitmap(photo));
					setResult(RESULT_OK, data);
					finish();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only the first fetch goes to the network, with the stored point time sent as "ctime". The
	 * literal 1 is appended as text straight after Static.urlStringCircle, followed by the
	 * orginCode parameter. The reply is handled in showResult under the Static.CIRCLE id.
	 */
	public void doQuery() {
		if(totalArrayList.size()<=0){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ctime", preferencesUtil.getPointTime());//时间戳
		new LLAsyTask(this, MainActivity.this, true,true).execute(new HttpQry("GET", Static.CIRCLE,Static.urlStringCircle+1+"&orginCode="+Static.ORGINCODE,params) );
		}else{
			showdialogList();
		}
	}
	
	/**
	 * Requests a square crop scaled to 200 by 200, with the bitmap returned in the "data" extra
	 * that the PHOTO_REQUEST_CUT branch reads.
	 */
	private void startPhotoZoom(Uri uri) {
		  Intent intent = new Intent("com.android.camera.action.CROP");
		  intent.setDataAndType(uri, "image/*");
		  // crop为true是设置在开启的intent中设置显示的view可以剪裁
		  intent.putExtra("crop", "true");
		  // aspectX,aspectY是宽高的比例，这里设置正方形
		  intent.putExtra("aspectX", 1);
		  intent.putExtra("aspectY", 1);
		 // outputX,outputY是剪裁图片的宽高
		  intent.putExtra("outputX", 200);
		  intent.putExtra("outputY", 200);
		  intent.putExtra("scale", true);
		  intent.putExtra("return-data", true);
		  intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		  intent.putExtra("noFaceDetection", true);//取消人脸识别
		  startActivityForResult(intent, PHOTO_REQUEST_CUT);
		 }
	
	/**
	 * managedQuery ties the cursor to this activity's lifecycle. Only the first row is read; with
	 * no cursor, no DATA column or no row the path is null.
	 */
	public String getRealPathFromURI(Uri contentUri) { 
		String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(contentUri,  proj,  null,  null, null); 
	    if (cursor == null) {
	    	return null;
	    }
	    int column_index = cursor .getColumnIndex(MediaStore.Images.Media.DATA);
	    if (column_index < 0 || !cursor.moveToFirst()) {
	    	return null;
	    }
	    return cursor.getString(column_index);
	}
	
	/**
	 * An existing file of the same name is replaced; names only differ per second. When writing
	 * fails, the path is null.
	 */
	public String saveBitmap(Bitmap bm){
        // Written as PNG, a lossless format for which the quality value 100 has no effect.
        fileNew=new File(Environment.getExternalStorageDirectory(),getPhotoFileName());
        if (fileNew.exists()) {
        	fileNew.delete();
        }
        try {
            fileNew.createNewFile();
            FileOutputStream out = new FileOutputStream(fileNew);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
		return fileNew.getAbsolutePath();
    }
	/** 使用当前系统时间作为图片名*/
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName()
	{
		// The quoted IMG is literal, so names have the form IMG_, eight date digits, an underscore
		// and six time digits, then .jpg.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * Releases the receiver registered in onStart and frees the cropped bitmap so its pixel memory
	 * is not kept.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcr);
		if (photo != null && !photo.isRecycled()){
			photo.recycle();
			photo=null;
		}
	}
	

	/***********************************选择图片***************************************/

	public void isSucceed(boolean isSucceed) {}

	/**
	 * Only the Static.CIRCLE reply is handled. Its circles are appended and the list dialog opens
	 * only when the code is "ok" and the list is non-empty; otherwise nothing is shown.
	 */
	public void showResult(int id, Object object) {
		if (id == Static.CIRCLE) {
			commonality=(Commonality) object;
			if("ok".equals(commonality.getCode())&&commonality.getCircles().size()!=0){
			int size=commonality.getCircles().size();
			for (int i = 0; i < size; i++) {
				totalArrayList.add(commonality.getCircles().get(i));
			}
			setContent();
			}
		}
	}
	
	private void setContent() {
		showdialogList();
	}
	
	/***********************************列表数据***************************************/
	class ListAdapter extends BaseAdapter{
		/**
		 * Row count and items come straight from totalArrayList, so rows match the circles fetched
		 * so far.
		 */
		public int getCount() {
			return totalArrayList.size();
		}
		public Object getItem(int position) {
			return totalArrayList.get(position);
		}
		/**
		 * Every row reports id 0; rows are told apart by position only.
		 */
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Reuses the row view and its ViewHolder when one is passed in. The click listener is set
		 * again on each bind so it uses the current position. A click needs login; it then closes
		 * the list and opens PostedActivity with the circle's cid and name, picUrl and type 2.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder =null;
			if (convertView == null) {
				 viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.adapter_takepicterlist, null);
				viewHolder.image_logo = (ImageView) convertView.findViewById(R.id.image_logo);
				viewHolder.text_title_name=(TextView) convertView.findViewById(R.id.text_title_name);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			mImagerLoader.displayImage(Static.getImgUrl(totalArrayList.get(position).getAndro()), viewHolder.image_logo, options);
			viewHolder.text_title_name.setText(totalArrayList.get(position).getCname());
			
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(Static.isLog){
					sharedialogList.dismiss();
					Intent intent = new Intent(MainActivity.this, PostedActivity.class);
    				intent.putExtra("cid", totalArrayList.get(position).getCid());
    				intent.putExtra("name", totalArrayList.get(position).getCname());
    				intent.putExtra("picUrl", picUrl);
    				intent.putExtra("type", 2);
    				ScreenManager.getScreenManager().StartPage(MainActivity.this, intent, false);
					}else{
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
           				ScreenManager.getScreenManager().StartPage(MainActivity.this, intent, true);
           				customizeToast.SetToastShow("请您先登录！");
					}
				}
			  }
			);
			
			
			return convertView;
		}
	}
	/**
	 * Holds a row's logo and title views so getView need not look them up again on reuse.
	 */
	public class ViewHolder{
		private ImageView image_logo;
		private TextView text_title_name;
	}
	
	
}
