/*
 * Holds process-wide values: the request flags that LLAsyTask and the screens switch on, the
 * relative paths sent through getURL, the chosen community, and the counts and sizes the screens
 * share. It also has small helpers for addresses, checks and hashing. Every field is static and
 * most are mutable, so a value set by one screen is seen by all until the process ends.
 */
package ll.formwork.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import java.security.MessageDigest;

/** Request flags and paths, the server's address and the state the screens share. */
public class Static {
	/** The server's base address: the setting "hxwy.server", this machine by default. */
	public static String SERVER = System.getProperty("hxwy.server", "http://127.0.0.1:8088/");

	/**
	 * Each request carries one of these as HttpQry.flag. parse treats REDPOINT and ADDRESS
	 * specially, and LLAsyTask.FAILED (-1) must stay outside this range.
	 */
	public static final int ADDRESS = 1, ANNOUNCEMENT = 2, AUTH = 3, CIRCLE = 4, CONFIRM = 5,
			EVALUATE = 6, FORGETPASSSUBMIT = 7, GZBXXQ = 8, IMAGE = 9, PEOPLENUMBER = 10,
			PICTUREWELL = 11, PUSH = 12, REDPOINT = 13, UPDATE = 14;

	public static String urlPeopleNum = "peoplenum.do";
	public static String urlPictureWell = "picturewell.do";
	public static String urlStringAddress = "address.do";
	public static String urlStringAnnouncement = "noticelist.do";
	public static String urlStringAnnouncementDetail = "noticedetail.do";
	public static String urlStringAuth = "authcode.do?type=";
	public static String urlStringCircle = "circlelist.do?ctype=";
	public static String urlStringCommunity = "preferlist.do";
	public static String urlStringConfirm = "confirm.do";
	public static String urlStringForgetpassSubmit = "forgetpass.do";
	public static String urlStringImage = "imagelist.do";
	public static String urlStringPush = "push.do";
	public static String urlStringRedPoint = "redpoint.do";
	public static String urlStringUpdate = "version.do";
	public static String urlWarrantEvaluate = "evaluate.do";
	public static String urlWarrantFaultDetail = "faultdetail.do";

	/** The community of this edition; organizationCode 1 is the county edition, which picks one. */
	public static String project = "1001";
	public static String projectName = "阳光花园";
	public static int organizationCode = 0;
	/**
	 * Copied once when the class loads, so later changes to project or projectName do not reach
	 * ORGINCODE or orginName.
	 */
	public static String ORGINCODE = project;
	public static String orginName = projectName;

	public static boolean isLog = false;
	public static String mLongitude = "", mLatitude = "";
	/**
	 * Written by LLAsyTask.parse from a background thread when a REDPOINT answer arrives.
	 */
	public static int msgNum, msgTzNum, msgHfNum, moreHfNum;
	public static String peoplenumber = "";
	public static int bottomHeight;
	/**
	 * Overwritten by BaseActivity.onCreate each time a screen starts.
	 */
	public static int windowWidth;
	public static String EquipmentName = android.os.Build.MODEL;

	/** A path plus "&name=value" pairs becomes a full address; the first "&" opens the query. */
	public static String getURL(String path) {
		// For example, "confirm.do&id=5" becomes SERVER + "confirm.do?id=5", while
		// "circlelist.do?ctype=1&p=2" already has "?" and stays as it is. A null path throws.
		if (!path.contains("?")) {
			path = path.replaceFirst("&", "?");
		}
		return SERVER + path;
	}

	public static String getImgUrl(String path) {
		// Unlike getURL, leaves null, empty and absolute paths untouched, so an address starting
		// with "http" passes through as given.
		if (path == null || path.equals("") || path.startsWith("http")) {
			return path;
		}
		return SERVER + path;
	}

	public static Intent getNetSetting() {
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}

	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNumber(String s) {
		// Needs at least one ASCII digit and nothing else; a null argument throws.
		return s.matches("[0-9]+");
	}

	public static boolean isLetter(String s) {
		// Needs at least one ASCII letter and nothing else; accented or other letters fail.
		return s.matches("[a-zA-Z]+");
	}

	public static String MD5(String s) {
		try {
			// Gives the MD5 of the UTF-8 bytes as lower-case hex, always 32 characters since each
			// of the 16 bytes gives two digits.
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
