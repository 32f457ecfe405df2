/*
 * Exercises the XML JavaScript interface that BrowserActivity registers on its browser, under
 * Robolectric. Every test parses first, which puts the cursor on the root node (index -1) and
 * clears the previous result list; tests then move the cursor, read the current node and run
 * searches whose matches goToList visits.
 */
package torsalor.xml;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import torsalor.core.browser.Browser;
import torsalor.core.browser.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class TorsalorXMLTest {
	/**
	 * Root-node children are the doctype (index 0) and element a (index 1); a holds p:B, a
	 * comment, a CDATA section and p:e, and f sits at depth 3.
	 */
	static final String DOC = "<?xml version=\"1.1\" encoding=\"ISO-8859-1\" standalone=\"yes\"?><!DOCTYPE a>"
		+ "<a xmlns:p=\"u1\" ID=\"k\"><p:B p:C=\"2\" id=\"k\"> a&amp;\tb\n</p:B><!--c\"m--><![CDATA[ x\ny ]]>"
		+ "<p:e xmlns:p=\"u3\"><f xml:Lang=\"en\"/> </p:e></a>";
	TorsalorXML x;

	@Before
	public void start() {
		Browser b = Robolectric.buildActivity(BrowserActivity.class).setup().get().browser;
		x = (TorsalorXML) shadowOf(b).getJavascriptInterface("torsalor" + TorsalorXML.INTERFACE_NAME);
	}

	@Test
	public void parseShowsAndHidesProgress() {
		assertTrue(x.parse(DOC, false));
		assertNull(ShadowDialog.getLatestDialog());
		// With progress on, parse must create a ProgressDialog and have dismissed it by the time
		// it returns.
		assertTrue(x.parse(DOC, true));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ProgressDialog);
		assertFalse(d.isShowing());
	}

	@Test
	public void declarationReads() throws Exception {
		x.parse(DOC, false);
		assertEquals("1.1", x.getVersion());
		assertEquals("ISO-8859-1", x.getEncoding());
		assertEquals("yes", x.getStandAlone());
		JSONObject ns = new JSONObject(x.getNameSpaces());
		// Only p and xml appear: the inner redeclaration of p as u3 does not replace u1.
		assertEquals(2, ns.length());
		assertEquals("u1", ns.getString("p"));
		assertTrue(ns.has("xml"));
		assertEquals(3, x.getMaxDepth());
	}

	@Test
	public void malformedFailsWithEmptyReads() {
		x.parse(DOC, false);
		x.getListByDepth(1);
		assertFalse(x.parse("<a><b></a>", false));
		// The failed parse logs once and also drops the list built before it, so every reader
		// returns its empty value.
		assertEquals(1, ShadowLog.getLogsForTag("torsalorXML").size());
		assertEquals("", x.getJson() + x.getTagName() + x.getType() + x.getAttribute("id"));
		assertEquals(-1, x.getDepth());
		assertEquals(-1, x.getIndexOf());
		assertEquals(0, x.getChildLength());
		assertEquals(0, x.getListLength());
		assertEquals(0, x.getListByDepth(1));
		assertFalse(x.goToRoot());
		assertNull(x.getVersion());
		assertNull(x.getStandAlone());
	}

	@Test
	public void cursorMoves() {
		x.parse(DOC, false);
		assertFalse(x.hasParent());
		assertFalse(x.goToParent());
		// Child 0 of the root is the doctype, so child 1 is element a, which has no following
		// sibling.
		assertTrue(x.goToChild(1));
		assertTrue(x.hasParent());
		assertFalse(x.goToNextSibling());
		assertTrue(x.goToChild(0));
		assertFalse(x.goPreviousSibling());
		assertTrue(x.goToNextSibling());
		assertTrue(x.goToNextSibling());
		assertEquals(2, x.getIndexOf());
		// CDATA text keeps its leading, trailing and inner whitespace.
		assertTrue(x.getJson().endsWith(",\"text\":\" x\\ny \"}"));
		assertTrue(x.goPreviousSibling());
		assertEquals("comment", x.getType());
		assertFalse(x.goToChild(0));
		assertTrue(x.goToParent());
		assertEquals("a", x.getTagName());
		assertTrue(x.goToRoot());
		assertEquals(-1, x.getIndexOf());
	}

	@Test
	public void nodeReads() throws Exception {
		x.parse(DOC, false);
		x.goToChild(1);
		x.goToChild(0);
		JSONObject o = new JSONObject(x.getJson());
		// Prefixed names are lowercased with the colon turned into two underscores, so p:C becomes
		// p__c; the text of p:B has its entity decoded and its tab, newline and outer spaces
		// dropped, giving a&b.
		assertEquals("2", o.getJSONObject("attributes").getString("p__c"));
		assertEquals("a&b", o.getJSONArray("childs").getJSONObject(0).getString("text"));
		assertEquals("p__b", x.getTagName());
		assertEquals("tag", x.getType());
		assertEquals(2, x.getDepth());
		assertEquals("k", x.getAttribute("id"));
		assertEquals("", x.getAttribute("z"));
		assertEquals(1, x.getChildLength());
		x.goToChild(0);
		assertEquals("a&b", x.getText());
		o = new JSONObject(x.getJson());
		assertFalse(o.has("attributes") || o.has("childs"));
	}

	@Test
	public void searches() {
		x.parse(DOC, false);
		// Attribute names match regardless of case, so ID on a and id on p:B both count.
		assertEquals(2, x.getListByAttribute("ID", "k"));
		assertTrue(x.goToList(1));
		assertEquals("p__b", x.getTagName());
		assertEquals(1, x.getListByTagName("P__B"));
		// The four tags are a, p:B, p:e and f; the doctype is not counted.
		assertEquals(4, x.getListByType("tag"));
		// Depth 3 holds the text under p:B and f; the whitespace-only text inside p:e is not a
		// node, so f is at index 1.
		assertEquals(2, x.getListByDepth(3));
		assertTrue(x.goToList(1));
		assertEquals("f", x.getTagName());
		assertEquals(2, x.getListLength());
		assertEquals(0, x.getListByTagName("none"));
		assertEquals(0, x.getListLength());
		assertFalse(x.goToList(0));
	}

	@Test
	public void nextParseResetsResults() {
		x.parse(DOC, false);
		x.getListByDepth(2);
		x.parse("<?xml version=\"1.0\" standalone=\"no\"?><a/>", false);
		assertEquals("no", x.getStandAlone());
		assertEquals(1, x.getMaxDepth());
		assertEquals("{}", x.getNameSpaces());
		assertEquals(0, x.getListLength());
		assertEquals("root", x.getType());
		x.parse("<a/>", false);
		// Without a declaration standalone reads as null, not the earlier value.
		assertNull(x.getStandAlone());
	}
}
