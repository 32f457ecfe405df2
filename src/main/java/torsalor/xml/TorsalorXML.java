/*
 * Parses an XML string into a tree of XmlElement nodes on a worker thread and exposes that tree to
 * JavaScript through a movable cursor (mCurrent) and a result list (mCurrentList). parse() resets
 * all shared state, starts the worker, and polls syncTag until the worker finishes; on success it
 * places the cursor on the synthetic root, otherwise it reports mError through the browser. The
 * getters read the node under the cursor, the goTo methods move it, and the getListBy methods
 * search the whole tree from the root into the list, which goToList then indexes. Until a parse
 * succeeds, the getters return their empty, null or -1 defaults.
 */
package torsalor.xml;

import android.content.Context;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import torsalor.core.browser.Browser;
import torsalor.core.browser.clazz.JavascriptInterface;
import torsalor.core.lang.TorsalorLanguage;

public class TorsalorXML implements JavascriptInterface {
	
	public final static String INTERFACE_NAME = "XML";
	@Override
	public String getInterfaceName() {
		// The name is the application's resource prefix followed by "XML".
		return mBrowser.application.resources.prefix + INTERFACE_NAME;
	}
	@Override
	public JavascriptInterface getInheritInterface(Browser browser) {
		// Returns this same instance, so its parsed tree, cursor and list stay shared, whereas
		// getNewInterface builds an instance with empty state for the given browser.
		return this;
	}
	@Override
	public JavascriptInterface getNewInterface(Browser browser) {
		return new TorsalorXML(browser);
	}
	
	private final Browser mBrowser;
	public final Context mContext;
	public TorsalorXML(Browser browser) {
		mBrowser = browser;
		mContext = mBrowser.getContext();
	}
	
	/**
	 * The worker thread sets this to true on every exit path, success or failure. parse() polls it
	 * to know the worker is done. volatile, so the poll sees it and the tree written before it.
	 */
	private volatile boolean syncTag = false;
	/**
	 * Holds the message of the exception that ended the last parse; parse() clears it before each
	 * run.
	 */
	private String mError = "";
	
	private String version = null;
	private String encoding = null;
	private Boolean standAlone = null;
	/**
	 * Greatest node depth seen during the last parse, e.g. 2 for "<a><b/></a>".
	 */
	private int depth = 0;
	/**
	 * Maps each prefix to its namespace URI; the first URI seen for a prefix is kept.
	 */
	private final HashMap<String, String> nameSpaces = new HashMap<String, String>();
	/**
	 * Joins a prefix to a local name, so "x:Item" is stored as "x__item".
	 */
	public final static String NAMESPACE_SPLIT = "__";
	
	/**
	 * A synthetic node with tag name "XML", type "root" and depth 0; document nodes start at depth
	 * 1.
	 */
	private XmlElement mRoot = null;
	private XmlElement mCurrent = null;
	/**
	 * Holds the matches of the most recent getListBy call.
	 */
	private final ArrayList<XmlElement> mCurrentList = new ArrayList<XmlElement>();
	
