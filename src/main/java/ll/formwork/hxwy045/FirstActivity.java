/*
 * Runs the splash screen and decides where the app goes next. initView checks connectivity: when
 * online it starts the splash animation, and otherwise it shows a dialog whose confirm button
 * opens network settings and whose cancel button ends the process. Returning from settings repeats
 * the check. When the animation ends, a launch carrying notification extras is forwarded to
 * CustomActivity, and any other launch goes to the guidance, community selection or main screen.
 * Push work is started on every launch, whatever the connectivity.
 */
package ll.formwork.hxwy045;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;

import java.io.File;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.net.http.imageLoading.FileCache;
import ll.formwork.push.Utils;
import ll.formwork.util.FileService;
import ll.formwork.util.NetWorkConnected;
import ll.formwork.util.Static;

/**
 * 启动欢迎界面
 * 
 */

public class FirstActivity extends BaseActivity implements Qry {
	private ImageView mSplashItem_iv = null;
	private FileCache fileCache;
	private SharedPreferences sp = null;
	@Override
	public void initView() {
		setContentView(R.layout.activity_firsr);
		if (NetWorkConnected.isNetworkConnected(this)) {// 判断网络
			startSystem();
		} else {
			 NetworkException(getResources().getString(R.string.network_message));
		}
		// Runs on both the online and the offline path, so the logout flag and push registration
		// do not wait for the network dialog.
		Static.isLog = preferencesUtil.getIsLog();// 是否注销登录
		PushManager.startWork(getApplicationContext(),0, Utils.getMetaValue(FirstActivity.this, "api_key"));
	}
	@Override
	public void onStart() {
		super.onStart();
		PushManager.activityStarted(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		}
	@Override
	public void doQuery() {

	}

	@Override
	public void showSuggestMsg() {
	}

	@Override
	public void showResult(int flag, Object result) {
	}

	@Override
	public void isSucceed(boolean succeed) {
	}

	private void startSystem() {
		mSplashItem_iv = (ImageView) this.findViewById(R.id.splash_loading_item);
		// Navigation is driven entirely by the end of this animation; nothing leaves the splash
		// screen before it finishes.
		Animation mask_splash = AnimationUtils.loadAnimation(this,R.anim.splash_loading);
		mask_splash.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				
				Intent intent = getIntent();  
				String notification_title = intent.getStringExtra("notification_title");  
				String notification_content = intent.getStringExtra("notification_content");
				String pid = intent.getStringExtra("pid");
				
				// Only when both title and content are absent is this an ordinary launch; if
				// either one is present, the extras are passed on to the notification screen.
				if (notification_title == null 	&& notification_content == null) {
					
				Intent nextIntent = null;
				// A false first-launch flag sends the user to GuidanceActivity.
				if (!preferencesUtil.getisFirst()) {// 是否第一次登录
					nextIntent = new Intent(FirstActivity.this, GuidanceActivity.class);
					} else {
						// When organizationCode equals 1, a non-empty host stored in the host_ip
						// preferences becomes Static.ORGINCODE and the app opens MainActivity.
						// Without a stored host it opens CommunitySelectListActivity with
						// switmechan set to enter. Any other organizationCode goes straight to
						// MainActivity.
						if(Static.organizationCode==1){
							sp=FirstActivity.this.getSharedPreferences("host_ip", MODE_PRIVATE);
							String localCommunity=sp.getString("host","");
							System.out.println(""+localCommunity);
							if(!localCommunity.equals("")){
								Static.ORGINCODE=sp.getString("host","");
								nextIntent = new Intent(FirstActivity.this, MainActivity.class);
							}else{
								nextIntent = new Intent(FirstActivity.this, CommunitySelectListActivity.class);
								nextIntent.putExtra("switmechan", "enter");
								}
							}else{
								nextIntent = new Intent(FirstActivity.this, MainActivity.class);
							}
						}
						ScreenManager.getScreenManager().StartPage(FirstActivity.this, nextIntent, false);
						FirstActivity.this.finish();
						} else {
							// The incoming intent is reused: its extras are written back and only
							// its target class is changed, so CustomActivity receives the same
							// title, content and pid.
							intent.putExtra("notification_title",notification_title);
							intent.putExtra("notification_content",notification_content);
							intent.putExtra("pid",pid);
							intent.setClass(FirstActivity.this,CustomActivity.class);// 自定义通知
							ScreenManager.getScreenManager().StartPage(FirstActivity.this, intent,false);
							FirstActivity.this.finish();
						}
					}
				});
		mSplashItem_iv.setAnimation(mask_splash);
	}
	/**
	 * 接受系统设置窗口回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 500 matches the request code used when the dialog opens network settings, so
		// connectivity is checked again on return.
		if (requestCode == 500) {
			if (NetWorkConnected.isNetworkConnected(this)) {
				startSystem();
			} else {
				NetworkException(getResources().getString(R.string.network_message));
			}
		}
	}
	/**
	 * 网络异常
	 */
	private void NetworkException(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.network_hint));
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Opens settings with request code 500. If the device is still offline on return,
				// onActivityResult shows this dialog again, which repeats until the network is up
				// or the user cancels.
				startActivityForResult(Static.getNetSetting(), 500);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FirstActivity.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * 清除图片缓存
	 */
	private void cleanImg() {
		File file = new File("/sdcard/liul/LazyList"); // 图片根目录
		try {
			int fileSize = (int) FileService.getFileSize(file) / 1024 / 1024;
			if (fileSize >= 20) {
				// 缓存的图片到达20M清除
				fileCache = new FileCache(this,null);
				new Thread(new Runnable() {
					public void run() {
						fileCache.clear();
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
