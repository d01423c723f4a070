package keyevents;

import android.view.KeyEvent;

/**
 * An activity whose framework key dispatch can be reached past its own override.
 */
public interface KeyEventComponent {
    boolean superDispatchKeyEvent(KeyEvent event);
}
