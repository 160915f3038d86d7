/*
 * A title-only screen titled 选择社区 unless a "name" extra overrides it.
 */
package ll.formwork.hxwy045;

/** 选择社区 */
public class CommunitySelectListActivity extends PlainActivity {
	public CommunitySelectListActivity() {
		super("选择社区");
	}
}
