package iconapi;

import android.graphics.drawable.Icon;

public abstract class IconApi28 {

    /**
     * The platform icon's type; public API from 28.
     */
    public static int getType(Object icon) {
        return ((Icon) icon).getType();
    }
}
