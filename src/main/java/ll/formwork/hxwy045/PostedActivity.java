/*
 * A title-only screen titled 发帖 unless a "name" extra overrides it.
 */
package ll.formwork.hxwy045;

/** 发帖 */
public class PostedActivity extends PlainActivity {
	public PostedActivity() {
		super("发帖");
	}
}