	public boolean parse(final String code, final boolean showProgress) {
		if (showProgress) mBrowser.progressDialog.show(TorsalorLanguage.PROGRESS_ONGOING);
		Thread parseThread = new Thread() { public void run() {
			XmlPullParserFactory factory;
			try {
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			} catch (XmlPullParserException e) {
				mRoot = null;
				mError = e.getLocalizedMessage();
				syncTag = true;
				return;
			}
			XmlPullParser xpp;
			try {
				xpp = factory.newPullParser();
				xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			} catch (XmlPullParserException e) {
				mRoot = null;
				mError = e.getLocalizedMessage();
				syncTag = true;
				return;
			}
			try {
				xpp.setInput(new StringReader(code));
			} catch (XmlPullParserException e) {
				mRoot = null;
				mError = e.getLocalizedMessage();
				syncTag = true;
				return;
			}
			int eventType;
			try {
				eventType = xpp.getEventType();
			} catch (XmlPullParserException e) {
				mRoot = null;
				mError = e.getLocalizedMessage();
				syncTag = true;
				return;
			}
			// The root is created only after setup succeeds, so every earlier failure leaves mRoot
			// null.
			mRoot = new XmlElement(null, INTERFACE_NAME, 0, "root");
			XmlElement current = mRoot;
			String t;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String prefix = xpp.getPrefix();
					if(prefix != null && prefix.length() > 0 && !nameSpaces.containsKey(prefix)) {
						nameSpaces.put(prefix, xpp.getNamespace());
					}
					String tagName = ((prefix != null && prefix.length() > 0) ? 
						prefix + NAMESPACE_SPLIT + xpp.getName().toLowerCase() :
						xpp.getName().toLowerCase());
					// The depth is the parent's depth plus one: in "<a><b/></a>", a is at 1 and b
					// at 2.
					XmlElement e = new XmlElement(current, tagName, current.depth + 1, "tag");
					depth = Math.max(depth, current.depth + 1);
					int count = xpp.getAttributeCount();
					for (int i=0;i<count;i++) {
						prefix = xpp.getAttributePrefix(i);
						if (prefix != null && prefix.length() > 0 && !nameSpaces.containsKey(prefix)) {
							// An attribute's namespace is looked up by its prefix, because
							// getNamespace() without arguments gives the element's namespace.
							nameSpaces.put(prefix, xpp.getNamespace(prefix));
						}
						String name = (prefix == null ? xpp.getAttributeName(i) : prefix + NAMESPACE_SPLIT + xpp.getAttributeName(i));
						String value = xpp.getAttributeValue(i);
						e.addAttribute(name.toLowerCase(), value);
					}
					// The parser moves into the new element; the matching END_TAG climbs back out.
					// An empty element such as "<b/>" yields both events, so the cursor returns to
					// its parent.
					current.addChild(e);
					current = e;
					break;
				case XmlPullParser.END_TAG:
					current = current.parent;
					break;
				case XmlPullParser.IGNORABLE_WHITESPACE:
					break;
				case XmlPullParser.ENTITY_REF:
				case XmlPullParser.TEXT:
					// Every whitespace character is removed, not just trimmed: "a b" is stored as
					// "ab". Whitespace-only text adds no node. An entity joins the text around it.
					t = xpp.getText().replaceAll("\\s","");
					// Takes the parent's last child, if any, so consecutive text and entity tokens
					// merge. For "a&amp;b", the tokens "a", "&" and "b" become one text node
					// "a&b".
					e = current.childs == null ? null : current.childs.get(current.childs.size() - 1);
					if (e != null && e.type.equals("text")) {
						e.text += t;
					} else if (t.length() > 0) {
						e = new XmlElement(current, "", current.depth + 1, "text");
						depth = Math.max(depth, current.depth + 1);
						e.text = t;
						current.addChild(e);
					}
					break;
				case XmlPullParser.CDSECT:
					// CDATA, comments and DOCTYPE each become a separate node with the raw text.
					// They are never merged, and their whitespace is kept.
					e = new XmlElement(current, "", current.depth + 1, "cdsect");
					depth = Math.max(depth, current.depth + 1);
					e.text = xpp.getText();
					current.addChild(e);
					break;
				case XmlPullParser.COMMENT:
					e = new XmlElement(current, "", current.depth + 1, "comment");
					depth = Math.max(depth, current.depth + 1);
					e.text = xpp.getText();
					current.addChild(e);
					break;
				case XmlPullParser.DOCDECL:
					e = new XmlElement(current, "", current.depth + 1, "docdecl");
					depth = Math.max(depth, current.depth + 1);
					e.text = xpp.getText();
					current.addChild(e);
					break;
				}
				try {
					// nextToken() is used instead of next(), so comments, CDATA, DOCTYPE and
					// entity references arrive as their own events.
					eventType = xpp.nextToken();
				} catch (Exception e2) {
					// Any error during the parse discards the partly built tree, and no partial
					// result is kept.
					mRoot = null;
					mError = e2.getLocalizedMessage();
					syncTag = true;
					return;
				}
			}
			// The XML declaration's version and standalone values are read through the XmlPull
			// property names after the whole document is consumed.
			version = xpp.getProperty("http://xmlpull.org/v1/doc/properties.html#xmldecl-version") + "";
			encoding = xpp.getInputEncoding() + "";
			standAlone = (Boolean)xpp.getProperty("http://xmlpull.org/v1/doc/properties.html#xmldecl-standalone");
			syncTag = true;
		}};
		// syncTag must be reset before the worker starts. Otherwise the poll below could see true
		// left over from the previous parse and return at once.
		syncTag = false;
		mError = "";
		version = null;
		encoding = null;
		standAlone = null;
		depth = 0;
		nameSpaces.clear();
		mRoot = null;
		mCurrent = null;
		mCurrentList.clear();
		parseThread.start();
		// Block until the parsing thread reports completion
		while (!syncTag) {
			try {
				// An interrupt is ignored, and the loop keeps waiting until the worker sets
				// syncTag.
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}
		parseThread = null;
		if (showProgress) mBrowser.progressDialog.hide();
		// A null root is the failure signal, because every error path in the worker sets it.
		if (mRoot == null) {
			mBrowser.exception(getInterfaceName(), mError);
			return false;
		} else {
			mCurrent = mRoot;
			return true;
		}
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getEncoding() {
		return encoding;
	}
	
	public String getStandAlone() {
		// Gives "yes" or "no", or null when no standalone value was read.
		return standAlone == null ? null : standAlone ? "yes" : "no";
	}
	
	public String getNameSpaces() {
		// Builds a JSON object of prefix to URI, such as {"x":"urn:a"}. The key order follows the
		// HashMap.
		String rtn = "";
		Set<String> nameSet = nameSpaces.keySet();
		Iterator<String> nameIterator = nameSet.iterator();
		while(nameIterator.hasNext()) {
			if (!rtn.equals("")) rtn += ",";
			String name = nameIterator.next();
			String value = nameSpaces.get(name);
			rtn += "\"" + jsonString(name) + "\":\"" + jsonString(value) + "\"";
		}
		return "{" + rtn + "}";
	}

	private static String jsonString(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public int getMaxDepth() {
		return depth;
	}
	
	public String getJson() {
		// Serializes the cursor's node and its whole subtree.
		return mCurrent == null ? "" : mCurrent.toString();
	}
	
	public String getTagName() {
		return mCurrent == null ? "" : mCurrent.tagName;
	}
	
	public String getType() {
		return mCurrent == null ? "" : mCurrent.type;
	}
	
	public int getDepth() {
		return mCurrent == null ? -1 : mCurrent.depth;
	}
	
	public String getText() {
		return mCurrent == null ? null : mCurrent.text;
	}
	
	public String getAttribute(String attributeName) {
		// Keys match exactly, and stored attribute names are lowercase, so "ID" finds nothing
		// where "id" does. A missing attribute gives "", not null.
		return (mCurrent != null && mCurrent.attributes != null && mCurrent.attributes.containsKey(attributeName)) ?
				mCurrent.attributes.get(attributeName) :
				"";
	}
	
	public int getChildLength() {
		return (mCurrent != null && mCurrent.childs != null) ? mCurrent.childs.size() : 0;
	}
	
	public boolean hasParent() {
		return mCurrent != null && mCurrent.parent != null;
	}
	
	public int getIndexOf() {
		// indexOf relies on equals, which XmlElement does not override, so the node is found by
		// identity.
		return (mCurrent != null && mCurrent.parent != null) ? mCurrent.parent.childs.indexOf(mCurrent) : -1;
	}
	
	public boolean goToRoot() {
		mCurrent = mRoot;
		return mCurrent != null;
	}
	
	public boolean goToParent() {
		if (mCurrent != null && mCurrent.parent != null) {
			mCurrent = mCurrent.parent;
			return true;
		}
		return false;
	}
	
	public boolean goToChild(int index) {
		if (mCurrent != null && mCurrent.childs != null && mCurrent.childs.size() > index) {
			mCurrent = mCurrent.childs.get(index);
			return true;
		}
		return false;
	}
	
	public boolean goToNextSibling() {
		int index = getIndexOf();
		// Reuses getIndexOf, which returns -1 for a node without a parent, so the root has no
		// siblings.
		if (index >= 0 && mCurrent.parent.childs.size() > index + 1) {
			mCurrent = mCurrent.parent.childs.get(index + 1);
			return true;
		}
		return false;
	}
	
	public boolean goPreviousSibling() {
		int index = getIndexOf();
		// An index of 0 has no previous sibling, and -1 means the node has no parent.
		if (index > 0) {
			mCurrent = mCurrent.parent.childs.get(index - 1);
			return true;
		}
		return false;
	}
	
	public boolean goToList(int index) {
		// Uses the list built by the most recent getListBy call. The list is cleared at the start
		// of each parse.
		if (mCurrentList != null && mCurrentList.size() > index) {
			mCurrent = mCurrentList.get(index);
			return true;
		}
		return false;
	}
	
	public int getListLength() {
		return mCurrentList == null ? 0 : mCurrentList.size();
	}
	
	public int getListByAttribute(String attributeName, String attributeValue) {
		mCurrentList.clear();
		// Each search starts at the synthetic root and includes it, and the matches are collected
		// in document preorder.
		if (mRoot == null) return 0;
		mRoot.getChildsByAttribute(mCurrentList, attributeName, attributeValue);
		return mCurrentList.size();
	}
	
	public int getListByTagName(String tagName) {
		mCurrentList.clear();
		if (mRoot == null) return 0;
		// Matching ignores case, and a namespaced tag must be asked for in its joined form, e.g.
		// "x__item".
		mRoot.getChildsByTagName(mCurrentList, tagName);
		return mCurrentList.size();
	}
	
	public int getListByType(String type) {
		mCurrentList.clear();
		if (mRoot == null) return 0;
		// The types stored are "root", "tag", "text", "cdsect", "comment" and "docdecl".
		mRoot.getChildsByType(mCurrentList, type);
		return mCurrentList.size();
	}
	
	public int getListByDepth(int depth) {
		mCurrentList.clear();
		if (mRoot == null) return 0;
		// Depth 0 matches only the synthetic root, and depth 1 matches the document's top-level
		// nodes.
		mRoot.getChildsByDepth(mCurrentList, depth);
		return mCurrentList.size();
	}
	
}
