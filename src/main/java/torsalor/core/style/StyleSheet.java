/*
 * Parses style strings into a map of raw values and into matching public String fields, then turns
 * those values into Android layout numbers. Each parseStyle call merges into the existing state,
 * so the map and the fields hold the union of every call, with later values winning. The getters
 * read the map rather than the fields, so keys with no field, such as width or padding, still
 * work. Size, padding, gravity, scrollbar and typeface getters each fall back to a fixed default
 * when a key is missing or cannot be read.
 */
package torsalor.core.style;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import torsalor.core.utilities.TorsalorClazz;
import torsalor.core.utilities.Utilities;

/**
 * A CSS-like style: "key:value;key:value". Each key is kept, a later value replacing an earlier
 * one, and a key a-b also sets the field a_b when there is one. Sizes are in px; a width or
 * height may be fillparent or wrapcontent.
 */
public class StyleSheet {

    /**
     * Each field keeps its declared default until a parsed key, with hyphens turned to
     * underscores, names it; for example background-color:#fff sets background_color.
     */
    public String background_color = "";
    public String color = "#000000";
    public String column_number = "0";
    public String column_span = "1";
    public String distance_threshold = "0";
    public String duration = "0";
    public String enable = "true";
    public String event_multitouch = "";
    public String event_scroll = "";
    public String event_touch = "";
    public String event_touchmove = "";
    public String fading_edge_x_color = "#000000";
    public String fading_edge_x_length = "0";
    public String fading_edge_y_color = "#000000";
    public String fading_edge_y_length = "0";
    public String font_size = "14";
    public String format = "";
    public String hint = "";
    public String hint_color = "#808080";
    public String horizontal_line = "";
    public String icon_background_color = "";
    public String icon_url = "";
    public String index = "-1";
    public String label = "";
    public String label_background_color = "";
    public String label_type = "";
    public String label_visibility = "";
    public String left = "";
    public String line_height = "100%";
    public String maxlength = "0";
    public String min_height = "0";
    public String min_width = "0";
    public String mode = "";
    public String orientation = "";
    public String overflow_x = "";
    public String overflow_y = "";
    public String path = "";
    public String play_sound_effect = "";
    public String position = "";
    public String progress = "0";
    public String progress_color = "";
    public String rating_stars = "5";
    public String rating_step = "0.5";
    public String scrollbar_x = "";
    public String scrollbar_y = "";
    public String selectall = "";
    public String text_link = "";
    public String text_overflow = "";
    public String text_shadow_color = "#00000000";
    public String text_shadow_dx = "0";
    public String text_shadow_dy = "0";
    public String text_shadow_radius = "0";
    public String top = "";
    public String visibility = "visible";
    public String white_space = "normal";
    public String window_cancelable = "true";

    /**
     * string2map has already lowercased these keys, which is why get lowercases its argument
     * before looking one up.
     */
    private final HashMap<String, String> mValues = new HashMap<String, String>();

    /**
     * The context is not used; every field starts at its declared default.
     */
    public StyleSheet(Context context) {
    }

