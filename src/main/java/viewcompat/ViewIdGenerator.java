/*
 * Hands out a fresh view id through the platform's View.generateViewId.
 */
package viewcompat;

import android.view.View;

public abstract class ViewIdGenerator {

    public static int generateViewId() {
        return View.generateViewId();
    }
}
