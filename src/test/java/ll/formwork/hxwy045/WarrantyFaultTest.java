/*
 * Drives the repair-report detail screen and the evaluation screen through Robolectric against the
 * server held by the base class. It checks the shown fields, the picture grid and its popup, which
 * progress sections each report shows, and the result each screen hands back. The detail helper
 * starts the screen with a report id and waits until loading has settled either way, so every
 * assertion after it reads a finished screen. The evaluate helper fills in stars and words, clears
 * old toasts and submits, and the caller then waits for the answer. BX001 to BX004 are taken as
 * reports at successive stages, and BX101 as one that is missing under the starting organisation
 * code.
 */
package ll.formwork.hxwy045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import ll.formwork.util.Static;

public class WarrantyFaultTest extends AppTestBase {
	/**
	 * The progress sections in the order a report reaches them. sectionsFollowTheState relies on
	 * this order, since the report at index s must show exactly the first s+1 of them.
	 */
	private static final int[] SECTIONS = { R.id.tijiao_layout, R.id.ysl_linerlayout, R.id.ywc_linerlayout,
			R.id.ypj_linerlayout };

	private WarrantyFaultDetailActivity detail(String id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WarrantyFaultDetailActivity.class);
		i.putExtra("faultId", id).putExtra("ftitle", "报修");
		WarrantyFaultDetailActivity d = Robolectric.buildActivity(WarrantyFaultDetailActivity.class, i).setup().get();
		// Either outcome ends the wait: the loading layout gone means data arrived, and the retry
		// text visible means nothing came back. Without the second case, an unknown id such as
		// BX101 would never satisfy the wait.
		waitFor(() -> d.findViewById(R.id.initView_layout).getVisibility() == View.GONE
				|| d.findViewById(R.id.restart_textView).getVisibility() == View.VISIBLE);
		return d;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private WarrantEvaluateActivity evaluate(Intent i, float stars, String words) {
		WarrantEvaluateActivity e = Robolectric.buildActivity(WarrantEvaluateActivity.class, i).setup().get();
		((RatingBar) e.findViewById(R.id.e_ratingbar)).setRating(stars);
		((EditText) e.findViewById(R.id.e_edit_content)).setText(words);
		// Cleared so a toast left from an earlier screen cannot be taken for this submit's answer.
		// The refusal test waits for the latest toast to become non-null, which relies on this.
		ShadowToast.reset();
		// The answer arrives later, so callers wait for the screen to finish or for a toast before
		// they assert.
		e.findViewById(R.id.e_txt_submit).performClick();
		return e;
	}

