package torsalor.core.browser.clazz;

import torsalor.core.browser.Browser;

/**
 * An object that a Browser registers with addJavascriptInterface under getInterfaceName().
 */
public interface JavascriptInterface {
	public String getInterfaceName();
	/**
	 * The interface a child Browser shares with its parent.
	 */
	public JavascriptInterface getInheritInterface(Browser browser);
	/**
	 * The interface a child Browser gets for itself.
	 */
	public JavascriptInterface getNewInterface(Browser browser);
}
