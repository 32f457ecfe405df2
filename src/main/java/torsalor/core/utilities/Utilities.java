package torsalor.core.utilities;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class Utilities {
	/**
	 * The trimmed value as an int, or defaultValue when it is null or no integer.
	 */
	public static int getInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float getFloat(String value, float defaultValue) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Writes content to the file that fileUrl (file://...) names, making its folders. False when
	 * writing fails.
	 */
	public static boolean putContent(String fileUrl, byte[] content) {
		try {
			File file = new File(Uri.parse(fileUrl).getPath());
			File parent = file.getParentFile();
			if (parent != null) parent.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(content);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads "key:value;key:value" into a map. Keys are trimmed and lowercased, values trimmed; a
	 * value runs from the first ":" to the next ";", and a later key replaces an earlier one.
	 * Pieces without ":" or with a blank key are skipped.
	 */
	public static HashMap<String, String> string2map(String data) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (data == null) return map;
		String[] pieces = data.split(";");
		for (int i = 0; i < pieces.length; i++) {
			int pos = pieces[i].indexOf(':');
			if (pos <= 0) continue;
			String key = pieces[i].substring(0, pos).trim().toLowerCase();
			if (key.equals("")) continue;
			map.put(key, pieces[i].substring(pos + 1).trim());
		}
		return map;
	}
}
