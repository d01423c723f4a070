/*
 * Puts the long-lived marker into a bundle as the boolean true under the key extraLongLived.
 */
package app.shortcuts;

import android.os.PersistableBundle;

public abstract class ShortcutExtras {

    public static void putLongLivedFlag(PersistableBundle persistableBundle) {
        persistableBundle.putBoolean("extraLongLived", true);
    }
}
