/*
 * Wraps the private prefs file NAME. Every screen creates its own instance in BaseActivity, and
 * all instances see the same stored values. The writes use commit, which saves to disk before
 * returning.
 */
package ll.formwork.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings, all in one prefs file. */
public class SharedPreferencesUtil {
	public static final String NAME = "hxwy045";
	private final SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 收货地址, null when none was saved */
	public String getAddress() {
		return sp.getString("address", null);
	}

	public void setAddress(String address) {
		sp.edit().putString("address", address).commit();
	}

	/** 是否登录 */
	public boolean getIsLog() {
		return sp.getBoolean("isLog", false);
	}

	/** 用户流水号 */
	public String getLogId() {
		// An unset key gives the empty default here, unlike getAddress and getPhone, which give
		// null, so callers must test for the right one.
		return sp.getString("logId", "");
	}

	/** 手机号, null when none was saved */
	public String getPhone() {
		return sp.getString("phone", null);
	}

	/** 时间戳: circle, notices, replies, more */
	public String getPointTime() {
		// The four time getters read separate keys, so updating one never affects the others.
		return sp.getString("pointTime", "");
	}

	public String getTZPointTime() {
		return sp.getString("tzPointTime", "");
	}

	public String getPLPointTime() {
		return sp.getString("plPointTime", "");
	}

	public String getMorePointTime() {
		return sp.getString("morePointTime", "");
	}

	/** 是否已过引导页 */
	public boolean getisFirst() {
		// False until GuidanceActivity stores true when the guide is left through 进入.
		return sp.getBoolean("isFirst", false);
	}

	public void setisFirst(boolean isFirst) {
		sp.edit().putBoolean("isFirst", isFirst).commit();
	}
}
