/*
 * A title-only screen titled 我的 unless a "name" extra overrides it.
 */
package ll.formwork.hxwy045;

/** 我的 */
public class MyCenterActivity extends PlainActivity {
	public MyCenterActivity() {
		super("我的");
	}
}