	@Test
	public void detailShowsReportPictureAndEvaluateButton() throws Exception {
		WarrantyFaultDetailActivity d = detail("BX003");
		assertEquals("电器维修", text(d, R.id.gzdetail_type));
		assertEquals("BX003", text(d, R.id.gzdetail_code));
		assertEquals("二期3栋1单元301", text(d, R.id.gzdetail_fjh));
		assertEquals("客厅灯不亮", text(d, R.id.gzdetail_detailinfo));
		assertTrue(shown(d, R.id.item3));
		GridView grid = (GridView) d.findViewById(R.id.gzdetail_imageloading);
		assertEquals(3, grid.getAdapter().getCount());
		// The adapter count is known at once, but the child views exist only after the grid lays
		// out, so the test waits before clicking the first picture.
		waitFor(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.img_gridview).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(pop);
		assertTrue(pop.isShowing());
		// Tapping the enlarged picture inside the popup is what dismisses it.
		pop.getContentView().findViewById(R.id.img_pop).performClick();
		assertFalse(pop.isShowing());

		d.findViewById(R.id.item3).performClick();
		IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(WarrantEvaluateActivity.class.getName(), started.intent.getComponent().getClassName());
		// A negative request code would start the screen with no result coming back.
		// reloadsAfterEvaluation depends on that result.
		assertTrue(started.requestCode >= 0);
		assertEquals("BX003", started.intent.getStringExtra("number"));
		assertEquals("电器维修", started.intent.getStringExtra("type"));
		assertEquals("二期3栋1单元301", started.intent.getStringExtra("faddress"));

		// Leaving by the back arrow still reports RESULT_OK with isRefresh set, so the list behind
		// it reloads.
		d.findViewById(R.id.back_image_left).performClick();
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("isRefresh", false));
	}

	@Test
	public void evaluationIsStoredAndClosesWithRefresh() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WarrantEvaluateActivity.class);
		i.putExtra("number", "BX003").putExtra("type", "电器维修").putExtra("faddress", "二期3栋1单元301");
		WarrantEvaluateActivity e = evaluate(i, 4, "修得很好");
		assertEquals("BX003", text(e, R.id.e_txt_number));
		waitFor(() -> e.isFinishing());
		assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertTrue(shadowOf(e).getResultIntent().getBooleanExtra("isRefresh", false));
		// The stored state moves to "3", the stage whose section (ypj) shows for BX004.
		assertEquals("3", server.faultState("BX003"));
	}

	@Test
	public void evaluationRefusedShowsServerMessageAndStays() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WarrantEvaluateActivity.class);
		i.putExtra("number", "BX002").putExtra("type", "门窗维修").putExtra("faddress", "一期2栋2单元202");
		WarrantEvaluateActivity e = evaluate(i, 3, "还没修好");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该报修单当前不能评价", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		// A refused evaluation leaves BX002 at state "1", and the screen stays open for another
		// try.
		assertEquals("1", server.faultState("BX002"));
	}

	@Test
	public void sectionsFollowTheState() throws Exception {
		String[] ids = { "BX001", "BX002", "BX003", "BX004" };
		for (int s = 0; s < ids.length; s++) {
			WarrantyFaultDetailActivity d = detail(ids[s]);
			for (int k = 0; k < SECTIONS.length; k++) {
				// k <= s gives a growing prefix. For example, BX001 (s=0) shows only the first
				// section, and BX003 (s=2) shows the first three. The evaluate button (item3)
				// shows only for s=2.
				assertEquals(ids[s] + " section " + k, k <= s, shown(d, SECTIONS[k]));
			}
			assertEquals(ids[s], s == 2, shown(d, R.id.item3));
			assertEquals(d.getString(R.string.submitcontent), text(d, R.id.gzdetail_submitcontent));
		}
		WarrantyFaultDetailActivity d1 = detail("BX002");
		assertEquals("已派维修师傅刘师傅，预计明天上门", text(d1, R.id.gzdetail_shoulicontent));
		// Only the shape is checked: 时间： followed by a four-digit year and two-digit date and time
		// fields.
		assertTrue(text(d1, R.id.gzdetail_ysl_timelocation).matches("时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		WarrantyFaultDetailActivity d3 = detail("BX004");
		assertEquals("师傅很专业，处理及时", text(d3, R.id.gzdetail_pj_content));
		assertFalse(text(d3, R.id.gzdetail_pjtime).isEmpty());
		assertEquals(4f, ((RatingBar) d3.findViewById(R.id.atingbars)).getRating(), 0.01);
	}

	@Test
	public void reloadsAfterEvaluation() throws Exception {
		WarrantyFaultDetailActivity d = detail("BX003");
		d.findViewById(R.id.item3).performClick();
		Intent started = shadowOf(d).getNextStartedActivityForResult().intent;
		WarrantEvaluateActivity e = evaluate(started, 5, "灯亮了");
		waitFor(() -> e.isFinishing());
		// Hands the evaluation's result to the detail screen as Android would. The screen is then
		// expected to reload, so the ypj section appears and the evaluate button goes away.
		shadowOf(d).receiveResult(started, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		waitFor(() -> shown(d, R.id.ypj_linerlayout));
		assertEquals("灯亮了", text(d, R.id.gzdetail_pj_content));
		assertEquals(5f, ((RatingBar) d.findViewById(R.id.atingbars)).getRating(), 0.01);
		assertFalse(shown(d, R.id.item3));
	}

	@Test
	public void noPicturesHidesGridAndUnknownReportCanBeAskedAgain() throws Exception {
		// BX004 has no pictures, so the grid is hidden (GONE) rather than left empty.
		assertEquals(View.GONE, detail("BX004").findViewById(R.id.gzdetail_imageloading).getVisibility());
		WarrantyFaultDetailActivity d = detail("BX101");
		assertEquals("暂无数据！", text(d, R.id.restart_textView));
		assertFalse(shown(d, R.id.all_layout));
		// The retry repeats the request with the current organisation code. Under 1002 the test
		// expects BX101 to exist, with its own details.
		Static.ORGINCODE = "1002";
		d.findViewById(R.id.restart_textView).performClick();
		waitFor(() -> shown(d, R.id.all_layout));
		assertEquals("插座没电", text(d, R.id.gzdetail_detailinfo));
	}
}
