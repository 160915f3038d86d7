/*
 * A title-only screen titled 更多 unless a "name" extra overrides it.
 */
package ll.formwork.hxwy045;

/** 更多 */
public class MoreActivity extends PlainActivity {
	public MoreActivity() {
		super("更多");
	}
}
