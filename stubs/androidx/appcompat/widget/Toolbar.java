// Stand-in for AndroidX appcompat's Toolbar, which is not on Maven Central as a jar: the
// platform Toolbar under the name the app uses.
package androidx.appcompat.widget;

import android.content.Context;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }
}
