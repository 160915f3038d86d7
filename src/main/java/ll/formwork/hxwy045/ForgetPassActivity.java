/*
 * Resets a forgotten password in two network steps. The code button checks the phone number,
 * starts a 60-second countdown that disables the button, and requests a verification code. The
 * submit text checks the phone, the code and both password fields, then sends the phone, the code
 * and the hashed password. showResult reports both replies through the custom toast and leaves the
 * screen when the reset succeeds. The countdown is shared across taps and cancelled in onDestroy.
 */
package ll.formwork.hxwy045;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 忘记密码
 */
public class ForgetPassActivity extends BaseActivity implements Qry,View.OnClickListener{
	/**
	 * 中间内容
	 */
	private EditText editText_phone,editText_auth, editText_pwd,editText_pwd_two;
	private Button button_auth;
	private TextView txt_submit;
	private LinearLayout back_image_left;//返回箭头
	//进度
	private ShowProgress showProgress;
	/**
	 * Created on the first code request and reused for later ones; while it runs, onTick keeps the
	 * code button disabled.
	 */
	private AuthCountDown authCountDown;
	// 提示信息
	private CustomizeToast customizeToast;
		@Override
		public void initView() {
			setContentView(R.layout.activity_forget_pass);
			setTitle();
		}
		/**
		 * 设置标题
		 */
		private void setTitle(){
			customizeToast=new CustomizeToast(ForgetPassActivity.this);
			
			TextView item2 = (TextView) findViewById(R.id.item2);
			item2.setText(getResources().getString(R.string.forget_pass));
			item2.setVisibility(TextView.VISIBLE);
			
			Button item1 = (Button) findViewById(R.id.item1);
			item1.setVisibility(View.VISIBLE);
			item1.setOnClickListener(ForgetPassActivity.this);
			
			back_image_left = (LinearLayout) findViewById(R.id.back_image_left);
			back_image_left.setOnClickListener(ForgetPassActivity.this);
			
			//找回密码内容
			setContent();
		}
		/**
		 * 内容
		 */
		private void setContent(){
			
			editText_phone    =(EditText) findViewById(R.id.forget_user_phone);
			editText_auth     =(EditText) findViewById(R.id.forget_auth_input);
			editText_pwd 	  =(EditText) findViewById(R.id.forget_pswd_input);
			editText_pwd_two =(EditText) findViewById(R.id.forget_pswd_input_two);
			button_auth       =(Button)   findViewById(R.id.forget_btn_auth);
			button_auth       .setOnClickListener(this);
			txt_submit 		  =(TextView) findViewById(R.id.forgetpass_submit);
			txt_submit        .setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int id =v.getId();
			// All four fields are read on every click, including the back buttons, so the views
			// bound in setContent must exist before any click arrives.
			String phone=editText_phone.getText().toString().trim();
			String auth =editText_auth.getText().toString().trim();
			String pwd =editText_pwd.getText().toString().trim();
			String pwd_two =editText_pwd_two.getText().toString().trim();
			switch (id) {
			case R.id.item1://返回
				ScreenManager.getScreenManager().goBackPage();
				finish();
				break;
			case R.id.back_image_left://返回
				ScreenManager.getScreenManager().goBackPage();
				finish();
				break;
			case R.id.forget_btn_auth://验证码
				// A number shorter than 11 characters is refused before any countdown or request
				// starts.
				if(phone.equals("")||phone.length()<11){
					customizeToast.SetToastShow(getResources().getString(R.string.phone_notnull));
				}else{
					//计时器
					if(authCountDown==null){
						// 60000 ms in 1000 ms steps gives a 60-second lockout, with the button
						// label counting down once per second.
						authCountDown = new AuthCountDown(60000, 1000);
					}
					// The countdown starts before the request is sent and is not stopped if
					// sending fails.
					authCountDown.start();
					// 获取验证码
					Map<String, Object> mapParams = new HashMap<String, Object>();
					mapParams.put("phone", editText_phone.getText().toString().trim());// 手机号码
					new LLAsyTask(ForgetPassActivity.this, ForgetPassActivity.this, true, true).execute(new HttpQry("GET",Static.AUTH, 
							Static.urlStringAuth+"0"+"&orginCode="+Static.ORGINCODE, mapParams));
				}
				break;
			case R.id.forgetpass_submit://提交
				// The checks run in order and only the first failure is shown. They require a
				// phone of at least 11 characters, a code of at least 6, and each password at
				// least 6. The two passwords must be equal, and neither Static.isNumber nor
				// Static.isLetter may return true for the password; those last two share one
				// message.
				if(phone.equals("")||phone.length()<11){
					customizeToast.SetToastShow(getResources().getString(R.string.phone_notnull));
				}else if(auth.equals("")||auth.length()<6){
					customizeToast.SetToastShow(getResources().getString(R.string.auth_notnull));
				}else if(pwd==null||pwd.length()<6){
					customizeToast.SetToastShow(getResources().getString(R.string.pass_notnull_min));
				}else if(pwd_two==null||pwd_two.length()<6){
					customizeToast.SetToastShow(getResources().getString(R.string.pass_notnull_min));
				}else if(!pwd.equals(pwd_two)){
					customizeToast.SetToastShow(getResources().getString(R.string.pass_inconformity));
				}else if(Static.isNumber(pwd)){
					customizeToast.SetToastShow("密码必须为数字和字母组合！");
				}else if(Static.isLetter(pwd)){
					customizeToast.SetToastShow("密码必须为数字和字母组合！");
				}else{
					// 修改密码
					Map<String, Object> mapParams = new HashMap<String, Object>();
					mapParams.put("phone", editText_phone.getText().toString().trim());// 手机号码
					mapParams.put("authcode", editText_auth.getText().toString().trim());// 验证码
					// Only the MD5 digest of the password is sent. It is taken from the second
					// field, which equals the first once the checks above have passed.
					mapParams.put("password", Static.MD5(editText_pwd_two.getText().toString().trim()));// 密码
					new LLAsyTask(ForgetPassActivity.this, ForgetPassActivity.this, true, true).execute(new HttpQry("GET",Static.FORGETPASSSUBMIT, 
							Static.urlStringForgetpassSubmit+"&orginCode="+Static.ORGINCODE, mapParams));
				}
				
				break;
			}
		}

