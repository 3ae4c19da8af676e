// Plain stand-in for VectorChildFinder (com.devs.vectorchildfinder), not the real library:
// the real one is served only from JitPack, which this build cannot reach. Written from the
// app's calls only (Utils.vectorToBitMapPrincipalMap).
package com.devs.vectorchildfinder;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

/**
 * Puts a vector drawable on an ImageView and finds its paths by their android:name, read from
 * the resource's XML (Resources.getXml).
 */
public class VectorChildFinder {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final Map<String, VectorDrawableCompat.VFullPath> paths = new HashMap<>();

    public VectorChildFinder(Context context, int drawableResId, ImageView imageView) {
        imageView.setImageDrawable(context.getDrawable(drawableResId));
        XmlResourceParser parser = context.getResources().getXml(drawableResId);
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    String name = parser.getAttributeValue(ANDROID_NS, "name");
                    if (name != null) {
                        paths.put(name, new VectorDrawableCompat.VFullPath(parseColor(parser.getAttributeValue(ANDROID_NS, "fillColor"))));
                    }
                }
            }
        } catch (Exception e) {
            Log.w("VectorChildFinder", "cannot read vector " + drawableResId, e);
        } finally {
            parser.close();
        }
    }

    /** The path with that android:name, or null if the vector has none. */
    public VectorDrawableCompat.VFullPath findPathByName(String name) {
        return paths.get(name);
    }

    /** A literal colour such as #FF0000; anything else (a reference, none) counts as 0. */
    private static int parseColor(String value) {
        try {
            return value != null && value.startsWith("#") ? Color.parseColor(value) : 0;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
