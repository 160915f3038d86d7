/*
 * Common base of the screens: onCreate sets up the shared prefs helper, a handler on the main
 * thread, the image loader and Static.windowWidth, and only then calls the subclass's initView(),
 * so initView can use all of them.
 */
package ll.formwork.hxwy045;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ll.formwork.util.SharedPreferencesUtil;
import ll.formwork.util.Static;

/** The screens' common start: prefs, image loader, handler and the screen width, then initView(). */
public abstract class BaseActivity extends Activity {
	protected SharedPreferencesUtil preferencesUtil;
	/**
	 * The image loader singleton, shared by every screen and configured once per process.
	 */
	protected ImageLoader mImagerLoader = ImageLoader.getInstance();
	protected Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferencesUtil = new SharedPreferencesUtil(this);
		handler = new Handler();
		// MainActivity configures the loader; a screen started without it gets the default one
		if (!mImagerLoader.isInited()) {
			mImagerLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// 屏幕宽度，画廊和弹窗用
		Static.windowWidth = getResources().getDisplayMetrics().widthPixels;
		// Runs last, so every field above is set before any view code runs.
		initView();
	}

	/** Builds the screen; runs at the end of onCreate. */
	public abstract void initView();
}
