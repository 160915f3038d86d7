/*
 * Shows a repair order's number, type and address passed in by the caller, lets the user pick a
 * star rating and type a review, and submits them as a GET request through LLAsyTask. The rating
 * listener keeps ratingBarSize current, and the submit click gathers it with the text and order id
 * into a parameter map. The task then calls showSuggestMsg for the loading dialog and showResult
 * with the server reply. On an "ok" code the screen returns RESULT_OK with isRefresh set so the
 * caller can reload.
 */
package ll.formwork.hxwy045;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.Static;
import ll.formwork.wight.CustomizeToast;
import ll.formwork.wight.ShowProgress;

/**
 * 保修的评价
 */
public class WarrantEvaluateActivity extends BaseActivity implements Qry,
		View.OnClickListener {
	private TextView e_txt_submit, e_txt_number, e_txt_type, e_txt_address;
	private Intent intentUp;
	/**
	 * Rating as text, e.g. 3.5f becomes "3.5"; it stays null until the bar changes, so a submit
	 * without touching the bar sends null as starNum.
	 */
	private String ratingBarSize;
	private EditText e_edit_content;
	private LinearLayout back_image_left;
	private RatingBar e_ratingbar;
	private ShowProgress showProgress;
	private CustomizeToast customizeToast;

	@Override
	public void initView() {
		setContentView(R.layout.activity_warrantevaluate);
		// Kept because the same "number" extra is read again on submit as the faultId.
		intentUp = getIntent();
		customizeToast = new CustomizeToast(this);
		setTitle();
		initContent();
	}

	/* 上部标题 **/
	private void setTitle() {
		Button item1 = (Button) findViewById(R.id.item1);
		item1.setVisibility(View.VISIBLE);
		item1.setOnClickListener(this);
		back_image_left = (LinearLayout) findViewById(R.id.back_image_left);
		back_image_left.setOnClickListener(this);
		TextView item2 = (TextView) findViewById(R.id.item2);
		item2.setText("发表评价");
		item2.setVisibility(View.VISIBLE);
	}

	private void initContent() {
		e_txt_number = (TextView) findViewById(R.id.e_txt_number);
		e_txt_number.setText(intentUp.getStringExtra("number"));
		e_txt_type = (TextView) findViewById(R.id.e_txt_type);
		e_txt_type.setText(intentUp.getStringExtra("type"));
		e_txt_address = (TextView) findViewById(R.id.e_txt_address);
		e_txt_address.setText(intentUp.getStringExtra("faddress"));
		e_txt_submit = (TextView) findViewById(R.id.e_txt_submit);
		e_txt_submit.setOnClickListener(this);
		e_edit_content = (EditText) findViewById(R.id.e_edit_content);
		e_ratingbar = (RatingBar) findViewById(R.id.e_ratingbar);
		e_ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating,
							boolean fromUser) {
						switch (ratingBar.getId()) {
						case R.id.e_ratingbar:
							// String concatenation of the float, so a four-star rating is stored
							// as "4.0".
							ratingBarSize = e_ratingbar.getRating() + "";
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image_left:
			ScreenManager.getScreenManager().goBackPage();
			finish();
			break;
		case R.id.item1:
			ScreenManager.getScreenManager().goBackPage();
			finish();
			break;
		case R.id.e_txt_submit:
			Map<String, Object> params = new HashMap<String, Object>();
			// The id sent is the same "number" extra shown in e_txt_number.
			params.put("faultId", intentUp.getStringExtra("number"));
			params.put("evaluation", e_edit_content.getText().toString().trim());
			params.put("starNum", ratingBarSize);
			// orginCode is appended to the URL, while the review fields travel in the params map.
			new LLAsyTask(this, this, true, true)
					.execute(new HttpQry("GET",
							Static.EVALUATE, Static.urlWarrantEvaluate
									+ "&orginCode=" + Static.ORGINCODE, params));
			break;
		}
	}

	@Override
	public void doQuery() {

	}

	@Override
	public void showSuggestMsg() {
		showProgress = ShowProgress.getInstance(this, getResources().getString(
				R.string.loading));
		// Posted through the activity's handler, so the dialog is shown on that handler's thread
		// rather than on the thread that called this method.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showProgress.showProgress(WarrantEvaluateActivity.this);
			}
		});
	}

	@Override
	public void isSucceed(boolean succeed) {

	}

	@Override
	public void showResult(int flag, Object object) {
		if (flag == Static.EVALUATE) {
			Commonality commonality = (Commonality) object;
			if (commonality.getCode().equals("ok")) {
				customizeToast.SetToastShow("评价成功！");
				// The result is set before finish so the caller sees isRefresh=true when this
				// screen closes.
				ScreenManager.getScreenManager().goBackPage();
				Intent intent = new Intent();
				intent.putExtra("isRefresh", true);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				customizeToast.SetToastShow(commonality.getMsg());
			}
		}
	}
}
