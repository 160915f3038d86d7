/*
 * A title-only screen titled 社区特惠 unless a "name" extra overrides it.
 */
package ll.formwork.hxwy045;

/** 社区特惠 */
public class CLItemActivity extends PlainActivity {
	public CLItemActivity() {
		super("社区特惠");
	}
}
