/*
 * Shows the content of one pushed notification. initView reads the launching intent, sets up the
 * title bar and status views, then requests the push by its pid. showResult then does one of three
 * things: it fills the content text, shows an empty-data message, or shows a link-failure message.
 * Tapping the restart text sends the same request again. The back button and the arrow both open
 * MainActivity and finish this screen.
 */
package ll.formwork.hxwy045;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ll.formwork.interfaces.Qry;
import ll.formwork.manager.ScreenManager;
import ll.formwork.mvc.model.Commonality;
import ll.formwork.tcpip.HttpQry;
import ll.formwork.tcpip.LLAsyTask;
import ll.formwork.util.Static;

/**
 *  自定义通知
 *
 */
public class CustomActivity extends BaseActivity implements Qry ,View.OnClickListener{
	
	/**
	 * 中间内容
	 */
	private TextView 	 textViewContent;
	private ProgressBar  progressBar;
	private TextView   	 restartTextView;
	private RelativeLayout initLayout;
	private Commonality commonality;
	private LinearLayout back_image_left;//返回箭头
	
	/**
	 * Launching intent, kept so setTitle can read notification_title and doQuery can read pid; it
	 * must be assigned before either of them runs.
	 */
	private Intent  intentUp;
	@Override
	public void initView() {
		setContentView(R.layout.activity_custom);
		intentUp=getIntent();
		setTitle();
		// The views must be bound before doQuery runs, because the result callbacks hide the
		// progress bar and write into these views.
		initContent();
		doQuery();
		
	}
	/**
	 * 设置标题
	 */
	private void setTitle(){
		Button item1 = (Button) findViewById(R.id.item1);
		item1.setVisibility(View.VISIBLE);
		item1.setOnClickListener(CustomActivity.this);
		
		TextView item2 = (TextView) findViewById(R.id.item2);
		item2.setVisibility(TextView.VISIBLE);
		item2.setText(intentUp.getStringExtra("notification_title"));
		
		back_image_left = (LinearLayout) findViewById(R.id.back_image_left);
		back_image_left.setOnClickListener(CustomActivity.this);
		textViewContent=(TextView) findViewById(R.id.c_text_content);
	}
	/**
	 * 内容初始化
	 */
	private void initContent(){
		progressBar		 =(ProgressBar)	 findViewById(R.id.progress);
		restartTextView  =(TextView) 	 findViewById(R.id.restart_textView);
		restartTextView.setOnClickListener(this);
		initLayout		 =(RelativeLayout)findViewById(R.id.initView_layout);
	}
	/**
	 * 显示通知内容
	 */
	private void setContent(){
		progressBar.setVisibility(View.GONE);
		initLayout.setVisibility(View.GONE);
		// Only the first push in the response is displayed.
		textViewContent.setText(commonality.getPushs().get(0).getnContent());
	}
	private void dataIsEmpty(){
		restartTextView.setText("暂无信息！");
		restartTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * 链接失败
	 */
	private void linkDead() {
		restartTextView.setText("暂无数据！");
		restartTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * 返回 
	 */
	private void goBack(){
		Intent  intent = new Intent(this,MainActivity.class);
		ScreenManager.getScreenManager().StartPage(CustomActivity.this, intent, false);
		this.finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item1:
			goBack();
			break;
		case R.id.restart_textView:
			doQuery();
			break;
		case R.id.back_image_left:
			goBack();
			break;
		}
		
	}
	
	@Override
	public void doQuery() {
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("pid",intentUp.getStringExtra("pid"));
		
		// The pid travels as a query parameter. The organisation code from Static.ORGINCODE is
		// appended to the push URL when the request is built, so it carries whatever value was set
		// before this screen opened.
		new LLAsyTask(this, this, false, true).execute(new HttpQry("GET",Static.PUSH,
				Static.urlStringPush+"&orginCode="+Static.ORGINCODE, mapParams));
	}

	@Override
	public void showSuggestMsg() {
		
	}

	@Override
	public void isSucceed(boolean succeed) {
		
	}
	@Override
	public void showResult(int flag, Object result) {
		if(flag==Static.PUSH){
			commonality=(Commonality) result;
			// A null code or any code other than ok goes to the empty-data message rather than
			// throwing, because the literal is the receiver of equals.
			if("ok".equals(commonality.getCode())){
				setContent();
			}else{
				dataIsEmpty();
			}
		}else{
			// Any flag other than the push request is treated as a failed link.
			linkDead();
		}
	
	}

}
