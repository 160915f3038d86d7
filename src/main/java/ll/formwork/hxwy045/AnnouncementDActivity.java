package ll.formwork.hxwy045;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ll.formwork.manager.ScreenManager;

/** A carousel entry from the home tab: title from "name", text from "nContent". */
public class AnnouncementDActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_image_left;
	private Intent intentUp;

	@Override
	public void initView() {
		setContentView(R.layout.activity_announcementd);
		intentUp = getIntent();
		setTitle();
		TextView content = (TextView) findViewById(R.id.announcement_content);
		content.setText(intentUp.getStringExtra("nContent"));
	}

	private void setTitle() {
		Button item1 = (Button) findViewById(R.id.item1);
		item1.setVisibility(View.VISIBLE);
		item1.setOnClickListener(this);
		TextView item2 = (TextView) findViewById(R.id.item2);
		item2.setText(intentUp.getStringExtra("name"));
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