		@Override
		public void doQuery() {
			
		}

		@Override
		public void showSuggestMsg() {
			// Showing the dialog is posted to the handler, so it runs on the thread that handler
			// belongs to rather than directly in the caller.
			showProgress=ShowProgress.getInstance(ForgetPassActivity.this, getResources().getString(R.string.loading));
			handler.post(new Runnable() {
				@Override
				public void run() {
					showProgress.showProgress(ForgetPassActivity.this);
				}
			});
			
		}

		@Override
		public void showResult(int flag, Object result) {
			// 发送验证码
			if (flag == Static.AUTH) {
				Commonality commonality = (Commonality) result;
				if (commonality.getCode().equals("error")) {
					customizeToast.SetToastShow("发送失败!");
				} else {
                   customizeToast.SetToastShow("验证码已发送,请注意查收!");
				}
			}
			// 忘记密码提交
			if (flag == Static.FORGETPASSSUBMIT) {
				Commonality commonality = (Commonality) result;
				// The server message is shown either way; only a reply that is not an error closes
				// the screen.
				if (commonality.getCode().equals("error")) {
					customizeToast.SetToastShow(commonality.getMsg());
				} else {
					customizeToast.SetToastShow(commonality.getMsg());
					ScreenManager.getScreenManager().goBackPage();
					finish();
				}
			}
		}

		@Override
		public void isSucceed(boolean succeed) {
			
		}
		@Override
		protected void onDestroy() {
			// Cancelling here stops later ticks from updating button_auth after the screen is
			// destroyed.
			if (authCountDown != null) {
				authCountDown.cancel();
			}
			super.onDestroy();
		}
		// 计时器
		class AuthCountDown extends CountDownTimer {
			public AuthCountDown(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}
			@Override
			public void onFinish() {
				button_auth.setEnabled(true);
				button_auth.setText(getResources().getString(R.string.get_auth));
				button_auth.setTextColor(getResources().getColor(R.color.white));
			}
			@Override
			public void onTick(long millisUntilFinished) {
				button_auth.setEnabled(false);
				// millisUntilFinished is divided down to whole seconds, so 59400 ms shows 59.
				button_auth.setText("重新获取" + millisUntilFinished / 1000 + "秒");
				button_auth.setTextColor(getResources().getColor(R.color.gray_btn));
			}
		}
}
