/*
 * The guide screen binds its own title bar, with a greeting built from the app name, and an enter
 * button. Entering stores the seen flag before starting MainActivity and then finishes, so back
 * never returns to the guide. item1 and back_image_left pop the kept-screen stack and finish.
 */
package ll.formwork.hxwy045;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ll.formwork.manager.ScreenManager;

/**
 * 引导页: shown on the first start. "进入" marks the guide as seen, so FirstActivity skips it on
 * later starts, and opens MainActivity.
 */
public class GuidanceActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_image_left;

	@Override
	public void initView() {
		setContentView(R.layout.activity_guidance);
		setTitle();
		Button enter = (Button) findViewById(R.id.guidance_enter);
		enter.setOnClickListener(this);
	}

	private void setTitle() {
		Button item1 = (Button) findViewById(R.id.item1);
		item1.setOnClickListener(this);
		TextView item2 = (TextView) findViewById(R.id.item2);
		item2.setText("欢迎使用" + getResources().getString(R.string.app_name));
		item2.setVisibility(View.VISIBLE);
		back_image_left = (LinearLayout) findViewById(R.id.back_image_left);
		back_image_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guidance_enter:
			// Stored with commit before the jump, so the flag is on disk even if the next screen
			// never finishes starting.
			preferencesUtil.setisFirst(true);
			Intent intent = new Intent(this, MainActivity.class);
			// keep is false: this screen is not pushed onto the stack, since it finishes right
			// after.
			ScreenManager.getScreenManager().StartPage(this, intent, false);
			finish();
			break;
		case R.id.item1:
		case R.id.back_image_left:
			ScreenManager.getScreenManager().goBackPage();
			finish();
			break;
		}
	}
}
