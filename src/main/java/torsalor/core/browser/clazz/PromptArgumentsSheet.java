/*
 * Maps a prompt's format word to the Android InputType flags for a text field.
 */
package torsalor.core.browser.clazz;

import android.text.InputType;

public class PromptArgumentsSheet {
	/**
	 * The InputType flags for a format word, ignoring case. An unknown or empty word gives plain
	 * text.
	 */
	public static int getInputType(String format) {
		// Trimming and lowercasing first lets " Email " match email; null becomes "" and falls
		// through to plain text.
		String f = (format == null) ? "" : format.trim().toLowerCase();
		if (f.equals("number")) return InputType.TYPE_CLASS_NUMBER;
		// decimal also allows a sign, so "-1.5" can be typed.
		if (f.equals("decimal")) return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
		if (f.equals("password")) return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		if (f.equals("email")) return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		if (f.equals("phone")) return InputType.TYPE_CLASS_PHONE;
		if (f.equals("url")) return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		if (f.equals("date")) return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
		if (f.equals("time")) return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;
		if (f.equals("multiline")) return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		// Reached for null, blank or unmatched words such as "text".
		return InputType.TYPE_CLASS_TEXT;
	}
}
