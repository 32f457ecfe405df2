package torsalor.natives;

import android.view.View;

import java.util.HashMap;

/**
 * Gives each native view name its own view id.
 */
public class TorsalorJavaView {
	private final HashMap<String, Integer> mIds = new HashMap<String, Integer>();

	/**
	 * The same id for the same name, a new one for a new name.
	 */
	public int getViewUniqueId(String name) {
		Integer id = mIds.get(name);
		if (id == null) {
			id = View.generateViewId();
			mIds.put(name, id);
		}
		return id;
	}
}
