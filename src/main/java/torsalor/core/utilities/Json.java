package torsalor.core.utilities;

import java.util.HashMap;
import java.util.Map;

public class Json {
	/**
	 * A JSON array of strings. null gives "[]".
	 */
	public static String toJson(String[] array) {
		String rtn = "";
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (i > 0) rtn += ",";
				rtn += "\"" + Escape.escape(array[i]) + "\"";
			}
		}
		return "[" + rtn + "]";
	}

	/**
	 * A JSON object of string values. null gives "{}".
	 */
	public static String toJson(HashMap<String, String> map) {
		String rtn = "";
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (!rtn.equals("")) rtn += ",";
				rtn += "\"" + Escape.escape(entry.getKey()) + "\":\"" + Escape.escape(entry.getValue()) + "\"";
			}
		}
		return "{" + rtn + "}";
	}
}
