/*
 * Robolectric tests for TorsalorDrawable. Each test takes the interface from a freshly set-up
 * BrowserActivity, adds sources under string ids into the shared static mMap, and checks the
 * stored drawable's type, colour or pixel size. Helpers build solid-colour bitmaps, write them as
 * PNG or JPEG files in the cache directory, and paint a drawable into a 2x2 bitmap to read back
 * what it shows. Loading is tested for colours, gradients, files, page-relative paths, other ids,
 * resources, assets and HTTP, with a transparent ColorDrawable as the common fallback; the
 * remaining tests cover the id-based editing calls and the static bitmap helpers.
 */
package torsalor.core.style;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static torsalor.core.style.TorsalorDrawable.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.ExifInterface;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import torsalor.core.browser.Browser;
import torsalor.core.browser.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class TorsalorDrawableTest {
	/**
	 * Opaque ARGB red, green and blue, used both to fill test bitmaps and as expected colours.
	 */
	static final int R = 0xffff0000, G = 0xff00ff00, B = 0xff0000ff;
	static final String LOGO = "file:///android_asset/images/android-logo-mask.png";
	Browser b;
	TorsalorDrawable d;
	Context c;
	String dir;

	@Before
	public void start() {
		// The interface is fetched from the Browser's registered JavaScript interfaces and
		// emptied, because mMap is static and would otherwise keep entries from earlier tests.
		b = Robolectric.buildActivity(BrowserActivity.class).setup().get().browser;
		d = (TorsalorDrawable) shadowOf(b).getJavascriptInterface("torsalor" + INTERFACE_NAME);
		d.removeAll();
		c = b.getContext();
		dir = c.getCacheDir().getAbsolutePath();
	}

	/**
	 * A w-by-h ARGB_8888 bitmap filled with one colour, so every size or pixel check has a known
	 * answer.
	 */
	static Bitmap bm(int w, int h, int colour) {
		Bitmap m = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		m.eraseColor(colour);
		return m;
	}

	String file(String name, Bitmap m) throws Exception {
		String p = dir + "/" + name;
		OutputStream o = new FileOutputStream(p);
		m.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		return p;
	}

	String jpeg(int orientation) throws Exception {
		String p = file(orientation + ".jpg", bm(4, 2, R));
		ExifInterface e = new ExifInterface(p);
		e.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
		e.saveAttributes();
		return "file://" + p;
	}

	/**
	 * Every call uses the id x, so each add replaces the last one and returns exactly what the
	 * interface stored.
	 */
	Drawable add(String src) {
		d.add("x", src);
		return mMap.get("x");
	}

	Bitmap addBitmap(String src) {
		return ((BitmapDrawable) add(src)).getBitmap();
	}

	/**
	 * A source that cannot be loaded must give a ColorDrawable of colour 0, fully transparent; the
	 * source is used as the message so that a failing case is named.
	 */
	void fallback(String src) {
		assertEquals(src, 0, ((ColorDrawable) add(src)).getColor());
	}

	/**
	 * Paints the drawable into a 2x2 bitmap and reads pixel (1,1), giving the colour actually
	 * drawn after alpha and filters.
	 */
	static int px(Drawable dr) {
		Bitmap m = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		dr.setBounds(0, 0, 2, 2);
		dr.draw(new Canvas(m));
		return m.getPixel(1, 1);
	}

	/**
	 * Compares the sizes as one "WxH" string so that a failure shows both sides.
	 */
	static void size(int w, int h, Bitmap m) {
		assertEquals(w + "x" + h, m.getWidth() + "x" + m.getHeight());
	}

	@Test
	public void addColour() {
		// Hex codes and colour names are both accepted, and names are matched after the
		// surrounding spaces are trimmed.
		assertEquals(R, ((ColorDrawable) add("#FF0000")).getColor());
		assertEquals(0xff8fbc8f, ((ColorDrawable) add(" DarkSeaGreen ")).getColor());
		// transparent, default, an empty string, an unknown name and a too-short hex code all end
		// in the fallback.
		for (String s : new String[] {"transparent", "default", "", "nosuch", "#12"}) fallback(s);
	}

	@Test
	public void addGradient() {
		// Two colours joined by + give a gradient, top to bottom by default, with the colours in
		// the order written.
		GradientDrawable g = (GradientDrawable) add("#ff0000+#0000ff");
		assertEquals(Orientation.TOP_BOTTOM, g.getOrientation());
		assertArrayEquals(new int[] {R, B}, g.getColors());
		// A /n suffix picks the orientation: /3 gives RIGHT_LEFT, while /9 gives TOP_BOTTOM, as
		// with no suffix.
		assertEquals(Orientation.RIGHT_LEFT, ((GradientDrawable) add("red+blue/3")).getOrientation());
		assertEquals(Orientation.TOP_BOTTOM, ((GradientDrawable) add("red+blue/9")).getOrientation());
	}

	@Test
	public void addFile() throws Exception {
		size(4, 2, addBitmap("file://" + file("a.png", bm(4, 2, G))));
		fallback("file://" + dir + "/none.png");
	}

	@Test
	public void addRelativeToPage() throws Exception {
		file("a.png", bm(4, 2, G));
		// Once the page is loaded from the cache directory, the bare name resolves against the
		// page URL to the file written there.
		b.loadUrl("file://" + dir + "/index.html");
		size(4, 2, addBitmap("a.png"));
	}

	@Test
	public void addOtherId() {
		d.add("a", "red");
		assertSame(mMap.get("a"), add("Drawable://a"));
		fallback("drawable://none");
	}

	@Test
	public void addAppAndFrameworkResources() {
		assertEquals(G, ((GradientDrawable) add("resource://placeholder")).getColor().getDefaultColor());
		assertTrue(add("android://sym_def_app_icon").getIntrinsicWidth() > 0);
		Drawable icon = new ColorDrawable(G);
		shadowOf(c.getPackageManager()).setApplicationIcon("other.app", icon);
		assertSame(icon, add("package://other.app"));
		for (String s : new String[] {"resource://none", "android://none", "package://no.such"}) fallback(s);
	}

	@Test
	public void assets() {
		// When the asset is missing, getAssetBitmap gives null but getAssetDrawable gives a
		// transparent ColorDrawable, even for a bare name.
		assertTrue(add(LOGO).getIntrinsicWidth() > 0);
		fallback("file:///android_asset/none.png");
		assertNotNull(getAssetBitmap(c, LOGO));
		assertNull(getAssetBitmap(c, "file:///android_asset/none.png"));
		assertTrue(getAssetDrawable(c, LOGO) instanceof BitmapDrawable);
		assertEquals(0, ((ColorDrawable) getAssetDrawable(c, "none.png")).getColor());
		// With external storage reported as mounted, the three-argument getAssetDrawable finds the
		// asset by its path relative to the assets root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(getAssetDrawable(c, "images/android-logo-mask.png", null) instanceof BitmapDrawable);
	}

	@Test
	public void addHttp() throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		bm(3, 5, B).compress(Bitmap.CompressFormat.PNG, 100, o);
		byte[] png = o.toByteArray();
		// The local server on a free port sends the PNG body for every path, with status 200 only
		// for /b.png and 404 otherwise. The fallback for none.png must therefore come from the
		// status, not from an empty body.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", e -> {
			e.getResponseHeaders().set("Content-Type", "application/octet-stream");
			e.sendResponseHeaders(e.getRequestURI().getPath().equals("/b.png") ? 200 : 404, png.length);
			e.getResponseBody().write(png);
			e.close();
		});
		s.start();
		String url = "http://127.0.0.1:" + s.getAddress().getPort();
		try {
			size(3, 5, addBitmap(url + "/b.png"));
			fallback(url + "/none.png");
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			s.stop(0);
		}
	}

	@Test
	public void idsRemoveAndRemoveAll() throws Exception {
		d.add("a", "file://" + file("a.png", bm(2, 2, R)));
		d.add("b", "red");
		// getIds gives the stored ids as a JSON array.
		assertEquals("[\"a\",\"b\"]", d.getIds());
		// The bitmap is kept so the test can check that removeAll recycles it, not just drops it
		// from the map.
		Bitmap m = ((BitmapDrawable) mMap.get("a")).getBitmap();
		d.remove("b");
		assertTrue(d.exists("a") && !d.exists("b") && d.size() == 1);
		d.removeAll();
		assertTrue(m.isRecycled() && d.size() == 0);
		assertEquals("[]", d.getIds());
	}

	@Test
	public void boundsAndIntrinsicSize() throws Exception {
		d.add("a", "file://" + file("a.png", bm(3, 5, R)));
		assertTrue(d.setBounds("a", 2, 4, 12, 8));
		// left 2 and right 12 give centerX 7 and width 10; top 4 and bottom 8 give centerY 6 and
		// height 4. The intrinsic size stays the bitmap's own 3x5.
		assertEquals("{\"top\":4,\"bottom\":8,\"left\":2,\"right\":12,\"centerX\":7,\"centerY\":6,\"width\":10,\"height\":4}", d.getBounds("a"));
		assertEquals("{\"width\":3,\"height\":5}", d.getIntrinsicSize("a"));
	}

	@Test
	public void alphaAndColorFilter() {
		d.add("a", "red");
		assertTrue(d.setAlpha("a", 0x80));
		// Alpha 0x80 set on opaque red shows up as alpha 0x80 in the painted pixel.
		assertEquals(0x80, Color.alpha(px(mMap.get("a"))));
		d.add("f", "red");
		// The colour and mode come from strings; comparing with a newly built
		// PorterDuffColorFilter checks both of them.
		assertTrue(d.setColorFilter("f", "#0000ff", "SRC_IN"));
		assertEquals(new PorterDuffColorFilter(B, PorterDuff.Mode.SRC_IN), mMap.get("f").getColorFilter());
		assertTrue(d.clearColorFilter("f"));
		assertNull(mMap.get("f").getColorFilter());
	}

	@Test
	public void cloneAndReflect() throws Exception {
		d.add("a", "red");
		assertTrue(d.clone("a", "b"));
		// The clone is a separate object that still paints the same red.
		assertNotSame(mMap.get("a"), mMap.get("b"));
		assertEquals(R, px(mMap.get("b")));
		Drawable a = mMap.get("a");
		// Reflecting a plain colour drawable leaves the stored object as it was.
		assertTrue(d.createReflectShader("a", 1));
		assertSame(a, mMap.get("a"));
		d.add("i", "file://" + file("a.png", bm(10, 10, R)));
		// Factor 0.5 on a 10x10 bitmap gives 10x15: the original plus a reflection half its
		// height.
		assertTrue(d.createReflectShader("i", 0.5f));
		size(10, 15, ((BitmapDrawable) mMap.get("i")).getBitmap());
		// Both out-of-range factors are accepted, and after the two calls the image is 10x30,
		// twice the earlier 10x15.
		assertTrue(d.createReflectShader("i", 2) && d.createReflectShader("i", -1));
		size(10, 30, ((BitmapDrawable) mMap.get("i")).getBitmap());
	}

	@Test
	public void unknownIdGivesFalseOrEmpty() {
		// For an unknown id, the getters give empty strings, and every setter, clone and
		// createReflectShader give false; cloning an unknown id must not create the target y.
		assertEquals("", d.getBounds("no") + d.getIntrinsicSize("no"));
		assertFalse(d.setBounds("no", 0, 0, 1, 1) || d.setAlpha("no", 1) || d.setColorFilter("no", "red", "SRC")
				|| d.clearColorFilter("no") || d.clone("no", "y") || d.createReflectShader("no", 1) || d.exists("y"));
	}

	@Test
	public void drawable2bitmapScalesOrDraws() {
		// The flag picks which target side governs, and the other side follows the 2:1 ratio:
		// width 8 gives 8x4, while height 6 gives 12x6.
		size(8, 4, drawable2bitmap(new BitmapDrawable(bm(4, 2, R)), 8, 99, false));
		size(12, 6, drawable2bitmap(new BitmapDrawable(bm(4, 2, R)), 99, 6, true));
		// A drawable with no bitmap is drawn at exactly the given size, here 3x2 in solid green.
		Bitmap m = drawable2bitmap(new ColorDrawable(G), 3, 2, false);
		size(3, 2, m);
		assertEquals(G, m.getPixel(2, 1));
	}

	@Test
	public void reverseAlphaRotate() {
		Bitmap m = bm(4, 2, R);
		// createReverse keeps the size when flipping both ways and returns the same bitmap when
		// neither flag is set; rotating by 90 turns 4x2 into 2x4.
		size(4, 2, createReverse(m, true, true));
		assertSame(m, createReverse(m, false, false));
		size(4, 2, createAlpha(m, 0x80));
		size(2, 4, createRotate(m, 90));
	}

	@Test
	public void bitmapByOrientation() throws Exception {
		// EXIF orientation 6 loads the 4x2 JPEG as 2x4, and the extra argument 2 brings that to
		// 1x2. With -1, the given angle is used instead, so 90 turns the image and 0 does not.
		// Orientation 1 keeps the stored shape, and a missing file reads as orientation 0.
		String p = jpeg(6);
		size(2, 4, createBitmapByOrientation(p));
		size(1, 2, createBitmapByOrientation(p, 2));
		size(2, 4, createBitmapBySpecifiedOrientation(p, -1, 90));
		size(4, 2, createBitmapBySpecifiedOrientation(p, -1, 0));
		size(4, 2, createBitmapByOrientation(jpeg(1)));
		assertEquals(0, getJpegOrientation("file://" + dir + "/none.jpg"));
	}
}
