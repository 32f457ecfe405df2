package torsalor.core.style;

import android.R;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import torsalor.core.browser.Browser;
import torsalor.core.browser.clazz.JavascriptInterface;
import torsalor.core.utilities.TorsalorClazz;
import torsalor.core.utilities.Utilities;

public class TorsalorDrawable implements JavascriptInterface {

    public static final String INTERFACE_NAME = "Drawable";
    @Override
    public String getInterfaceName() {
        // The exposed name is the application's resource prefix with "Drawable" appended, so the
        // prefix decides the name the bridge registers.
        return mBrowser.application.resources.prefix + INTERFACE_NAME;
    }
    @Override
    public JavascriptInterface getInheritInterface(Browser childBrowser) {
        // Child browsers get this same instance, so they share the parent's Browser for context
        // and resources as well as the static map.
        return this;
    }
    @Override
    public JavascriptInterface getNewInterface(Browser childBrowser) {
        return this;
    }
    
    public static final HashMap<String, Drawable> mMap = new HashMap<String, Drawable>();
    private final Browser mBrowser;
    
    public TorsalorDrawable(Browser browser) {
        mBrowser = browser;
    }
    
    /**
     * Set to true by the worker thread in add once its drawable is stored; the calling thread
     * polls it.
     */
    private boolean syncTag = false;
    public void add(final String id, final String colorString) {
        // Removing first means the map never holds the old entry for this id while the new
        // drawable is being resolved.
        remove(id);
        syncTag = false;
        // getDrawable can open network streams or files, so it runs on a separate thread; the
        // caller still blocks below, polling every 100 ms, so add returns only after the entry
        // exists. A string that cannot be resolved stores the transparent ColorDrawable default,
        // not null.
        new Thread() {
            public void run() {
                Drawable drawable = getDrawable(mBrowser, colorString);
                mMap.put(id, drawable);
                syncTag = true;
            }
        }.start();
        while (!syncTag) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {}
        }
    }
    
    /**
     * Only drops the entry; unlike removeAll, it does not recycle any bitmap.
     */
    public void remove(String id) {
        mMap.remove(id);
    }
    
    public void removeAll() {
        Collection<Drawable> values = mMap.values();
        Iterator<Drawable> iterator = values.iterator();
        // Each BitmapDrawable's bitmap is recycled before the map is cleared, and already recycled
        // bitmaps are skipped. Any drawable that still shares one of these bitmaps can no longer
        // be drawn afterwards.
        while(iterator.hasNext()) {
            Drawable d=iterator.next();
            if (d != null && d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        mMap.clear();
    }
    
    public boolean exists(String id) {
        return mMap.containsKey(id);
    }
    
    public int size() {
        return mMap.size();
    }
    
    public String getIds() {
        String rtn="";
        Set<String> ids = mMap.keySet();
        Iterator<String> iterator = ids.iterator();
        while(iterator.hasNext()) {
            // A comma is added only once rtn is non-empty, so ids "a" and "b" give ["a","b"], and
            // an empty map gives [].
            if (!rtn.equals("")) {rtn+=",";}
            rtn+="\""+iterator.next()+"\"";
        }
        return "["+rtn+"]";
    }
    
    public String getBounds(String id) {
        Drawable drawable=mMap.get(id);
        // An unknown id gives an empty string, not "{}", so callers must check for that before
        // parsing.
        if (drawable==null) {return "";}
        Rect rect=drawable.getBounds();
        String rtn="";
        rtn+="\"top\":"+rect.top;
        rtn+=",\"bottom\":"+rect.bottom;
        rtn+=",\"left\":"+rect.left;
        rtn+=",\"right\":"+rect.right;
        rtn+=",\"centerX\":"+rect.centerX();
        // Derived values come from Rect: bounds (0,0,100,50) report centerX 50, centerY 25, width
        // 100, height 50. A drawable that was never given bounds reports all zeros.
        rtn+=",\"centerY\":"+rect.centerY();
        rtn+=",\"width\":"+rect.width();
        rtn+=",\"height\":"+rect.height();
        return "{"+rtn+"}";
    }
    
    /**
     * 设置绘图区域，该类方法的参数意义如下(x, y)为坐标
     * (0,0)   (2,0)
     *      (1,1)
     * (0,2)  (2,2)
     * (left,top)=(0,0)
     * (right,bottom)=(2,2)
     * (centerX,centerY)=(1,1)
     */
    public boolean setBounds(String id, int left, int top, int right, int bottom) {
        Drawable drawable=mMap.get(id);
        // Returns false only when the id is unknown; the coordinates are passed on unchecked.
        if (drawable==null) {return false;}
        drawable.setBounds(left, top, right, bottom);
        return true;
    }
    
    public String getIntrinsicSize(String id) {
        Drawable drawable=mMap.get(id);
        if (drawable==null) {return "";}
        String rtn="";
        // Drawables with no natural size, such as ColorDrawable, report -1 here per the Drawable
        // API.
        rtn+="\"width\":"+drawable.getIntrinsicWidth();
        rtn+=",\"height\":"+drawable.getIntrinsicHeight();
        return "{"+rtn+"}";
    }
    
    public boolean setAlpha(String id, int alpha) {
        Drawable drawable=mMap.get(id);
        if (drawable==null) {return false;}
        // The Drawable API expects alpha in 0..255.
        drawable.setAlpha(alpha);
        return true;
    }
    
    /**
     * 不支持CDML
     */
    public boolean setColorFilter(String id, String color, String mode) {
        Drawable drawable=mMap.get(id);
        if (drawable==null) {return false;}
        // The color goes straight to Color.parseColor, not through getHexColor. The mode must
        // exactly match a PorterDuff.Mode constant name, such as "SRC_ATOP". Bad input throws to
        // the caller rather than returning false.
        int c = Color.parseColor(color);
        PorterDuff.Mode m=PorterDuff.Mode.valueOf(mode);
        drawable.setColorFilter(c, m);
        return true;
    }
    
    public boolean clearColorFilter(String id) {
        Drawable drawable=mMap.get(id);
        if (drawable==null) {return false;}
        // Passing null removes any color filter set through setColorFilter.
        drawable.setColorFilter(null);
        return true;
    }
    
    public boolean clone(String id, String cloneId) {
        Drawable drawable=mMap.get(id);
        if (drawable==null) {return false;}
        // The copy is built from the drawable's constant state with the browser's resources.
        // Whatever is already stored under cloneId is replaced.
        Drawable cloneDrawable = drawable.getConstantState().newDrawable(mBrowser.getResources());
        mMap.remove(cloneId);
        mMap.put(cloneId, cloneDrawable);
        return true;
    }
    
    public boolean createReflectShader(String id, float reflectHeight) {
        // Passing null (unknown id) returns null and gives false. A non-bitmap drawable comes back
        // unchanged and is stored again under the same id.
        Drawable drawable = createReflectShader(mMap.get(id), reflectHeight);
        if (drawable == null) {return false;}
        mMap.remove(id);
        mMap.put(id, drawable);
        return true;
    }
    
    /**
     * Scales a BitmapDrawable while keeping its aspect ratio. With isHorizontal it fits height h:
     * a 200x100 bitmap with h=50 gives scale 0.5 and 100x50. Otherwise it fits width w. The source
     * bitmap is recycled afterwards, so the passed drawable cannot be drawn again. Any other
     * drawable is rendered into a fresh w x h ARGB bitmap.
     */
    public static Bitmap drawable2bitmap(Drawable drawable, int w, int h, boolean isHorizontal) {
        if (drawable == null) {return null;}
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            Bitmap oBitmap = ((BitmapDrawable)drawable).getBitmap();
            int newWidth;
            int newHeight;
            if (isHorizontal) {
                float scale = (float)h/(float)oBitmap.getHeight();
                newWidth=(int)(oBitmap.getWidth()*scale);
                newHeight = h;
            } else {
                float scale = (float)w/(float)oBitmap.getWidth();
                newWidth = w;
                newHeight=(int)(oBitmap.getHeight()*scale);
            }
            bitmap = Bitmap.createScaledBitmap(oBitmap, newWidth, newHeight, false);
            oBitmap.recycle();
        } else {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds are reset to the full canvas so the drawable fills the bitmap; this
            // overwrites whatever bounds the caller had set on it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
    
    public static Drawable createReflectShader(Drawable drawable, float reflectHeight) {
        // null is not an instance of BitmapDrawable, so it returns null; other non-bitmap
        // drawables come back as they are.
        if (!(drawable instanceof BitmapDrawable)) {return drawable;}
        // Builds the new BitmapDrawable from the reflected bitmap. When the reflection succeeds,
        // the old drawable's bitmap is recycled inside the call below.
        return new BitmapDrawable(createReflectShader(((BitmapDrawable)drawable).getBitmap(), reflectHeight));
    }
    
    /**
     * 
     * @param bitmap
     * @param reflectHeight [0，1]之间的数值
     */
    public static Bitmap createReflectShader(Bitmap bitmap, float reflectHeight) {
        if (bitmap == null) {return null;}
        // Clamped to [0,1]; the value is the fraction of the image height, taken from the bottom,
        // that is mirrored below it.
        if (reflectHeight > 1) {reflectHeight = 1;}
        if (reflectHeight < 0) {reflectHeight = 0;}
        try {
            int width = bitmap.getWidth(); 
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Flip vertically for the reflected part
            matrix.preScale(1, -1);
            // Example: height 100 and reflectHeight 0.3 give rY 70 and rHeight 30. The bottom 30
            // rows are flipped, and the result is 130 rows tall. With reflectHeight 0, rHeight is
            // 0, createBitmap throws, and the catch returns the original bitmap unrecycled.
            int rY = Math.round(height * (1 - reflectHeight));
            int rHeight = height - rY;
            Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, rY, width, rHeight, matrix, false);
            Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + rHeight), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapWithReflection);
            canvas.drawBitmap(bitmap, 0, 0, null);
            int distance = 4;
            // The reflection starts 4 pixels below the original, leaving a transparent gap.
            canvas.drawBitmap(reflectionImage, 0, height + distance, null);
            Paint paint = new Paint();
            paint.setAntiAlias(false);
            // The gradient runs from partly opaque to fully transparent over the reflected area.
            // With DST_IN, the rectangle keeps the pixels already drawn and only multiplies their
            // alpha, so the reflection fades out downward.
            LinearGradient shader = new LinearGradient(0, bitmap.getHeight(), 0, bitmapWithReflection.getHeight() + distance, 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.MIRROR);
            paint.setShader(shader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + distance, paint);
            // The input is recycled only on success; callers must use the returned bitmap from
            // then on.
            bitmap.recycle();
            // Return the Mirrored Bitmap
            return bitmapWithReflection;
        } catch (Exception e) {
            // On any failure the input comes back untouched, so callers cannot tell from the
            // result whether a reflection was added.
            return bitmap;
        }
    }
    
    public static Bitmap createReverse(Bitmap bitmap, boolean reverseX, boolean reverseY) {
        if (bitmap == null) {return null;}
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Negative scale factors mirror the image: X flips left-right, Y flips top-bottom, and
        // both together turn it 180 degrees.
        if (reverseX && reverseY) {
            matrix.preScale(-1, -1);
        } else if (reverseX) {
            matrix.preScale(-1, 1);
        } else if (reverseY) {
            matrix.preScale(1, -1);
        } else {return bitmap;}
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }
    
    public static Bitmap createAlpha(Bitmap bitmap, int alpha) {
        if (bitmap == null) {return null;}
        Bitmap rtn = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rtn);
        Paint paint = new Paint();
        // Paint alpha runs 0..255; the input is drawn once at that alpha onto a new ARGB bitmap
        // and is left as it is.
        paint.setAlpha(alpha);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return rtn;
    }
    
    public static Bitmap createRotate(Bitmap bitmap, int rotation) {
        if (bitmap == null) {return null;}
        Matrix matrix = new Matrix();
        // Rotation is about the origin, but createBitmap fits the output to the transformed
        // bounds. A 100x50 bitmap rotated 90 degrees yields 50x100. The input is not recycled
        // here.
        matrix.setRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * 根据指定边界生成位图，保持纵横比。
     */
    public static Bitmap getBoundedBitmap(String path, int bounds) {
        path = Uri.parse(path).getPath();
        if (bounds > 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass decodes only the header, filling outWidth and outHeight without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;
                // The sample size is the larger side ratio, rounded. A 4000x3000 image with bounds
                // 1000 gives max(4, 3) = 4, which decodes to about 1000x750. A ratio of 1.4 rounds
                // to 1, so the result can exceed bounds. The decoder may also round the sample
                // size down to a power of two.
                options.inSampleSize = Math.max(1, Math.round(Math.max(((float) options.outHeight / (float) bounds), ((float) options.outWidth / (float) bounds))));
                return BitmapFactory.decodeFile(path, options);
            } catch (Exception e) {
                return null;
            }
        } else {
            // A bounds of zero or less decodes at full size.
            return BitmapFactory.decodeFile(path);
        }
    }
    
    public static Bitmap createBitmapByOrientation(String path) {
        // -1 disables sampling, so the image is decoded at full size.
        return createBitmapByOrientation(path, -1);
    }
    
    public static Bitmap createBitmapByOrientation(String path, int bounds) {
        Bitmap bitmap = getBoundedBitmap(path, bounds);
        if (bitmap == null) {return null;}
        // EXIF is read from the file again by path; non-JPEG files and read errors give 0, which
        // keeps the decoded bitmap as is.
        int orientation = getJpegOrientation(path);
        if (orientation == 0) {return bitmap;}
        Bitmap newBitmap = createRotate(bitmap, orientation);
        if (newBitmap == null) {
            return bitmap;
        } else {
            // Once rotated, the unrotated decode is recycled, so only the returned bitmap stays
            // valid.
            bitmap.recycle();
            return newBitmap;
        }
    }
    
    public static Bitmap createBitmapBySpecifiedOrientation(String path, int bounds, int orientation) {
        Bitmap bitmap = getBoundedBitmap(path, bounds);
        if (bitmap == null) {return null;}
        // Same as the EXIF variant, except the caller supplies the rotation in degrees; 0 skips
        // rotating.
        if (orientation == 0) {return bitmap;}
        Bitmap newBitmap = createRotate(bitmap, orientation);
        if (newBitmap == null) {
            return bitmap;
        } else {
            bitmap.recycle();
            return newBitmap;
        }
    }
    
    public static int getJpegOrientation(String photoPath) {
        try {
            ExifInterface exif = new ExifInterface(Uri.parse(photoPath).getPath());
            String o = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = (o == null ? ExifInterface.ORIENTATION_NORMAL : Utilities.getInt(o, ExifInterface.ORIENTATION_NORMAL));
            // Only the three pure rotation tags map to degrees. Mirrored, transverse, normal or
            // unrecognised values all give 0, and no flip is applied.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {orientation = 90;} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {orientation = 180;} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {orientation = 270;} else {orientation = 0;}
            return orientation;
        } catch (Exception e) {
            return 0;
        }
    }
    
    public static Drawable getDrawable(Browser browser, String colorString) {
        return getDrawable(browser.getContext(), browser, colorString);
    }
    
    public static Drawable getDrawable(Context context, Browser browser, String colorString) {
        // A new transparent ColorDrawable is created per call, so each caller gets its own
        // default.
        Drawable defaultDrawable = new ColorDrawable(Color.TRANSPARENT);
        return getDrawable(context, browser, colorString, defaultDrawable);
    }
    
    public static Drawable getDrawable(Browser browser, String colorString, Drawable defaultDrawable) {
        return getDrawable(browser.getContext(), browser, colorString, defaultDrawable);
    }
    
    public static Drawable getDrawable(Context context, Browser browser, String colorString, Drawable defaultDrawable) {
        if (colorString == null) {
            return defaultDrawable;
        }
        colorString = colorString.trim();
        if (colorString.equals("") || colorString.equalsIgnoreCase("default")) {
            return defaultDrawable;
        }
        if (colorString.equalsIgnoreCase("transparent")) {
            return new ColorDrawable(Color.TRANSPARENT);
        }
        // Must run before URL resolution. Strings that are not colors make getColorDrawable return
        // null, so they fall through to the scheme checks.
        Drawable colorDrawable = getColorDrawable(colorString);
        if (colorDrawable != null) {
            return colorDrawable;
        }
        // The browser's URL listeners turn relative strings into absolute ones first; with a null
        // browser the string is used as given.
        colorString = (browser == null) ? colorString : browser.urlListeners.getAbsoluteUrl(colorString);
        if (colorString.toLowerCase().startsWith("http://") || colorString.toLowerCase().startsWith("https://")) {
            try {
                final URL url = new URL(colorString);
                // The download and decode run on the calling thread; any failure, including a
                // stream that does not decode, falls back to defaultDrawable.
                return Drawable.createFromStream((InputStream) url.getContent(), "src name");
            } catch (Exception e) {
                return defaultDrawable;
            }
        } else if (colorString.toLowerCase().startsWith("file:///android_asset/")) {
            String imagePath = colorString.replace("file:///android_asset/", "");
            try {
                // Decodes straight from the asset stream. If that throws, the fallback copies the
                // asset to external storage and loads it from there.
                return Drawable.createFromResourceStream(context.getResources(), new TypedValue(), context.getResources().getAssets().open(imagePath), null);
            } catch (Exception e) {
                return getAssetDrawable(context, imagePath, defaultDrawable);
            }
        } else if (colorString.toLowerCase().startsWith("file://")) {
            try {
                File file = new File(Uri.parse(colorString).getSchemeSpecificPart());
                // Missing, non-regular or unreadable files return the default before any decode is
                // tried.
                if (!file.exists() || !file.isFile() || !file.canRead()) {
                    return defaultDrawable;
                }
                return Drawable.createFromPath(file.getAbsolutePath());
            } catch (Exception e) {
                return defaultDrawable;
            }
        } else if (colorString.toLowerCase().startsWith("drawable://")) {
            String id = colorString.substring(11);
            // Returns the stored instance, so later changes through setAlpha, setBounds and the
            // like are seen by every user of it.
            return mMap.containsKey(id) ? mMap.get(id) : defaultDrawable;
        } else if (colorString.toLowerCase().startsWith("resource://")) {
            String id = colorString.substring(11);
            return getResourceDrawable(context, id, defaultDrawable);
        } else if (colorString.toLowerCase().startsWith("android://")) {
            String id = colorString.substring(10);
            return getAndroidDrawable(context, id, defaultDrawable);
        } else if (colorString.toLowerCase().startsWith("package://")) {
            // The whole string, scheme included, is passed on; getPackageDrawable strips the
            // scheme itself.
            return getPackageDrawable(context, colorString, defaultDrawable);
        } else {
            return defaultDrawable;
        }
    }
    
    public static Drawable getAndroidDrawable(Context context, String rId, Drawable defaultDrawable) {
        try {//drawable.id cannot be obfuscated
            // Looks up a field of android.R.drawable named rId by reflection, then reads its
            // static int value. An unknown name, or any failure while reading, gives
            // defaultDrawable.
            Field field = TorsalorClazz.getField(R.drawable.class, rId);
            if (field == null) {return defaultDrawable;}
            int id = field.getInt(null);
            Resources r = context.getResources();
            return r.getDrawable(id);
        } catch (Exception e) {
            return defaultDrawable;
        }
    }
    
    public static Drawable getResourceDrawable(Context context, String rId, Drawable defaultDrawable) {
        String packageName = context.getPackageName();
        Resources r = context.getResources();
        // getIdentifier searches this application's own package and returns 0 when there is no
        // drawable of that name.
        int id = r.getIdentifier(rId, "drawable", packageName);
        return (id == 0) ? defaultDrawable : r.getDrawable(id);
    }
    
    public static Drawable getPackageDrawable(Context context, String rId, Drawable defaultDrawable) {
        PackageManager pm = context.getPackageManager();
        // The scheme is checked again because this method is public and may be called directly.
        // What follows the scheme is taken as the package name, and that package's application
        // icon is returned.
        if (!rId.startsWith("package://")) {return defaultDrawable;}
        String packageName = rId.substring("package://".length());
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultDrawable;
        }
    }
    
    public static Drawable getAssetDrawable(Context context, String path) {
        String imagePath = path.replace("file:///android_asset/", "");
        try {
            return Drawable.createFromResourceStream(context.getResources(), new TypedValue(), context.getResources().getAssets().open(imagePath), null);
        } catch (Exception e) {
            // Falls back to copying the asset out, with a transparent default in place of a
            // caller-supplied one.
            return getAssetDrawable(context, imagePath, new ColorDrawable(Color.TRANSPARENT));
        }
    }
    
    /**
     * Copy asset file to a temporary file on external storage and load it.
     * 
     * @param context 
     * @param path 相对的assets地址，例子"dir1/dir2/xxx.ext"。
     */
    public static Drawable getAssetDrawable(Context context, String path, Drawable defaultDrawable) {
    	try {
    		// The fallback needs mounted external storage and a file extension; without either,
    		// the default is returned.
    		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {return defaultDrawable;}
    		int pos = path.lastIndexOf(".");
    		if (pos < 0) {return defaultDrawable;}
    		String ext = path.substring(pos);
    		// The copy always goes to one fixed name in the external storage root, keeping only
    		// the extension. "img/bg.png" becomes tmpAssetImage.png, so each call overwrites the
    		// previous copy of that type.
    		String tmpPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmpAssetImage" + ext;
    		AssetManager am = context.getResources().getAssets();
    		InputStream in = am.open(path);
    		if (in == null) {return defaultDrawable;}
    		ByteArrayOutputStream out = new ByteArrayOutputStream();
    		byte[] buffer = new byte[1024];
    		// read returns -1 at end of stream, which ends the loop; the whole asset is buffered
    		// in memory before it is written out.
    		int len = in.read(buffer);
    		while (len >= 0) {
    			out.write(buffer, 0, len);
    			len = in.read(buffer);
    		}
    		in.close();
    		// Utilities.putContent is given a file URI for the temporary path, and decoding
    		// happens only if it reports success.
    		boolean copy = Utilities.putContent("file://" + tmpPath, out.toByteArray());
    		if (!copy) {return defaultDrawable;}
    		return Drawable.createFromPath(tmpPath);
    	} catch (Exception e) {
    		return defaultDrawable;
    	}
    }
    
    public static Drawable getColorDrawable(String color) {//"#FF0000+#00FF00/2"
        if (color == null) {return null;}
        try {
            String[] parts = color.split("\\/");
            String[] tmp = parts[0].split("\\+");
            int[] colors = new int[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                String hex = getHexColor(tmp[i]);
                if (hex == null) {
                    // Any unknown part makes the whole string non-color; returning null rather
                    // than a default is what lets getDrawable try URLs next.
                    return null;
                } else {
                    colors[i] = Color.parseColor(hex);
                }
            }
            if (colors.length < 2) {
                // A single color gives a flat ColorDrawable, and any "/n" suffix is ignored.
                return new ColorDrawable(colors[0]);
            } else {
                Orientation orientation;
                if (parts.length == 1) {
                    orientation = Orientation.TOP_BOTTOM;
                } else {
                    orientation = getGradientOrientation(Utilities.getInt(parts[1], 0));
                }
                return new GradientDrawable(orientation, colors);
            }
        } catch (Exception e) {
            // A malformed '#' value makes Color.parseColor throw, and it is reported as null like
            // an unknown name.
            return null;
        }
    }
    
    public static Bitmap getAssetBitmap(Context context, String path) {
        String imagePath = path.replace("file:///android_asset/", "");
        Drawable rtn;
        try {
            rtn = Drawable.createFromResourceStream(context.getResources(), new TypedValue(), context.getResources().getAssets().open(imagePath), null);
        } catch (Exception e) {
            // A null default is passed so a failed copy yields null, which is checked just below.
            rtn = getAssetDrawable(context, imagePath, null);
        }
        if (rtn == null) {return null;}
        try {
            // Only BitmapDrawable has a bitmap to return; any other type throws ClassCastException
            // here and gives null.
            return ((BitmapDrawable)rtn).getBitmap();
        } catch (Exception e) {
            return null;
        }
    }
    
    public static Orientation getGradientOrientation(int orientation) {
        // Index values 0 to 7 select the orientations below; any other number falls back to
        // TOP_BOTTOM, the same as no index.
        switch (orientation) {
        case 0:
            return Orientation.TOP_BOTTOM;
        case 1:
            return Orientation.BOTTOM_TOP;
        case 2:
            return Orientation.LEFT_RIGHT;
        case 3:
            return Orientation.RIGHT_LEFT;
        case 4:
            return Orientation.TL_BR;
        case 5:
            return Orientation.BR_TL;
        case 6:
            return Orientation.TR_BL;
        case 7:
            return Orientation.BL_TR;
        default:
            return Orientation.TOP_BOTTOM;
        }
    }
    
    public static int getIntColor(String color) {
        // Callers must pass a '#' hex string, "transparent" or a listed name. An unknown name
        // makes getHexColor return null, and Color.parseColor fails on it.
        color = color.trim().toLowerCase();
        if (color.equals("transparent")) {return Color.TRANSPARENT;}
        return Color.parseColor(getHexColor(color));
    }
    
    public static String getHexColor(String color) {
        // Matching ignores case and surrounding spaces. Any string starting with '#' is returned
        // lowercased and unchecked, so its format is left for Color.parseColor to reject.
        color = color.trim().toLowerCase();
        if (color.startsWith("#")) {return color;}
        if (color.equals("aliceblue")) {return "#F0F8FF";}
        if (color.equals("antiquewhite")) {return "#FAEBD7";}
        if (color.equals("aqua")) {return "#00FFFF";}
        if (color.equals("aquamarine")) {return "#7FFFD4";}
        if (color.equals("azure")) {return "#F0FFFF";}
        if (color.equals("beige")) {return "#F5F5DC";}
        if (color.equals("bisque")) {return "#FFE4C4";}
        if (color.equals("black")) {return "#000000";}
        if (color.equals("blanchedalmond")) {return "#FFEBCD";}
        if (color.equals("blue")) {return "#0000FF";}
        if (color.equals("blueviolet")) {return "#8A2BE2";}
        if (color.equals("brown")) {return "#A52A2A";}
        if (color.equals("burlywood")) {return "#DEB887";}
        if (color.equals("cadetblue")) {return "#5F9EA0";}
        if (color.equals("chartreuse")) {return "#7FFF00";}
        if (color.equals("chocolate")) {return "#D2691E";}
        if (color.equals("coral")) {return "#FF7F50";}
        if (color.equals("cornflowerblue")) {return "#6495ED";}
        if (color.equals("cornsilk")) {return "#FFF8DC";}
        if (color.equals("crimson")) {return "#DC143C";}
        if (color.equals("cyan")) {return "#00FFFF";}
        if (color.equals("darkblue")) {return "#00008B";}
        if (color.equals("darkcyan")) {return "#008B8B";}
        if (color.equals("darkgoldenrod")) {return "#B8860B";}
        if (color.equals("darkgray")) {return "#A9A9A9";}
        if (color.equals("darkgreen")) {return "#006400";}
        if (color.equals("darkkhaki")) {return "#BDB76B";}
        if (color.equals("darkmagenta")) {return "#8B008B";}
        if (color.equals("darkolivegreen")) {return "#556B2F";}
        if (color.equals("darkorange")) {return "#FF8C00";}
        if (color.equals("darkorchid")) {return "#9932CC";}
        if (color.equals("darkred")) {return "#8B0000";}
        if (color.equals("darksalmon")) {return "#E9967A";}
        if (color.equals("darkseagreen")) {return "#8FBC8F";}
        if (color.equals("darkslateblue")) {return "#483D8B";}
        if (color.equals("darkslategray")) {return "#2F4F4F";}
        if (color.equals("darkturquoise")) {return "#00CED1";}
        if (color.equals("darkviolet")) {return "#9400D3";}
        if (color.equals("deeppink")) {return "#FF1493";}
        if (color.equals("deepskyblue")) {return "#00BFFF";}
        if (color.equals("dimgray")) {return "#696969";}
        if (color.equals("dodgerblue")) {return "#1E90FF";}
        if (color.equals("firebrick")) {return "#B22222";}
        if (color.equals("floralwhite")) {return "#FFFAF0";}
        if (color.equals("forestgreen")) {return "#228B22";}
        if (color.equals("fuchsia")) {return "#FF00FF";}
        if (color.equals("gainsboro")) {return "#DCDCDC";}
        if (color.equals("ghostwhite")) {return "#F8F8FF";}
        if (color.equals("gold")) {return "#FFD700";}
        if (color.equals("goldenrod")) {return "#DAA520";}
        if (color.equals("gray")) {return "#808080";}
        if (color.equals("green")) {return "#008000";}
        if (color.equals("greenyellow")) {return "#ADFF2F";}
        if (color.equals("honeydew")) {return "#F0FFF0";}
        if (color.equals("hotpink")) {return "#FF69B4";}
        if (color.equals("indianred")) {return "#CD5C5C";}
        if (color.equals("indigo")) {return "#4B0082";}
        if (color.equals("ivory")) {return "#FFFFF0";}
        if (color.equals("khaki")) {return "#F0E68C";}
        if (color.equals("lavender")) {return "#E6E6FA";}
        if (color.equals("lavenderblush")) {return "#FFF0F5";}
        if (color.equals("lawngreen")) {return "#7CFC00";}
        if (color.equals("lemonchiffon")) {return "#FFFACD";}
        if (color.equals("lightblue")) {return "#ADD8E6";}
        if (color.equals("lightcoral")) {return "#F08080";}
        if (color.equals("lightcyan")) {return "#E0FFFF";}
        if (color.equals("lightgoldenrodyellow")) {return "#FAFAD2";}
        if (color.equals("lightgreen")) {return "#90EE90";}
        if (color.equals("lightgrey")) {return "#D3D3D3";}
        if (color.equals("lightpink")) {return "#FFB6C1";}
        if (color.equals("lightsalmon")) {return "#FFA07A";}
        if (color.equals("lightseagreen")) {return "#20B2AA";}
        if (color.equals("lightskyblue")) {return "#87CEFA";}
        if (color.equals("lightslategray")) {return "#778899";}
        if (color.equals("lightsteelblue")) {return "#B0C4DE";}
        if (color.equals("lightyellow")) {return "#FFFFE0";}
        if (color.equals("lime")) {return "#00FF00";}
        if (color.equals("limegreen")) {return "#32CD32";}
        if (color.equals("linen")) {return "#FAF0E6";}
        if (color.equals("magenta")) {return "#FF00FF";}
        if (color.equals("maroon")) {return "#800000";}
        if (color.equals("mediumaquamarine")) {return "#66CDAA";}
        if (color.equals("mediumblue")) {return "#0000CD";}
        if (color.equals("mediumorchid")) {return "#BA55D3";}
        if (color.equals("mediumpurple")) {return "#9370DB";}
        if (color.equals("mediumseagreen")) {return "#3CB371";}
        if (color.equals("mediumslateblue")) {return "#7B68EE";}
        if (color.equals("mediumspringgreen")) {return "#00FA9A";}
        if (color.equals("mediumturquoise")) {return "#48D1CC";}
        if (color.equals("mediumvioletred")) {return "#C71585";}
        if (color.equals("midnightblue")) {return "#191970";}
        if (color.equals("mintcream")) {return "#F5FFFA";}
        if (color.equals("mistyrose")) {return "#FFE4E1";}
        if (color.equals("moccasin")) {return "#FFE4B5";}
        if (color.equals("navajowhite")) {return "#FFDEAD";}
        if (color.equals("navy")) {return "#000080";}
        if (color.equals("oldlace")) {return "#FDF5E6";}
        if (color.equals("olive")) {return "#808000";}
        if (color.equals("olivedrab")) {return "#6B8E23";}
        if (color.equals("orange")) {return "#FFA500";}
        if (color.equals("orangered")) {return "#FF4500";}
        if (color.equals("orchid")) {return "#DA70D6";}
        if (color.equals("palegoldenrod")) {return "#EEE8AA";}
        if (color.equals("palegreen")) {return "#98FB98";}
        if (color.equals("paleturquoise")) {return "#AFEEEE";}
        if (color.equals("palevioletred")) {return "#DB7093";}
        if (color.equals("papayawhip")) {return "#FFEFD5";}
        if (color.equals("peachpuff")) {return "#FFDAB9";}
        if (color.equals("peru")) {return "#CD853F";}
        if (color.equals("pink")) {return "#FFC0CB";}
        if (color.equals("plum")) {return "#DDA0DD";}
        if (color.equals("powderblue")) {return "#B0E0E6";}
        if (color.equals("purple")) {return "#800080";}
        if (color.equals("red")) {return "#FF0000";}
        if (color.equals("rosybrown")) {return "#BC8F8F";}
        if (color.equals("royalblue")) {return "#4169E1";}
        if (color.equals("saddlebrown")) {return "#8B4513";}
        if (color.equals("salmon")) {return "#FA8072";}
        if (color.equals("sandybrown")) {return "#F4A460";}
        if (color.equals("seagreen")) {return "#2E8B57";}
        if (color.equals("seashell")) {return "#FFF5EE";}
        if (color.equals("sienna")) {return "#A0522D";}
        if (color.equals("silver")) {return "#C0C0C0";}
        if (color.equals("skyblue")) {return "#87CEEB";}
        if (color.equals("slateblue")) {return "#6A5ACD";}
        if (color.equals("slategray")) {return "#708090";}
        if (color.equals("snow")) {return "#FFFAFA";}
        if (color.equals("springgreen")) {return "#00FF7F";}
        if (color.equals("steelblue")) {return "#4682B4";}
        if (color.equals("tan")) {return "#D2B48C";}
        if (color.equals("teal")) {return "#008080";}
        if (color.equals("thistle")) {return "#D8BFD8";}
        if (color.equals("tomato")) {return "#FF6347";}
        if (color.equals("turquoise")) {return "#40E0D0";}
        if (color.equals("violet")) {return "#EE82EE";}
        if (color.equals("wheat")) {return "#F5DEB3";}
        if (color.equals("white")) {return "#FFFFFF";}
        if (color.equals("whitesmoke")) {return "#F5F5F5";}
        if (color.equals("yellow")) {return "#FFFF00";}
        if (color.equals("yellowgreen")) {return "#9ACD32";}
        // null marks a name that is not in the table; getColorDrawable relies on it to tell color
        // strings from URLs.
        return null;
    }

}
