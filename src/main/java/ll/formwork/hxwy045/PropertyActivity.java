/*
 * A title-only screen titled 物业服务 unless a "name" extra overrides it.
 */
package ll.formwork.hxwy045;

/** 物业服务 */
public class PropertyActivity extends PlainActivity {
	public PropertyActivity() {
		super("物业服务");
	}
}
