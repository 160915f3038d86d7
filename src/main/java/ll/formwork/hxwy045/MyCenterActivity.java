package ll.formwork.hxwy045;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ll.formwork.manager.ScreenManager;

/** 我的 (third tab; no back button inside the tab host) */
public class MyCenterActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_image_left;

	@Override
	public void initView() {
		setContentView(R.layout.activity_plain);
		setTitle();
	}

	private void setTitle() {
		Button item1 = (Button) findViewById(R.id.item1);
		item1.setOnClickListener(this);
		TextView item2 = (TextView) findViewById(R.id.item2);
		item2.setText(getResources().getString(R.string.mide));
		item2.setVisibility(View.VISIBLE);
		back_image_left = (LinearLayout) findViewById(R.id.back_image_left);
		back_image_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item1:
		case R.id.back_image_left:
			ScreenManager.getScreenManager().goBlackPage();
			finish();
			break;
		}
	}
}
