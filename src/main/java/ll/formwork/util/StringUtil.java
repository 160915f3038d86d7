/*
 * Normalises possibly missing server values: null or the literal "null" becomes an empty string,
 * and numbers parse to 0 when blank or malformed.
 */
package ll.formwork.util;

/** Server values that may be missing. */
public class StringUtil {
	/** null or "null" -> "" */
	public static String handlingEmptyString(String s) {
		if (s == null || s.equals("null")) {
			return "";
		}
		return s;
	}

	/** A number, 0 when empty or not a number */
	public static float handlingEmpty(String s) {
		try {
			// The value is trimmed first, so " 2.5 " gives 2.5f; anything Float.parseFloat rejects
			// gives 0.
			return Float.parseFloat(handlingEmptyString(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
