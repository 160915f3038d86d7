/*
 * Shows one carousel entry: the inherited initView(layout) titles the bar from the "name" extra,
 * then the body shows the "nContent" extra.
 */
package ll.formwork.hxwy045;

import android.widget.TextView;

/** A carousel entry from the home tab: title from "name", text from "nContent". */
public class AnnouncementDActivity extends PlainActivity {
	public AnnouncementDActivity() {
		super("");
	}

	@Override
	public void initView() {
		initView(R.layout.activity_announcementd);
		TextView content = (TextView) findViewById(R.id.announcement_content);
		content.setText(getIntent().getStringExtra("nContent"));
	}
}
