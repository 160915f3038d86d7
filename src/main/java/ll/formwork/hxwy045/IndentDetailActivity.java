/*
 * A title-only screen titled 订单详情 unless a "name" extra overrides it.
 */
package ll.formwork.hxwy045;

/** 订单详情 */
public class IndentDetailActivity extends PlainActivity {
	public IndentDetailActivity() {
		super("订单详情");
	}
}
