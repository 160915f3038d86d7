/*
 * A title-only screen titled 社区生活 unless a "name" extra overrides it.
 */
package ll.formwork.hxwy045;

/** 社区生活 */
public class CommunityLifeActivity extends PlainActivity {
	public CommunityLifeActivity() {
		super("社区生活");
	}
}
