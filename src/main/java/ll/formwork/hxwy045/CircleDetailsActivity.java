/*
 * A title-only screen titled 帖子详情 unless a "name" extra overrides it.
 */
package ll.formwork.hxwy045;

/** 帖子详情 */
public class CircleDetailsActivity extends PlainActivity {
	public CircleDetailsActivity() {
		super("帖子详情");
	}
}
