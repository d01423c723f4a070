// Stand-in for AndroidX's IconCompat (androidx.core), which Maven Central does not serve as a
// jar: only the resource icons that the app makes, with the members its code uses.
package androidx.core.graphics.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

public class IconCompat {
    // Icon type: the platform's Icon.TYPE_RESOURCE for a resource icon, -1 for unknown.
    public int mType = -1;
    // The platform Icon behind an icon of unknown type; resource icons keep none.
    public Object mObj1;
    public String resPackage;
    public int resId;

    /**
     * A resource icon. An empty package stands for the app's own, resolved in toIcon.
     */
    public static IconCompat createWithResource(Resources resources, String pkg, int id) {
        if (pkg == null) {
            throw new IllegalArgumentException("Package must not be null.");
        }
        if (id == 0) {
            throw new IllegalArgumentException("Drawable resource ID must not be 0");
        }
        IconCompat icon = new IconCompat();
        icon.mType = Icon.TYPE_RESOURCE;
        icon.resPackage = pkg;
        icon.resId = id;
        return icon;
    }

    /**
     * The resource id of a resource icon.
     */
    public int getResId() {
        if (this.mType != Icon.TYPE_RESOURCE) {
            throw new IllegalStateException("called getResId() on a non-resource icon");
        }
        return this.resId;
    }

    public Icon toIcon(Context context) {
        if (this.mType != Icon.TYPE_RESOURCE) {
            return (Icon) this.mObj1;
        }
        String pkg = TextUtils.isEmpty(this.resPackage) ? context.getPackageName() : this.resPackage;
        return Icon.createWithResource(pkg, this.resId);
    }
}
