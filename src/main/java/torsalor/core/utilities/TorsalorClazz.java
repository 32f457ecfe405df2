package torsalor.core.utilities;

import java.lang.reflect.Field;

public class TorsalorClazz {
	/**
	 * The public field of clazz named name, or null when there is none.
	 */
	public static Field getField(Class<?> clazz, String name) {
		try {
			return clazz.getField(name);
		} catch (Exception e) {
			return null;
		}
	}
}
