/*
 * Base of the title-only screens: each subclass passes its default title to the constructor and
 * may call initView(layout) with its own layout. That layout must contain the ids item2, item1 and
 * back_image_left. Every click on the bar pops the kept-screen stack and finishes the screen.
 */
package ll.formwork.hxwy045;

import android.view.View;
import android.widget.TextView;

import ll.formwork.manager.ScreenManager;

/**
 * The smallest screen: the shared title bar, titled from the "name" extra or the screen's own
 * title; item1 and back_image_left go back (item1 shows unless the screen is a tab of MainActivity).
 */
public abstract class PlainActivity extends BaseActivity implements View.OnClickListener {
	private final String title;

	protected PlainActivity(String title) {
		this.title = title;
	}

	@Override
	public void initView() {
		initView(R.layout.activity_plain);
	}

	/** Shows the layout, which includes the title bar, and binds the title bar. */
	protected void initView(int layout) {
		// Must come first, because findViewById finds nothing until a layout is set.
		setContentView(layout);
		String name = getIntent().getStringExtra("name");
		TextView item2 = (TextView) findViewById(R.id.item2);
		// The extra wins over the constructor's title, so the caller can rename the screen per
		// start.
		item2.setText(name != null ? name : title);
		item2.setVisibility(View.VISIBLE);
		findViewById(R.id.item1).setVisibility(getParent() == null ? View.VISIBLE : View.GONE);
		findViewById(R.id.item1).setOnClickListener(this);
		findViewById(R.id.back_image_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Subclasses that need other back handling override this; SpecialGoodsActivity falls back
		// to it once its web history is used up.
		ScreenManager.getScreenManager().goBackPage();
		finish();
	}
}
