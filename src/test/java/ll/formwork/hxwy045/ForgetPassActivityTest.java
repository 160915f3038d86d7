/*
 * Tests the password reset screen against the stub server: requesting a code, the code button's
 * countdown, the local checks made on submit, and the server's answers. fill writes the four
 * inputs, submit clicks and returns the newest toast after idling, and sendCode requests a code
 * and waits for the confirmation toast. The server keeps the code it sent and the stored password
 * hash for each phone, which the tests read to build right or wrong input and to see whether the
 * password changed.
 */
package ll.formwork.hxwy045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ll.formwork.util.Static;

public class ForgetPassActivityTest extends AppTestBase {
	private static final String PHONE = "13800000001";
	/**
	 * Set by open; every helper acts on it, so each test must call open first.
	 */
	private ForgetPassActivity a;

	private ForgetPassActivity open() {
		a = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		return a;
	}

	private void fill(String phone, String code, String pwd, String pwd2) {
		((EditText) a.findViewById(R.id.forget_user_phone)).setText(phone);
		((EditText) a.findViewById(R.id.forget_auth_input)).setText(code);
		((EditText) a.findViewById(R.id.forget_pswd_input)).setText(pwd);
		((EditText) a.findViewById(R.id.forget_pswd_input_two)).setText(pwd2);
	}

	private String submit() {
		// Resetting first means a toast from an earlier case can't be read as this case's answer;
		// with no new toast the result is null.
		ShadowToast.reset();
		a.findViewById(R.id.forgetpass_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private void sendCode(String phone) throws Exception {
		fill(phone, "", "", "");
		ShadowToast.reset();
		a.findViewById(R.id.forget_btn_auth).performClick();
		// Waiting on the confirmation toast guarantees the server has stored the code before a
		// test reads it with codeFor.
		waitFor(() -> "验证码已发送,请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void resetsPasswordWithTheSentCode() throws Exception {
		open();
		sendCode(PHONE);
		String code = server.codeFor(PHONE);
		fill(PHONE, code, "xyz789", "xyz789");
		a.findViewById(R.id.forgetpass_submit).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The server stores the MD5 of the new password, so it is compared through Static.MD5
		// rather than as plain text.
		assertEquals(Static.MD5("xyz789"), server.passwordHashOf(PHONE));
	}

	@Test
	public void submitChecksInOrder() {
		open();
		String phone = a.getString(R.string.phone_notnull), auth = a.getString(R.string.auth_notnull),
				min = a.getString(R.string.pass_notnull_min), mix = "密码必须为数字和字母组合！";
		// Each row is phone, code, password, repeat and expected toast, with one fault per row in
		// the order the screen checks: a 10-digit phone, a 5-digit code, a 5-character password, a
		// 5-character repeat, a mismatched repeat, digits only, letters only. All are rejected
		// before any request, so the hash stays the same and the screen stays open.
		String[][] cases = { { "1380000000", "123456", "abc123", "abc123", phone },
				{ PHONE, "12345", "abc123", "abc123", auth }, { PHONE, "123456", "abc12", "abc123", min },
				{ PHONE, "123456", "abc123", "abc12", min },
				{ PHONE, "123456", "abc123", "abc124", a.getString(R.string.pass_inconformity) },
				{ PHONE, "123456", "123456", "123456", mix }, { PHONE, "123456", "abcdef", "abcdef", mix } };
		String before = server.passwordHashOf(PHONE);
		for (String[] c : cases) {
			fill(c[0], c[1], c[2], c[3]);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3], c[4], submit());
		}
		assertFalse(a.isFinishing());
		assertEquals(before, server.passwordHashOf(PHONE));
	}

	@Test
	public void codeButtonChecksPhoneThenCountsDown() throws Exception {
		open();
		Button b = (Button) a.findViewById(R.id.forget_btn_auth);
		// A 7-digit number fails the phone check, so no countdown starts and the button stays
		// enabled.
		fill("1380000", "", "", "");
		b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.phone_notnull), ShadowToast.getTextOfLatestToast());
		assertTrue(b.isEnabled());
		sendCode(PHONE);
		assertEquals(6, server.codeFor(PHONE).length());
		assertFalse(b.isEnabled());
		// The countdown starts at 60 s and may already have ticked once, hence 59 or 60; after 30
		// s of looper time it reads 28 to 30, and 31 more seconds, 61 in all, pass its end,
		// re-enabling the button and restoring the label.
		assertTrue(b.getText().toString(), b.getText().toString().matches("重新获取(59|60)秒"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(b.getText().toString(), b.getText().toString().matches("重新获取(2[89]|30)秒"));
		assertFalse(b.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(b.isEnabled());
		assertEquals(a.getString(R.string.get_auth), b.getText().toString());
	}

	@Test
	public void wrongCodeShowsServerErrorAndStays() throws Exception {
		open();
		sendCode(PHONE);
		String code = server.codeFor(PHONE);
		// Picks a six-digit code that always differs from the one sent.
		String wrong = code.equals("000000") ? "111111" : "000000";
		String before = server.passwordHashOf(PHONE);
		fill(PHONE, wrong, "xyz789", "xyz789");
		ShadowToast.reset();
		a.findViewById(R.id.forgetpass_submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(before, server.passwordHashOf(PHONE));
	}
}
