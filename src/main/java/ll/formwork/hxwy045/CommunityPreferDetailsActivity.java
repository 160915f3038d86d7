/*
 * A title-only screen titled 特惠详情 unless a "name" extra overrides it.
 */
package ll.formwork.hxwy045;

/** 特惠详情 */
public class CommunityPreferDetailsActivity extends PlainActivity {
	public CommunityPreferDetailsActivity() {
		super("特惠详情");
	}
}
