/*
 * Reads one manifest meta-data entry of this application and returns it as text, so an integer
 * entry such as 5 comes back as "5".
 */
package ll.formwork.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Push helpers. */
public class Utils {
	/** The application's manifest meta-data value for name, null if none. */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all, and any name then
			// gives null.
			Object value = ai.metaData == null ? null : ai.metaData.get(name);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
