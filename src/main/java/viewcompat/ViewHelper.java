package viewcompat;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ViewHelper {
    /**
     * Next id handed out where View.generateViewId is missing (below API 17).
     */
    public static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /**
     * Accessibility services announce the pane by this title.
     */
    public static void setPaneTitle(View view, CharSequence title) {
        view.setAccessibilityPaneTitle(title);
    }
}