    public StyleSheet parseStyle(String style) {
        HashMap<String, String> values = Utilities.string2map(style);
        // putAll keeps the keys from earlier calls, and a key parsed again replaces its old value.
        mValues.putAll(values);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Hyphens become underscores to reach the field, so font-size sets font_size; getField
            // returns null for a name with no public field.
            Field field = TorsalorClazz.getField(StyleSheet.class, entry.getKey().replace('-', '_'));
            // Only String fields are set, because every parsed value is a String.
            if (field == null || field.getType() != String.class) continue;
            try {
                // If a set fails, the field keeps its old value while the map already holds the
                // new one.
                field.set(this, entry.getValue());
            } catch (Exception e) {}
        }
        return this;
    }

    /**
     * The value of a key, or "" when it was not set.
     */
    public String get(String key) {
        // Lowercasing matches the stored keys, so get("Width") finds width.
        String value = mValues.get(key.toLowerCase());
        return value == null ? "" : value;
    }

    private int getSize(String key, int defaultSize) {
        // Dropping px and underscores turns "120px" into 120 and "fill_parent" into fillparent; a
        // missing key gives "", which getInt turns into the default.
        String value = get(key).toLowerCase().replace("px", "").replace("_", "").trim();
        // Both spellings map to MATCH_PARENT.
        if (value.equals("fillparent") || value.equals("matchparent")) return ViewGroup.LayoutParams.MATCH_PARENT;
        if (value.equals("wrapcontent")) return ViewGroup.LayoutParams.WRAP_CONTENT;
        // Text that is not an integer, such as "50%", falls back to defaultSize.
        return Utilities.getInt(value, defaultSize);
    }

    /**
     * Width and height default to MATCH_PARENT, so an unstyled view fills its parent both ways.
     */
    public int getWidth() {return getSize("width", ViewGroup.LayoutParams.MATCH_PARENT);}
    public int getHeight() {return getSize("height", ViewGroup.LayoutParams.MATCH_PARENT);}
    /**
     * Position, spacing and column width default to 0 px instead.
     */
    public int getLeft() {return getSize("left", 0);}
    public int getTop() {return getSize("top", 0);}
    public int getVerticalSpacing() {return getSize("vertical-spacing", 0);}
    public int getHorizontalSpacing() {return getSize("horizontal-spacing", 0);}
    public int getColumnWidth() {return getSize("column-width", 0);}

    public LinearLayout.LayoutParams getLayoutParams() {
        return new LinearLayout.LayoutParams(getWidth(), getHeight());
    }

    public LinearLayout.LayoutParams getLabelLayoutParams() {
        // Label size defaults to WRAP_CONTENT and weight to 0, so the label takes only the room
        // its content needs unless label-weight is set.
        return new LinearLayout.LayoutParams(getSize("label-width", ViewGroup.LayoutParams.WRAP_CONTENT),
                getSize("label-height", ViewGroup.LayoutParams.WRAP_CONTENT), Utilities.getFloat(get("label-weight"), 0));
    }

    public LinearLayout.LayoutParams getIconLayoutParams() {
        return new LinearLayout.LayoutParams(getSize("icon-width", ViewGroup.LayoutParams.WRAP_CONTENT),
                getSize("icon-height", ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * "prefix:top right bottom left" or one value for all sides; "prefix-left" and the like
     * override a side. side is 0 top, 1 right, 2 bottom, 3 left.
     */
    private int getPadding(String prefix, int side) {
        String[] sides = {"top", "right", "bottom", "left"};
        // A side key wins over the shorthand: with padding:4 and padding-left:10, the left padding
        // is 10 and the other sides are 4.
        if (!get(prefix + "-" + sides[side]).equals("")) return getSize(prefix + "-" + sides[side], 0);
        // Values are split on whitespace after px is dropped; a missing key gives [""], which
        // getInt turns into 0.
        String[] values = get(prefix).toLowerCase().replace("px", "").trim().split("\\s+");
        // Four values map by side index, and any other count uses the first, so "2 8" gives 2 on
        // every side.
        return Utilities.getInt(values.length == 4 ? values[side] : values[0], 0);
    }

    public int getPaddingTop() {return getPadding("padding", 0);}
    public int getPaddingRight() {return getPadding("padding", 1);}
    public int getPaddingBottom() {return getPadding("padding", 2);}
    public int getPaddingLeft() {return getPadding("padding", 3);}
    public int getLabelPaddingTop() {return getPadding("label-padding", 0);}
    public int getLabelPaddingRight() {return getPadding("label-padding", 1);}
    public int getLabelPaddingBottom() {return getPadding("label-padding", 2);}
    public int getLabelPaddingLeft() {return getPadding("label-padding", 3);}
    public int getIconPaddingTop() {return getPadding("icon-padding", 0);}
    public int getIconPaddingRight() {return getPadding("icon-padding", 1);}
    public int getIconPaddingBottom() {return getPadding("icon-padding", 2);}
    public int getIconPaddingLeft() {return getPadding("icon-padding", 3);}

    /**
     * icon-alpha, from 0 (clear) to 1 (opaque, the default).
     */
    public float getIconAlpha() {
        return Utilities.getFloat(get("icon-alpha"), 1.0f);
    }

    /**
     * icon-scale-type: matrix, fitxy, fitstart, fitcenter (the default), fitend, center,
     * centercrop or centerinside.
     */
    public ImageView.ScaleType getIconScaleType() {
        // Underscores and hyphens are dropped here and from the enum names, so center-crop,
        // center_crop and CENTERCROP all match CENTER_CROP.
        String value = get("icon-scale-type").replace("_", "").replace("-", "");
        ImageView.ScaleType[] types = ImageView.ScaleType.values();
        for (int i = 0; i < types.length; i++) {
            if (types[i].name().replace("_", "").equalsIgnoreCase(value)) return types[i];
        }
        // No enum name is empty, so a missing key also lands here.
        return ImageView.ScaleType.FIT_CENTER;
    }

    private int getGravity(String horizontalKey) {
        String h = get(horizontalKey);
        String v = get("vertical-align");
        // center or middle gives CENTER_HORIZONTAL, right gives RIGHT, and anything else gives
        // LEFT.
        int gravity = h.equalsIgnoreCase("center") || h.equalsIgnoreCase("middle") ? Gravity.CENTER_HORIZONTAL : h.equalsIgnoreCase("right") ? Gravity.RIGHT : Gravity.LEFT;
        // Vertical picks CENTER_VERTICAL, BOTTOM or TOP in the same way, and the two are OR-ed;
        // align:right with vertical-align:bottom yields RIGHT|BOTTOM.
        return gravity | (v.equalsIgnoreCase("center") || v.equalsIgnoreCase("middle") ? Gravity.CENTER_VERTICAL : v.equalsIgnoreCase("bottom") ? Gravity.BOTTOM : Gravity.TOP);
    }

    /** align (left, center, right) and vertical-align (top, middle, bottom) of a layout. */
    public int getGravity() {return getGravity("align");}
    /** text-align and vertical-align of a text. */
    public int getTextGravity() {return getGravity("text-align");}

    /**
     * font-weight bold and font-style italic.
     */
    public int getTypefaceStyle() {
        boolean bold = get("font-weight").equalsIgnoreCase("bold");
        boolean italic = get("font-style").equalsIgnoreCase("italic");
        // Both flags together give BOLD_ITALIC; other words, such as normal, give NORMAL.
        return bold ? (italic ? Typeface.BOLD_ITALIC : Typeface.BOLD) : (italic ? Typeface.ITALIC : Typeface.NORMAL);
    }

    private int getScrollbarStyle(String key) {
        // Dropping hyphens and underscores lets inside-inset and inside_inset match alike.
        String value = get(key).replace("-", "").replace("_", "");
        if (value.equalsIgnoreCase("insideinset")) return View.SCROLLBARS_INSIDE_INSET;
        if (value.equalsIgnoreCase("outsideoverlay")) return View.SCROLLBARS_OUTSIDE_OVERLAY;
        if (value.equalsIgnoreCase("outsideinset")) return View.SCROLLBARS_OUTSIDE_INSET;
        // An unknown or empty value falls to this style.
        return View.SCROLLBARS_INSIDE_OVERLAY;
    }

    /** scrollbar-x-style: insideoverlay (the default), insideinset, outsideoverlay or outsideinset. */
    public int getScrollbarXStyle() {return getScrollbarStyle("scrollbar-x-style");}
    /**
     * Takes the same values as the x style, read from scrollbar-y-style.
     */
    public int getScrollbarYStyle() {return getScrollbarStyle("scrollbar-y-style");}
}
