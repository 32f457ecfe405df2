/*
 * A node of the parsed XML tree, holding its kind, depth, parent link, tag name, text, and lazily
 * created attribute map and child list. toString renders the node and its subtree recursively as
 * JSON. The getChildsBy methods walk the subtree in preorder, testing the node itself first and
 * then appending each match to a caller-supplied list.
 */
package torsalor.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import torsalor.core.utilities.Escape;

public class XmlElement {
	public String type;
	public int depth;
	public XmlElement parent;
	public String tagName;
	public String text;
	/**
	 * Stays null until the first attribute is added, so readers must check for null.
	 */
	public HashMap<String, String> attributes;
	/**
	 * Stays null until the first child is added. In nodes built by TorsalorXML it is never left
	 * empty once created.
	 */
	public ArrayList<XmlElement> childs;

	public XmlElement(XmlElement parent, String tagName, int depth, String type) {
		this.type = type;
		this.depth = depth;
		this.parent = parent;
		this.tagName = tagName;
		this.attributes = null;
		this.childs = null;
		this.text = null;
	}

	public void addAttribute(String name, String value) {
		if (attributes == null) attributes = new HashMap<String, String>();
		attributes.put(name, value);
	}

	public void addChild(XmlElement child) {
		if (childs == null) childs = new ArrayList<XmlElement>();
		// Adding a child overwrites the child's parent link, so the parent the constructor was
		// given is replaced.
		child.parent = this;
		childs.add(child);
	}

	@Override
	public String toString() {
		String rtn = "{";
		rtn += "\"tagName\":\"" + jsonString(tagName) + "\"";
		// The type is written without escaping. The value "depth" is written as a bare JSON
		// number.
		rtn += ",\"type\":\"" + type + "\"";
		rtn += ",\"depth\":" + depth;
		if (attributes != null) {
			String attr = "";
			Set<String> nameSet = attributes.keySet();
			Iterator<String> nameIterator = nameSet.iterator();
			while(nameIterator.hasNext()) {
				if (!attr.equals("")) attr += ",";
				String name = nameIterator.next();
				String value = attributes.get(name);
				attr += "\"" + jsonString(name) + "\":\"" + jsonString(value) + "\"";
			}
			rtn += ",\"attributes\":{" + attr + "}";
		}
		if (text != null) rtn += ",\"text\":\"" + Escape.escape(text) + "\"";
		// The "childs" key is left out when a node has no children, so leaf nodes omit it
		// entirely.
		if (childs != null && childs.size() != 0) rtn += ",\"childs\":" + arrayListToJson(childs);
		rtn += "}";
		return rtn;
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

	public static String arrayListToJson(ArrayList<XmlElement> list) {
		// A null list gives "[]". Otherwise each element's own JSON is joined with commas.
		if (list == null) return "[]";
		String rtn = "";
		for (int i=0;i<list.size();i++) {
			if (i > 0) rtn += ",";
			rtn += list.get(i).toString();
		}
		return "[" + rtn + "]";
	}

	public boolean attributeEquals(String attributeName, String attributeValue) {
		if (attributeName == null || attributeValue == null || attributes == null) return false;
		// The name is lowercased to match the lowercase keys stored during parsing, while the
		// value must match exactly, including case.
		return attributeValue.equals(attributes.get(attributeName.toLowerCase()));
	}

	/**
	 * Tests this node and then recurses into each child in order, so the results follow document
	 * order.
	 */
	public void getChildsByAttribute(ArrayList<XmlElement> results, String attributeName, String attributeValue) {
		if (attributeEquals(attributeName, attributeValue)) results.add(this);
		if (childs == null || childs.size() == 0) return;
		for (int i=0;i<childs.size();i++) {
			childs.get(i).getChildsByAttribute(results, attributeName, attributeValue);
		}
	}

	public void getChildsByTagName(ArrayList<XmlElement> results, String tagName) {
		// The comparison ignores case, while the root's tag name "XML" is also a candidate for a
		// match.
		if (tagName.equalsIgnoreCase(this.tagName)) results.add(this);
		if (childs == null || childs.size() == 0) return;
		for (int i=0;i<childs.size();i++) {
			childs.get(i).getChildsByTagName(results, tagName);
		}
	}

	public void getChildsByType(ArrayList<XmlElement> results, String type) {
		if (type.equalsIgnoreCase(this.type)) results.add(this);
		if (childs == null || childs.size() == 0) return;
		for (int i=0;i<childs.size();i++) {
			childs.get(i).getChildsByType(results, type);
		}
	}

	public void getChildsByDepth(ArrayList<XmlElement> results, int depth) {
		// Compares against the depth stored at build time, not the actual position in the tree.
		if (depth == this.depth) results.add(this);
		if (childs == null || childs.size() == 0) return;
		for (int i=0;i<childs.size();i++) {
			childs.get(i).getChildsByDepth(results, depth);
		}
	}

}
