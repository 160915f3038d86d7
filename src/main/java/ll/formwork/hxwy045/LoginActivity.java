/*
 * A title-only screen titled 登录 unless a "name" extra overrides it.
 */
package ll.formwork.hxwy045;

/** 登录 */
public class LoginActivity extends PlainActivity {
	public LoginActivity() {
		super("登录");
	}
}
